// Stand-in for xUtils 2 (com.lidroid.xutils), written from its callers in this app: only the
// request method enum that HttpUtils.send takes; the app sends POST alone.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}
