// Stand-in for xUtils 2 (com.lidroid.xutils), written from its callers in this app: HttpUtils
// calls these on the main thread, onStart before the request, then onSuccess or onFailure.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** Hook called before the request is sent; subclasses override it (and call super). */
	public void onStart() {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);
}
