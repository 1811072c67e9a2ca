/*
 * Parses a JSON string into an instance of the given class using Gson.
 */
package com.vivo.sip;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * JSON 转对象（Gson），不是合法 JSON 时返回 null。
 */
public class JsonUtil {

  public static <T> T json2Object(String json, Class<T> cls) {
    try {
      return new Gson().fromJson(json, cls);
    } catch (JsonSyntaxException e) {
      e.printStackTrace();
      return null;
    }
  }
}
