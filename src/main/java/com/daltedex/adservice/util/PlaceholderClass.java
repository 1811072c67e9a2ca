/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.daltedex.adservice.util;

class PlaceholderClass {
}
