/*
 * Builds one JSON object from string pairs. Two-argument calls write flat keys straight into
 * jsonObject, while three-argument calls group values into nested objects kept per outer key in
 * jHashMap. getJSONString merges those nested objects into the top-level object and serialises it.
 */
package com.valrotec.http;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 将多对key-value加入hashMap中，合并到一个整体的jsonobject中
 */
public class JSONObjectMaker {
	
	private HashMap<String, JSONObject> jHashMap;
	private JSONObject jsonObject;
	private JSONArray jsonArray;
	private String TAG= "";
	
	public JSONObjectMaker(){
		TAG=this.getClass().getName();
		jHashMap = new HashMap<String, JSONObject>();
		jsonObject = new JSONObject();
		jsonArray = new JSONArray();
	}
	
	public void addParams(String key, String value){
		try {
			// JSONException is logged and swallowed, so a failed put only leaves the object
			// unchanged.
			jsonObject.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "addParams1 error = "+e);
		}
	}
	
	/**
	 * The first call for key1 creates its nested object and later calls add to it. For example,
	 * ("a","b","1") followed by ("a","c","2") gives {"a":{"b":"1","c":"2"}}, and repeating key2
	 * overwrites its value.
	 */
	public void addParams(String key1, String key2, String value){
		if(jHashMap.containsKey(key1)){
			try {
				jHashMap.get(key1).put(key2, value);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "addParams2.1 error = "+e);
			}
		}else{
			JSONObject object = new JSONObject();
			try {
				object.put(key2, value);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "addParams2.2 error = "+e);
			}
			jHashMap.put(key1, object);

		}
	}
	
	public void addParams(String key, HashMap<String, String> hashMap){
	}
	
	public String getJSONString(){
		Log.d(TAG, "jsonObjectString = "+makeJSONObject().toString());
		return makeJSONObject().toString();
	}
	
	/**
	 * The merge writes into jsonObject itself, so on every serialisation a nested entry replaces
	 * any flat value with the same key. Repeated merges put the same objects again, so the output
	 * stays stable.
	 */
	private JSONObject makeJSONObject(){
		Iterator<Map.Entry<String, JSONObject>> entries = jHashMap.entrySet().iterator();
		while (entries.hasNext()) {
		    Map.Entry<String, JSONObject> pairs = entries.next();
		    try {
				jsonObject.put(pairs.getKey(), pairs.getValue());
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "makeJSONObject error = "+e);
			}
		}
		return jsonObject;
	}
	
}
