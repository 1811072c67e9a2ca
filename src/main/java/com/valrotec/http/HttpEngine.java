/*
 * Sends one HTTP request with HttpURLConnection and reads the whole body as UTF-8 text. send is
 * shared with RequestTask, which passes an XML body, while requestGet passes no body. A non-200
 * status, a timeout and an I/O error all give null. A created connection is disconnected in
 * finally.
 */
package com.valrotec.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以 GET 方式请求 url（UTF-8，30 秒超时），返回 200 应答的内容，其他情况为 null。
 */
public class HttpEngine {
	private String mMethod;
	private String mUrl;

	public HttpEngine(String pMethod, String pUrl, String pBody) {
		mMethod = pMethod;
		mUrl = pUrl;
	}

	public String requestGet() {
		return send(mUrl, mMethod, null);
	}

	/** 发出请求（有 body 时以 UTF-8 XML 作为请求体），返回 200 应答的内容，其他情况为 null。 */
	static String send(String pUrl, String pMethod, String pBody) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(pUrl).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(pMethod);
			// Without a body no output stream is opened, so a GET carries no request body.
			if (pBody != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(pBody.getBytes("UTF-8"));
				out.close();
			}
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
}
