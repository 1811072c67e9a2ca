/*
 * Key-value cache on disk that stores strings, bytes, JSON, Serializable objects, bitmaps and
 * drawables as one file per key, and hands file placement, tracking and removal to a FileCache.
 * Instances are shared through a static map keyed by absolute directory path plus the current
 * process id, so each directory gets one instance per process. Every typed put turns its value
 * into a String or byte array and ends in putString or putBytes, and the WithExpiry variants first
 * add a time-to-live stamp through BitmapUtils. Reads go back through getString or getBytes, which
 * delete an entry that BitmapUtils reports as expired and strip the stamp from the rest.
 */
package com.daltedex.adservice.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Process;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiskCache {

    /**
     * 3600 seconds; SECONDS_PER_DAY is 24 × 3600 = 86400, ready to pass as the secondsTTL argument
     * of the WithExpiry puts.
     */
    public static final int SECONDS_PER_HOUR = 60 * 60;
    public static final int SECONDS_PER_DAY = 24 * SECONDS_PER_HOUR;

    /**
     * Raw map from directory path plus "_pid" to DiskCache, created lazily by obtainInstance and
     * set back to null by clearInstances.
     */
    private static Map instances;

    /**
     * 30 × 1024 × 1024 = 31457280, the default maxSize handed to FileCache when no limit is given.
     */
    private static final int MAX_CACHE_SIZE = 30 * 1024 * 1024;

    /**
     * Default maxCount, so by default the count limit is as high as an int allows.
     */
    private static final int MAX_COUNT = Integer.MAX_VALUE;

    FileCache cacheStore;

    /**
     * Creates parentDir when it is missing and throws RuntimeException if that fails, so the
     * directory exists when the instance is built.
     */
    private DiskCache(File parentDir, long maxSize, int maxCount) {
        if (!parentDir.exists() && !parentDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in "
                    + parentDir.getAbsolutePath());
        }
        cacheStore = new FileCache(this, parentDir, maxSize, maxCount);
    }

    public static DiskCache getInstance(Context ctx) {
        return getInstanceNamed(ctx, "ACache");
    }

    /**
     * Uses the same "ACache" directory as getInstance; because instances are shared per directory
     * and process, these limits take effect only if this call is the one that creates the
     * instance.
     */
    public static DiskCache getInstanceWithLimits(Context ctx, long maxSize, int maxCount) {
        File f = new File(ctx.getCacheDir(), "ACache");
        return obtainInstance(f, maxSize, maxCount);
    }

    public static DiskCache getInstanceNamed(Context ctx, String name) {
        File f = new File(ctx.getCacheDir(), name);
        return obtainInstance(f, MAX_CACHE_SIZE, MAX_COUNT);
    }

    public static DiskCache getInstanceAt(File parentDir) {
        return obtainInstance(parentDir, MAX_CACHE_SIZE, MAX_COUNT);
    }

    public static DiskCache obtainInstance(File parentDir, long maxSize, int maxCount) {
        if(instances == null) {
            instances = new HashMap();
        }

        // The lookup concatenates getAbsoluteFile() as a string, which gives the same path text as
        // the getAbsolutePath() key used by put, for example "<cacheDir>/ACache_1234".
        DiskCache instance = (DiskCache)instances.get(parentDir.getAbsoluteFile() + getProcessSuffix());
        if(null == instance) {
            instance = new DiskCache(parentDir, maxSize, maxCount);
            instances.put(parentDir.getAbsolutePath() + getProcessSuffix(), instance);
        }

        return instance;
    }

    /**
     * Appending the pid keeps the keys of separate processes apart.
     */
    private static String getProcessSuffix() {
        return "_" + Process.myPid();
    }

    public String getString(String key) {
        String retStr = null;

        // Read paths resolve the key through touch, while write paths use fileFor; both map the
        // key to its file in cacheStore.
        File f = cacheStore.touch(key);
        if (f.exists()) {
            BufferedReader in = null;
            try {
                in = new BufferedReader(new FileReader(f));
                StringBuilder stringBuilder = new StringBuilder();
                int c;
                // Read char by char, so stored text comes back with its line breaks.
                while ((c = in.read()) != -1) {
                    stringBuilder.append((char) c);
                }
                String fileStr = stringBuilder.toString();
                // An expired entry is deleted on read and null is returned, so a stale value is
                // not handed back.
                if (BitmapUtils.isExpiredString(fileStr)) {
                    remove(key);
                    return retStr;
                }
                // Returns the stored text with the BitmapUtils stamp removed; an I/O error is
                // logged and leaves null.
                retStr = BitmapUtils.stripTimestampString(fileStr);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return retStr;
    }

    public void clear() {
        cacheStore.clear();
    }

    public void putBitmap(String key, Bitmap bitmap) {
        byte[] data = BitmapUtils.bitmapToBytes(bitmap);
        putBytes(key,data);
    }

    public void putBitmapWithExpiry(String key, Bitmap value, int secondsTTL) {
        byte[] data = BitmapUtils.bitmapToBytes(value);
        putBytesWithExpiry(key,data,secondsTTL);
    }

    public void putDrawable(String key, Drawable value) {
        Bitmap bmp = BitmapUtils.drawableToBitmap(value);
        byte[] data = BitmapUtils.bitmapToBytes(bmp);
        putBytes(key, data);
    }

    public void putDrawableWithExpiry(String key, Drawable value, int secondsTTL) {
        Bitmap bmp = BitmapUtils.drawableToBitmap(value);
        byte[] data = BitmapUtils.bitmapToBytes(bmp);
        putBytesWithExpiry(key,data,secondsTTL);
    }

    public void putSerializable(String key, Serializable value) {
        // -1 is the no-expiry marker that putSerializableWithExpiry checks.
        putSerializableWithExpiry(key, value, -1);
    }

    public void putSerializableWithExpiry(String key, Serializable value, int secondsTTL) {

        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            byte[] data = baos.toByteArray();
            // Any secondsTTL other than -1, including 0 or other negatives, takes the expiring
            // path.
            if (secondsTTL != -1) {
                putBytesWithExpiry(key, data, secondsTTL);
            } else {
                putBytes(key, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                }
            }
        }

    }

    public void putString(String key, String value) {

        // FileWriter replaces any earlier content of the key's file.
        File f = cacheStore.fileFor(key);
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new FileWriter(f), 1024);
            out.write(value);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // trackFile runs in finally, so the file is reported to cacheStore even when the write
            // threw.
            cacheStore.trackFile(f);
        }
    }

    public void putStringWithExpiry(String key, String value, int secondsTTL) {
        // The stamp becomes part of the text itself, and getString removes it again on the way
        // back.
        String timedString = BitmapUtils.withTimestamp(secondsTTL, value);
        putString(key, timedString);
    }

    public void putJsonArray(String key, JSONArray value) {
        putString(key, value.toString());
    }

    public void putJsonArrayWithExpiry(String key, JSONArray value, int secondsTTL) {
        String valueStr = value.toString();
        putStringWithExpiry(key, valueStr, secondsTTL);
    }

    public void putJsonObject(String key, JSONObject value) {
        putString(key, value.toString());
    }

    public void putJsonObjectWithExpiry(String key, JSONObject value, int secondsTTL) {
        String valueStr = value.toString();
        putStringWithExpiry(key, valueStr, secondsTTL);
    }

    public void putBytes(String key, byte[] data) {

        File f = cacheStore.fileFor(key);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            fos.write(data);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // As in putString, the file is tracked whether or not the write succeeded.
            cacheStore.trackFile(f);
        }
    }

    public void putBytesWithExpiry(String key, byte[] data, int secondsTTL) {

        // BitmapUtils adds the time-to-live stamp to the raw bytes, and getBytes checks and
        // removes it again.
        byte[] expirableBytes = BitmapUtils.prefixBytes(secondsTTL, data);
        putBytes(key, expirableBytes);
    }

    public JSONObject getJsonObject(String key) {
        String valueStr = getString(key);
        JSONObject value = null;
        try {
            // Parse failures, including the null that getString returns for a missing or expired
            // key, are logged and give null.
            value = new JSONObject(valueStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void clearInstances() {
        // Only forgets the shared map; the next obtainInstance call builds fresh instances.
        instances = null;
    }

    public JSONArray getJsonArray(String key) {
        String valueStr = getString(key);
        JSONArray value = null;
        try {
            value = new JSONArray(valueStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public OutputStream openOutputStream(String key) throws FileNotFoundException {
        File f = cacheStore.fileFor(key);
        // The CacheFileOutputStream gets this instance together with the file.
        return new CacheFileOutputStream(this, f);
    }

    public InputStream openInputStream(String key) throws FileNotFoundException {
        File f = cacheStore.touch(key);
        // Returns null for a missing file; otherwise it opens the file as is, without the expiry
        // check or stamp removal that getBytes performs.
        return !f.exists() ? null : new FileInputStream(f);
    }

    public byte[] getBytes(String key) {
        byte[] retVal = null;

        File f = cacheStore.touch(key);
        if (!f.exists()) {
            return retVal;
        }
        RandomAccessFile RAFile = null;
        try {
            RAFile = new RandomAccessFile(f, "r");
            // The buffer is sized to the whole file length, cast to int.
            byte[] byteArray = new byte[(int) RAFile.length()];
            RAFile.read(byteArray);
            // An expired entry is removed and gives null, the same rule getString applies.
            if (BitmapUtils.isExpired(byteArray)) {
                remove(key);
                return retVal;
            }
            retVal = BitmapUtils.stripTimestamp(byteArray);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (RAFile != null) {
                try {
                    RAFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return retVal;
    }

    public Object getSerializable(String key) {
        Object retVal = null;

        // Relies on getBytes for the expiry check, so an expired object reads as null.
        byte[] data = getBytes(key);
        if (data != null) {
            ByteArrayInputStream bais = null;
            ObjectInputStream ois = null;
            try {
                bais = new ByteArrayInputStream(data);
                ois = new ObjectInputStream(bais);
                retVal = ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bais != null) {
                    try {
                        bais.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return retVal;
    }

    public Bitmap getBitmap(String key) {
        // Null when getBytes finds no unexpired entry; otherwise the bytes are decoded through
        // BitmapUtils.
        return getBytes(key) == null ? null : BitmapUtils.decodeBitmap(getBytes(key));
    }

    public Drawable getDrawable(String key) {
        return getBytes(key) == null ? null : BitmapUtils.bitmapToDrawable(BitmapUtils.decodeBitmap(getBytes(key)));
    }

    public File getFile(String key) {
        File f = cacheStore.fileFor(key);
        // Uses fileFor rather than touch and returns the file without any expiry check.
        return !f.exists() ? null : f;
    }

    public boolean remove(String key) {
        return cacheStore.remove(key);
    }
}
