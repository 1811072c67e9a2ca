package com.valrotec.http;

/**
 * 请求结果回调：result 为服务器的应答（失败时为 null），type 为发起请求时给出的请求类型。
 */
public interface RequestTaskInterface {
	void postExecute(String result, int type);
}
