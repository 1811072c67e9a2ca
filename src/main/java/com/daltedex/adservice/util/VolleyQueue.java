/*
 * Lazily created, process-wide Volley RequestQueue built from AdManager's application context with
 * a 10 MB disk cache (1024 * 1024 * 10 bytes). Callers submit requests through add.
 */
package com.daltedex.adservice.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.daltedex.adservice.ads.AdManager;

public class VolleyQueue {
	
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed
	 * instance to other threads.
	 */
	private static volatile VolleyQueue instance;
	
	private RequestQueue requestQueue;
	
	private Context context;
	
	private VolleyQueue(Context context) {
		this.context = context;
		requestQueue = Volley.newRequestQueue(this.context.getApplicationContext(), 1024 * 1024 * 10);
		
	}
	
	public static VolleyQueue getInstance() {
		if (instance == null) {
			synchronized (VolleyQueue.class) {
				if (instance == null) {
					instance = new VolleyQueue(AdManager.getInstance().getAppContext());
				}
			}
		}
		return instance;
	}
	
	@SuppressWarnings("rawtypes")
	public void add(Request req) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext(), 1024 * 1024 * 10);
		}
		requestQueue.add(req);
	}
	

}
