/*
 * Probes each transit address in order and returns the first that answers. If none answers, it
 * falls back to the current Common.iUseUrl.
 */
package com.valrotec.http.test;

import com.valrotec.Common;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在中转服务器地址（Common.TransitUrl）中选出第一个能应答的；都不应答时仍用 Common.iUseUrl。
 */
public class LinkSelector {

	public String chooseUrl() {
		if (Common.TransitUrl != null) {
			for (String address : Common.TransitUrl) {
				String url = address.trim().startsWith("http") ? address.trim() : "http://" + address.trim();
				if (answers(url)) {
					return url;
				}
			}
		}
		return Common.iUseUrl;
	}

	private boolean answers(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Any status code counts as an answer; only an exception, such as a 5 second timeout,
			// counts as failure.
			conn.getResponseCode();
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
