package com.valrotec;

import android.content.Context;
import android.provider.CallLog;

import com.valrotec.utils.LogUtil;

/**
 * 系统通话记录的删除.
 */
public class PhoneUtilsFunction {

	/** 删除某号码的全部通话记录, 删掉了记录时返回 true */
	public static boolean deleteCallLogByNumber(Context context, String number) {
		try {
			int count = context.getContentResolver().delete(CallLog.Calls.CONTENT_URI,
					CallLog.Calls.NUMBER + "=?", new String[] { number });
			return count > 0;
		} catch (Exception e) {
			LogUtil.e("deleteCallLogByNumber: " + e);
			return false;
		}
	}

	/** 清空通话记录 */
	public static boolean clearCallLog(Context context) {
		try {
			context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
			return true;
		} catch (Exception e) {
			LogUtil.e("clearCallLog: " + e);
			return false;
		}
	}
}
