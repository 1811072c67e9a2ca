/*
 * Runs as an AsyncTask. doInBackground streams the response body in 8 KB chunks to a file on
 * external storage and publishes a percent only when it changes. onProgressUpdate passes each
 * percent to the UpdateProcessInterface on the UI thread, and onPostExecute hands the path or null
 * to the RequestTaskInterface with the type given at construction.
 */
package com.valrotec.http;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.valrotec.Common;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到 SD 卡根目录下的 Common.iAPKName，
 * 下载中用 processUpdate(百分比) 报告进度，结束时 postExecute(文件路径，失败为 null, type)。
 */
public class DownLoadAPK extends AsyncTask<Void, Integer, String> {
	private String mUrl;
	private RequestTaskInterface mTaskObserver;
	private UpdateProcessInterface mUpdateProcess;
	private int mType;

	public DownLoadAPK(Context pContext, String pUrl, RequestTaskInterface pRequestTaskInterface,
			UpdateProcessInterface pUpdateProcessInterface, int pType) {
		mUrl = pUrl;
		mTaskObserver = pRequestTaskInterface;
		mUpdateProcess = pUpdateProcessInterface;
		mType = pType;
	}

	@Override
	protected String doInBackground(Void... params) {
		String path = Environment.getExternalStorageDirectory() + "/" + Common.iAPKName;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// A non-200 status or any exception ends with null, which the observer receives as a
			// failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(path);
			byte[] b = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int n;
			while ((n = in.read(b)) != -1) {
				out.write(b, 0, n);
				done += n;
				if (total > 0) {
					// Example: 500000 of 2000000 bytes gives 25. When the server sends no length,
					// total is -1 and no percent is published until the final 100.
					int percent = (int) (done * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						publishProgress(percent);
					}
				}
			}
			out.close();
			in.close();
			if (lastPercent != 100) {
				publishProgress(100);
			}
			return path;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mUpdateProcess.processUpdate(values[0]);
	}

	@Override
	protected void onPostExecute(String result) {
		mTaskObserver.postExecute(result, mType);
	}
}
