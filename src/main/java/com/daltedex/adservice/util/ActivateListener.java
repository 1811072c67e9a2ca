/*
 * Callback for the true or false result that TokenHandler reports.
 */
package com.daltedex.adservice.util;

public interface ActivateListener {
    void onResult(boolean success);
}
