/*
 * Keeps the request settings until execute and runs HttpEngine.send on the background thread. It
 * passes the result back with the constructor's type, so one observer can tell several requests
 * apart. A null XML body sends no request body.
 */
package com.valrotec.http;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 把一段 XML 原样作为请求体发给服务器（UTF-8，30 秒超时），
 * 在 UI 线程把 200 应答的内容（其他情况为 null）交给 postExecute(result, type)。
 */
public class RequestTask extends AsyncTask<String, Integer, String> {
	private RequestTaskInterface mTaskObserver;
	private String mUrl;
	private String mXmlBody;
	private String mMethod;
	private int mType;

	public RequestTask(RequestTaskInterface pRequestTaskInterface, String pUrl,
			String pXmlBody, String pMethod, Context pContext, int pType) {
		mTaskObserver = pRequestTaskInterface;
		mUrl = pUrl;
		mXmlBody = pXmlBody;
		mMethod = pMethod;
		mType = pType;
	}

	@Override
	protected String doInBackground(String... params) {
		return HttpEngine.send(mUrl, mMethod, mXmlBody);
	}

	@Override
	protected void onPostExecute(String result) {
		mTaskObserver.postExecute(result, mType);
	}
}
