/*
 * An empty class with no fields or methods.
 */
package com.daltedex.adservice.web;

class WebSearchPlaceholder {
}
