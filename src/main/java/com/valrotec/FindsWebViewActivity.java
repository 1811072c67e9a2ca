/*
 * Shows a single web page in a WebView with its title taken from Common.iWeiShopName. Links stay
 * inside the view, and downloads are passed to whatever app handles ACTION_VIEW. The back key
 * first walks the WebView's history. At its start, a second back press within 3 seconds finishes
 * the activity. MyWebViewClient shows the progress bar when a link is followed, and
 * MyWebChromeClient hides it once progress reaches 100.
 */
package com.valrotec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnofen.R;

/**
 *发现 网页WebView
 */
public class FindsWebViewActivity extends Activity {

	private String TAG = "WeishopActivity";
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet.
	 */
	private long mLastSystime = 0;
	private String urlsString = "http://shop.example/";
	private WebView myWebView;
	private TextView mtvTitle;
	private ImageView mBack;
	private ProgressBar mpProgressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		myWebView = (WebView) findViewById(R.id.webView1);
		mpProgressBar = (ProgressBar) findViewById(R.id.progressBar11);

		mBack = (ImageView) findViewById(R.id.iv_title_left);
		mBack.setImageResource((R.drawable.ic_back));
		mtvTitle = (TextView) findViewById(R.id.tv_title);
		mtvTitle.setText(Common.iWeiShopName);

		myWebView.setWebViewClient(new MyWebViewClient());
		myWebView.setWebChromeClient(new MyWebChromeClient());

		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.getSettings().setJavaScriptEnabled(true);

		// 下载功能,需要添加下载监听器,否则无法进行下载
		myWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// 调用系统浏览器进行下载
				Uri uri = Uri.parse(url);
				// If no app can handle the address, the exception is caught and the download does
				// nothing.
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) { // 没有应用能打开此地址
					e.printStackTrace();
				}

			}
		});

		myWebView.loadUrl(urlsString);
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title-bar arrow only steps back in the page history and never closes the
				// activity.
				myWebView.goBack();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()) {
			// 返回当前界面的前一对应WebView界面
			myWebView.goBack();
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK && !myWebView.canGoBack()) {
				// Example: a press at 10000 ms shows the toast; a press at 12000 ms (2000 ms
				// later) finishes. A press at 14000 ms instead would toast again and restart the
				// window.
				if (mLastSystime == 0 || System.currentTimeMillis() - mLastSystime > 3000) {
					Toast.makeText(this, R.string.exit_tip, 3000).show();
					mLastSystime = System.currentTimeMillis();
				} else if (System.currentTimeMillis() - mLastSystime <= 3000) {
					finish();
				}
			} else {
				return super.onKeyDown(keyCode, event);

			}
		}
		return true;
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true after loading the URL here keeps navigation inside this WebView
			// instead of opening another app.
			view.loadUrl(url);
			mpProgressBar.setVisibility(View.VISIBLE);
			return true;
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar is only hidden at exactly 100, so it stays visible through partial progress.
			if (newProgress == 100) {
				mpProgressBar.setVisibility(View.GONE);
			}
		}
	}
}
