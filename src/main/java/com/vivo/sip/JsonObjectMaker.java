/*
 * Builds a JSON string from two kinds of entries. Flat string pairs go straight into one top-level
 * JSONObject, while three-argument pairs are grouped into nested objects kept in a map keyed by
 * group name. getJSONString merges every group into the top-level object and then serializes it.
 */
package com.vivo.sip;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 构造一个指定格式的Json对象。
 */
public class JsonObjectMaker {
  /**
   * Maps each group name to its nested object; entries stay here until makeJSONObject copies them
   * into jsonObject.
   */
  private HashMap<String,JSONObject> jHashMap;
  private JSONObject jsonObject;
  private JSONArray jsonArray;
  private String TAG ="";
  public JsonObjectMaker() {
	TAG=this.getClass().getName();
    jHashMap = new HashMap<String,JSONObject>();
    jsonObject = new JSONObject();
    jsonArray = new JSONArray();
  }
  /**
   * 添加一个键值对
   * @param params1 参数名1
   * @param params2 参数值
   */
  public void addParams(String params1, String params2) {

    try {
      jsonObject.put(params1, params2);
    }
    catch (JSONException e) {
      e.printStackTrace();
      Log.e(TAG, "addParams1 error = " + e);
    }
  }
  /**
   * 添加二个键值对
   * @param params1 参数名1
   * @param params2 参数名2
   * @param params3 参数值
   */
  public void addParams(String params1, String params2, String params3) {
    // A repeated group name adds to the existing nested object, so addParams("a","x","1") then
    // addParams("a","y","2") yield "a":{"x":"1","y":"2"}; a repeated inner key replaces its value.
    if (jHashMap.containsKey(params1)) {
      try {
        jHashMap.get(params1).put(params2, params3);
      }
      catch (JSONException e) {
        e.printStackTrace();
        Log.e(TAG, "addParams2.1 error = " + e);
      }
    }
    else {
      JSONObject object = new JSONObject();
      try {
        object.put(params2, params3);
      }
      catch (JSONException e) {
        e.printStackTrace();
        Log.e(TAG, "addParams2.2 error = " + e);
      }
      jHashMap.put(params1, object);
    }
  }
  /**
   * 添加一个数组的键值对对
   * @param arrayName 数组名
   * @param arrayParams 数组值
   */
  public void addParams(String arrayName, HashMap<String, String> arrayParams) {
  }
  /**
   * 获取构造的Json对象
   * @return 根据添加的参数，构造出一个Json对象
   */
  public String getJSONString() {
    // makeJSONObject runs twice here, once for the log and once for the result; each run puts the
    // same groups again under the same keys, so the output does not change.
    Log.d(TAG, "jsonObjectString = " +makeJSONObject().toString());

    return makeJSONObject().toString();
  }
  /**
   *
   * @return 构造Json对象
   */
    private JSONObject makeJSONObject() {
    Iterator iter = jHashMap.entrySet().iterator();
    while (iter.hasNext()) {
      Map.Entry pairs = (Map.Entry) iter.next();
      try {
        // Groups are put after the flat pairs, so a group whose name matches a flat key replaces
        // that flat string value.
        jsonObject.put( (String) pairs.getKey(), (JSONObject) pairs.getValue());
      }
      catch (JSONException e) {
        e.printStackTrace();
        Log.e(TAG, "makeJSONObject error = " + e);
      }
    }
    return jsonObject;
  }
}
