// Stand-in for xUtils 2 (com.lidroid.xutils), written from its callers in this app: a successful
// answer, whose body the callers read from the public field result.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
