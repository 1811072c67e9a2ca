/*
 * Catches uncaught exceptions app-wide, writes each one to a report file in the app's files
 * directory, and then hands the exception to the handler installed before. init must run first,
 * because both saving and uploading use the Context it stores. On a later run,
 * sendPreviousReportsToServer uploads each report file it finds, one request per file. It deletes
 * a file only after the server answers with a two-part reply whose first part is 1.
 */
package com.valrotec.utils;

import android.content.Context;
import android.os.Build;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.valrotec.Common;
import com.valrotec.http.InterfaceServer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 未捕获异常处理：程序崩溃时把崩溃报告存成文件（files 目录下的 crash-时间.log），
 * 再交给系统原来的处理器；下次启动时 sendPreviousReportsToServer() 把存下的报告
 * 像日志文件一样上传到 abnormal.php，上传成功（1|...）后删除。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * File-name prefix that marks report files; uploading selects files by it, so other files in
	 * the directory are left alone.
	 */
	private static final String REPORT_PREFIX = "crash-";
	private static final String REPORT_URL = "http://203.0.113.10:8008/abnormal.php";

	/**
	 * Single shared instance, created lazily under the class lock by getInstance.
	 */
	private static CrashHandler instance;
	private Context mContext;
	/**
	 * The handler that was in place before this one; each crash is passed on to it so the usual
	 * crash handling still runs.
	 */
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/** 注册为默认的未捕获异常处理器 */
	public void init(Context context) {
		mContext = context;
		// 再次启动时已是本处理器，保留原来的系统处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is written first, because the previous handler normally ends the process.
		saveCrashReport(ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashReport(Throwable ex) {
		// The millisecond timestamp in the name keeps the files of separate crashes apart.
		File file = new File(mContext.getFilesDir(), REPORT_PREFIX + System.currentTimeMillis() + ".log");
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			// First line is date|phone|device model|Android release, followed by the full stack
			// trace.
			writer.println(DateUtil.getDate() + "|" + Common.iMyPhoneNumber + "|" + Build.MODEL
					+ "|Android " + Build.VERSION.RELEASE);
			ex.printStackTrace(writer);
			writer.close();
		} catch (IOException e) {
			LogUtil.e("save crash report failed: " + e);
		}
	}

	/** 上传以前保存的崩溃报告 */
	public void sendPreviousReportsToServer() {
		File[] files = mContext.getFilesDir().listFiles();
		// listFiles returns null when the directory cannot be read, and nothing is uploaded then.
		if (files == null) {
			return;
		}
		for (final File file : files) {
			if (!file.getName().startsWith(REPORT_PREFIX)) {
				continue;
			}
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("abnfile", file);
			requestParams.addBodyParameter("act", "abnormal");
			requestParams.addBodyParameter("mobile", Common.iMyPhoneNumber);
			requestParams.addBodyParameter("softid", Common.iAgentId);
			InterfaceServer.getInstance().requestInterface(requestParams, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String[] result = responseInfo.result.split("\\|");
					// A reply such as 1|ok deletes the report. Any other reply or a failed request
					// keeps the file, so the next call sends it again.
					if (result.length == 2 && result[0].equals("1")) {
						file.delete();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtil.w("crash report upload failed: " + msg);
				}
			}, REPORT_URL);
		}
	}
}
