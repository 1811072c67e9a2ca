package com.daltedex.adservice.ads.entity;

/**
 * Failure to read an ad server answer. The cause's message names the fault, e.g.
 * "CAUSE_JSON_KEY_NOT_EXIST" or "CAUSE_JSON_VALUE_NULL"; the presenters switch on it.
 */
public class AdException extends Exception {

    public AdException(Throwable cause) {
        super(cause);
    }
}
