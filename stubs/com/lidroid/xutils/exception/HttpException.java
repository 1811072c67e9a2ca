// Stand-in for xUtils 2 (com.lidroid.xutils), written from its callers in this app: the error
// handed to RequestCallBack.onFailure.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
