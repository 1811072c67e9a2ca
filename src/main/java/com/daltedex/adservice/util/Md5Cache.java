/*
 * Builds the signature for report parameters. md5Of joins its five arguments in order into one key
 * and looks that key up in a map. Only on a miss does it hash the key's UTF-8 bytes and store the
 * lowercase hex. Callers share the one instance from getInstance, and the methods that touch the
 * map are synchronized on it, so lookups and clearCache run one at a time.
 */
package com.daltedex.adservice.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs report parameters: the MD5 hex of prt, token, tu, sspid and the key name joined, each
 * result kept for the same input until {@link #clearCache()}.
 */
public class Md5Cache {

    /**
     * Created lazily under the class lock, so concurrent first calls still share one instance.
     */
    private static Md5Cache sInstance;

    private final Map<String, String> cache = new HashMap<>();

    public static synchronized Md5Cache getInstance() {
        if (sInstance == null) {
            sInstance = new Md5Cache();
        }
        return sInstance;
    }

    public synchronized Md5Cache clearCache() {
        cache.clear();
        return this;
    }

    public synchronized String md5Of(String prt, String token, String tu, String sspid, String keyName) {
        // Concatenation turns a null argument into the text "null", so a null is hashed rather
        // than rejected.
        String joined = prt + token + tu + sspid + keyName;
        String md5 = cache.get(joined);
        if (md5 == null) {
            md5 = md5Hex(joined);
            cache.put(joined, md5);
        }
        return md5;
    }

    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff lifts each byte into 0–255 before formatting, so the byte -1
                // prints as "ff" and the 16-byte digest gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected; wrapping it as
            // unchecked spares callers a try.
            throw new IllegalStateException(e);
        }
    }
}
