/*
 * Keeps one lazily created, lock-guarded instance, so all POSTs go through a single HttpUtils.
 * requestInterface returns at once, and the result arrives later through the xUtils callback.
 */
package com.valrotec.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 用 xUtils 以 POST 方式提交请求参数，回调在 UI 线程执行。
 */
public class InterfaceServer {
	private static InterfaceServer instance;

	private HttpUtils mHttpUtils = new HttpUtils();

	public static synchronized InterfaceServer getInstance() {
		if (instance == null) {
			instance = new InterfaceServer();
		}
		return instance;
	}

	public void requestInterface(RequestParams params, RequestCallBack<String> callBack, String url) {
		mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params, callBack);
	}
}
