/*
 * Empty package-private class with no members.
 */
package com.daltedex.adservice.ads.view;

class AdPlaceholder {
}
