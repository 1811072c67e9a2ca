/*
 * Converts between Drawable, Bitmap and PNG bytes, and adds, detects, reads and strips an expiry
 * header placed in front of cached strings or byte arrays. The header is a 13-digit millisecond
 * timestamp, a '-', a TTL in seconds and a space. hasTimestamp checks the header's shape,
 * splitHeader reads both fields, and isExpired compares them with the clock.
 */
package com.daltedex.adservice.util;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

class BitmapUtils {
	private static final char SEPARATOR = ' ';

	private BitmapUtils() {
	}

	private static int indexOfByte(byte[] bytes, char b) {
		for (int i = 0; i < bytes.length; i++) {
			if (bytes[i] == b) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Zero-pads the clock value to 13 digits, which puts the '-' at index 13, where hasTimestamp
	 * expects it.
	 */
	private static String timestampPrefix(int ttl) {
		long timestamp = System.currentTimeMillis();
		String str = Long.toString(timestamp);
		while (str.length() < 13) {
			str = "0" + str;
		}
		return str + "-" + ttl + SEPARATOR;
	}

	static String withTimestamp(int ttl, String strData) {
		String prefix = timestampPrefix(ttl);
		return prefix + strData;
	}

	/**
	 * If end runs past the source, copying stops at the source end and the remaining result bytes
	 * stay zero.
	 */
	private static byte[] copyRange(byte[] source, int begin, int end) {
		int length = end - begin;
		if (length < 0) {
			throw new IllegalArgumentException(begin + " > " + end);
		}
		byte[] subArray = new byte[length];
		int subArrayLength = Math.min(source.length - begin, length);
		System.arraycopy(source, begin, subArray, 0, subArrayLength);
		return subArray;
	}

	static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		int intrinsicWidth = drawable.getIntrinsicWidth();
		int intrinsicHeight = drawable.getIntrinsicHeight();
		// Opaque drawables get RGB_565 because no alpha is needed. createBitmap rejects sizes of
		// zero or less, so the drawable needs a positive intrinsic size.
		Bitmap bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
		drawable.draw(canvas);
		return bitmap;
	}

	static byte[] prefixBytes(int ttl, byte[] originalBytes) {
		String prefix = timestampPrefix(ttl);
		byte[] prefixBytes = prefix.getBytes();
		byte[] newBytes = new byte[prefixBytes.length + originalBytes.length];
		System.arraycopy(prefixBytes, 0, newBytes, 0, prefixBytes.length);
		System.arraycopy(originalBytes, 0, newBytes, prefixBytes.length, originalBytes.length);
		return newBytes;
	}

	static boolean isExpiredString(String strData) {
		byte[] bytes = strData.getBytes();
		return isExpired(bytes);
	}

	static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		} else {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return out.toByteArray();
		}
	}

	static Drawable bitmapToDrawable(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		} else {
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			// Matching the target density to the bitmap's own density keeps the drawable's
			// intrinsic size equal to its pixel size.
			drawable.setTargetDensity(bitmap.getDensity());
			return drawable;
		}
	}

	static String stripTimestampString(String strData) {
		if (strData == null) {
			return strData;
		}
		byte[] bytes = strData.getBytes();
		if (hasTimestamp(bytes)) {
			// The header is ASCII, so this char index equals the byte index that hasTimestamp
			// checked.
			int separatorIndex = strData.indexOf(SEPARATOR);
			return strData.substring(separatorIndex + 1, strData.length());
		} else {
			return strData;
		}
	}

	/**
	 * Example: the header "0000000001000-60 " gives a start of 1000 ms and a TTL of 60 s, so the
	 * data expires once the clock passes 61000 ms. Data without a header never expires.
	 */
	static boolean isExpired(byte[] bytes) {
		String[] timeAndTtl = splitHeader(bytes);
		if (timeAndTtl == null || timeAndTtl.length != 2) {
			return false;		// No header, or invalid header.
		}
		String timestamp = timeAndTtl[0];
		while (timestamp.startsWith("0")) {
			timestamp = timestamp.substring(1, timestamp.length());
		}
		long startTimeMillis = Long.valueOf(timestamp);
		long ttlSecond = Long.valueOf(timeAndTtl[1]);
		long expireTimeMillis = startTimeMillis + ttlSecond * 1000;
		return System.currentTimeMillis() > expireTimeMillis;
	}

	static byte[] stripTimestamp(byte[] bytes) {
		if (hasTimestamp(bytes)) {
			int separatorIndex = indexOfByte(bytes, SEPARATOR);
			return copyRange(bytes, separatorIndex + 1, bytes.length);
		} else {
			return bytes;
		}
	}

	private static boolean hasTimestamp(byte[] bytes) {
		// The shortest header is 16 bytes (13 digits, '-', one TTL digit and the space), so 15
		// bytes or fewer cannot hold one.
		if (bytes == null || bytes.length <= 15) {
			return false;
		}
		// A first space beyond index 14 guarantees at least one TTL character after the '-'.
		if (bytes[13] == '-' && indexOfByte(bytes, SEPARATOR) > 14) {
			return true;
		} else {
			return false;
		}
	}

	private static String[] splitHeader(byte[] bytes) {
		if (hasTimestamp(bytes)) {
			String startTime = new String(copyRange(bytes, 0, 13));
			String ttl = new String(copyRange(bytes, 14, indexOfByte(bytes, SEPARATOR)));
			return new String[]{startTime, ttl};
		} else {
			return null;
		}
	}

	static Bitmap decodeBitmap(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}
}
