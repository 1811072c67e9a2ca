/*
 * Wires a WebView to a title bar. The chrome client copies each page title into the title text and
 * hides the progress bar once loading reaches 100. The view client keeps every followed link
 * inside this WebView and shows the bar again. The back icon and the hardware back key share
 * goBack.
 */
package com.valrotec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garnofen.R;

/**
 * 内置浏览器：打开 extra "url" 的网页；返回先退网页历史，到第一页再关闭。
 */
public class BrowserActivity extends Activity {

	private WebView myWebView;
	private TextView mtvTitle;
	private ProgressBar mpProgressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		myWebView = (WebView) findViewById(R.id.webView1);
		mpProgressBar = (ProgressBar) findViewById(R.id.progressBar11);
		mtvTitle = (TextView) findViewById(R.id.tv_title);

		ImageView back = (ImageView) findViewById(R.id.iv_title_left);
		back.setImageResource(R.drawable.ic_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				mpProgressBar.setVisibility(View.VISIBLE);
				return true;
			}
		});
		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Only the final value hides the bar; intermediate values such as 40 leave it
				// showing.
				if (newProgress == 100) {
					mpProgressBar.setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				mtvTitle.setText(title);
			}
		});
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setBuiltInZoomControls(true);
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.getSettings().setJavaScriptEnabled(true);

		// The caller must put the page address in the "url" extra; nothing else is read from the
		// intent.
		myWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * Steps one page back in the WebView history, and only when no history remains closes the
	 * activity.
	 */
	private void goBack() {
		if (myWebView.canGoBack()) {
			myWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			// Consuming the key stops the default handling from finishing the activity while
			// history remains.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
