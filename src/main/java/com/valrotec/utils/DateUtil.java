/*
 * Formats the current time for log lines, building a new formatter on each call so that no
 * SimpleDateFormat is shared between threads.
 */
package com.valrotec.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：当前时间的文字形式，用于日志。
 */
public class DateUtil {

	/** 当前时间，格式 yyyy-MM-dd HH:mm:ss */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}
}
