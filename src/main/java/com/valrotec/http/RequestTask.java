package com.valrotec.http;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(mMethod);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(mXmlBody.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		mTaskObserver.postExecute(result, mType);
	}
}
