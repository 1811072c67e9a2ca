/*
 * Called on the UI thread, once per change in percent.
 */
package com.valrotec.http;

/**
 * 下载进度回调，value 为已下载的百分比（0-100）。
 */
public interface UpdateProcessInterface {
	void processUpdate(int value);
}
