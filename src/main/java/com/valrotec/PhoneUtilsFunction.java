/*
 * Wraps system call-log and telecom calls. The two delete methods work on CallLog.Calls through
 * the content resolver; each returns a boolean and logs and returns false on any exception.
 * endCall asks TelecomManager to hang up and only logs a permission failure.
 */
package com.valrotec;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.telecom.TelecomManager;

import com.valrotec.utils.LogUtil;
import com.valrotec.utils.MobileUtil;

/**
 * 系统通话记录的删除, 挂断通话.
 */
public class PhoneUtilsFunction {

	/** 删除某号码的全部通话记录 (+86、IP 前缀、横线等各种写法, 同列表的合并), 删掉了记录时返回 true */
	public static boolean deleteCallLogByNumber(Context context, String number) {
		try {
			ContentResolver resolver = context.getContentResolver();
			// Both sides are normalized the same way, by analysePhoneNumber then removing dashes
			// and spaces, so differently written forms of one number compare equal.
			String wanted = MobileUtil.analysePhoneNumber(number).replace("-", "").replace(" ", "");
			int count = 0;
			Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.NUMBER }, null, null, null);
			while (c.moveToNext()) {
				String logged = c.getString(0);
				if (logged != null && MobileUtil.analysePhoneNumber(logged).replace("-", "").replace(" ", "").equals(wanted)) {
					// The delete matches the exact stored text, so one call removes every row with
					// that spelling; later rows with the same spelling then delete 0.
					count += resolver.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "=?",
							new String[] { logged });
				}
			}
			c.close();
			// count sums the deleted rows, so no matching number gives false.
			return count > 0;
		} catch (Exception e) {
			LogUtil.e("deleteCallLogByNumber: " + e);
			return false;
		}
	}

	/** 清空通话记录 */
	public static boolean clearCallLog(Context context) {
		try {
			// A null selection deletes every row; true means only that the call did not throw,
			// even if the log was already empty.
			context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
			return true;
		} catch (Exception e) {
			LogUtil.e("clearCallLog: " + e);
			return false;
		}
	}

	/** 经 TelecomManager 挂断当前通话 (隐藏的 ITelephony.endCall 在新系统上已没有), 需要 ANSWER_PHONE_CALLS 权限 */
	public static void endCall(Context context) {
		try {
			((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
		} catch (SecurityException e) {
			LogUtil.e("endCall: " + e);
		}
	}
}
