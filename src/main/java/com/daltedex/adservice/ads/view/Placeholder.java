/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.daltedex.adservice.ads.view;

class Placeholder {

}
