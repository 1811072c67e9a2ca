// A stand-in for the library's activation SDK (com.daltedex.eden), written from its callers.
package com.daltedex.eden;

/**
 * Why an activation runs: first use, a new library version, or a token to be replaced.
 */
public enum ActivateType {
    NEW,
    UPGRADE,
    RENEW
}
