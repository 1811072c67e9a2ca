/*
 * A single-method supplier that returns an untyped Object value.
 */
package com.daltedex.adservice.web;

interface ValueProvider {

    Object getValue();
}
