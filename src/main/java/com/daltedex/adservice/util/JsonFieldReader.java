package com.daltedex.adservice.util;

import com.daltedex.adservice.ads.entity.AdException;

import org.json.JSONObject;

/**
 * Reads a field of a JSON object, or fails with an {@link AdException} whose cause's message names
 * the fault: CAUSE_JSON_KEY_NOT_EXIST or CAUSE_JSON_VALUE_NULL.
 * <p>
 * allowMissing: a missing key gives the empty answer instead of failing.
 * allowNull: a JSON null gives the empty answer instead of failing.
 * The empty answer is 0 for an int and null for a string.
 */
public class JsonFieldReader {

    private static final String CAUSE_JSON_KEY_NOT_EXIST = "CAUSE_JSON_KEY_NOT_EXIST";
    private static final String CAUSE_JSON_VALUE_NULL = "CAUSE_JSON_VALUE_NULL";

    public static int getIntOrZero(JSONObject json, String key, boolean allowMissing, boolean allowNull)
            throws AdException {
        if (!hasValue(json, key, allowMissing, allowNull)) {
            return 0;
        }
        return json.optInt(key);
    }

    public static String getString(JSONObject json, String key, boolean allowMissing, boolean allowNull)
            throws AdException {
        if (!hasValue(json, key, allowMissing, allowNull)) {
            return null;
        }
        return json.optString(key);
    }

    /**
     * @return true when the key holds a non-null value, false when it is missing or null and that
     * is allowed
     */
    private static boolean hasValue(JSONObject json, String key, boolean allowMissing, boolean allowNull)
            throws AdException {
        if (!json.has(key)) {
            if (allowMissing) {
                return false;
            }
            throw new AdException(new Exception(CAUSE_JSON_KEY_NOT_EXIST));
        }
        if (json.isNull(key)) {
            if (allowNull) {
                return false;
            }
            throw new AdException(new Exception(CAUSE_JSON_VALUE_NULL));
        }
        return true;
    }
}
