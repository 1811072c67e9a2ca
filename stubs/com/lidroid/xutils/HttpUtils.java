// Stand-in for xUtils 2 (com.lidroid.xutils), written from its callers in this app: a small HTTP
// client over HttpURLConnection. send() runs the request on a background thread and delivers
// RequestCallBack's onStart, then onSuccess (2xx answer, body decoded with the answer's charset,
// UTF-8 by default) or onFailure, on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;

/**
 * Unlike xUtils 2, whose send returns an HttpHandler that can cancel the request, this send
 * returns nothing, so a request once started always runs to its callback.
 */
public class HttpUtils {
	private static final int TIMEOUT = 15 * 1000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStart();
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					conn.setRequestMethod(method.name());
					// A null params throws here and arrives as onFailure; xUtils 2 checks for null
					// params and sends the request without a body.
					HttpEntity entity = params.getEntity();
					conn.setDoOutput(true);
					if (entity.getContentType() != null) {
						conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
					}
					OutputStream out = conn.getOutputStream();
					entity.writeTo(out);
					out.close();

					final int code = conn.getResponseCode();
					if (code >= 300) {
						final String reason = code + " " + conn.getResponseMessage();
						deliverFailure(callBack, new HttpException(reason, null), reason);
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream();
					byte[] b = new byte[4096];
					int n;
					while ((n = in.read(b)) != -1) {
						buf.write(b, 0, n);
					}
					in.close();
					final String body = buf.toString(charsetOf(conn.getContentType()));
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<String>(body));
						}
					});
				} catch (Exception e) {
					deliverFailure(callBack, new HttpException(e.toString(), e), e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private void deliverFailure(final RequestCallBack<String> callBack, final HttpException error,
			final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFailure(error, msg);
			}
		});
	}

	private static String charsetOf(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring("charset=".length()).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}
}
