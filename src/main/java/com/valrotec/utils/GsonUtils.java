package com.valrotec.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

public class GsonUtils {

	/**
	 * Returns null for null input or malformed JSON; the syntax error is only logged.
	 */
	public static <T> T parseJson(String jsonStr, TypeToken<T> typeToken) {
		T t = null;
		if (jsonStr == null) {
			t = null;
		} else {
			// Every empty string "" becomes null, so {"a":""} parses with a null field rather than an
			// empty string; an escaped quote before a closing quote (\"") is left alone.
			jsonStr = jsonStr.replaceAll("(?<!\\\\)\"\"", "null");
			Gson gson = new GsonBuilder().serializeNulls().create();
			try {
				t = gson.fromJson(jsonStr, typeToken.getType());
			} catch (JsonSyntaxException e) {
				Log.e(GsonUtils.class.getSimpleName(), e.getMessage());
			}
		}

		return t;
	}

	public static <T> T parseJson(String jsonStr, Class<T> typeClass) {
		T t = null;
		if (jsonStr == null) {
			t = null;
		} else {
			jsonStr = jsonStr.replaceAll("(?<!\\\\)\"\"", "null");
			Gson gson = new GsonBuilder().serializeNulls().create();
			try {
				t = gson.fromJson(jsonStr, typeClass);
			} catch (JsonSyntaxException e) {
				Log.e("test", e.getMessage());
			}
		}

		return t;
	}

	public static String objectToJson(Object obj) {
		// serializeNulls writes null fields explicitly instead of omitting them.
		Gson gson = new GsonBuilder().serializeNulls().create();
		String json = "";
		try {
			json = gson.toJson(obj);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		return json;
	}
}
