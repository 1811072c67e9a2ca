/*
 * Shows the web shop page in a WebView that keeps every link inside the app. A progress bar
 * appears when a link starts loading and hides when the page reaches 100 percent. JavaScript and
 * DOM storage are turned on so the shop's pages can run scripts and keep local data. The back key
 * walks the WebView history before leaving the tab.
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
import android.widget.ProgressBar;

import com.garnofen.R;

/**
 * 微商城标签页：显示服务器设置 vipurl（"名称@地址"）中的商城地址 Common.iWeiShopUrl。
 */
public class WeishopActivity extends Activity {

	private WebView myWebView;
	private ProgressBar mpProgressBar;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weishop);
		myWebView = (WebView) findViewById(R.id.webView1);
		mpProgressBar = (ProgressBar) findViewById(R.id.progressBar11);

		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same view and returning true keeps navigation out of an
				// external browser.
				view.loadUrl(url);
				mpProgressBar.setVisibility(View.VISIBLE);
				return true;
			}
		});
		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Only a full 100 hides the bar; partial progress leaves it as it was.
				if (newProgress == 100) {
					mpProgressBar.setVisibility(View.GONE);
				}
			}
		});
		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.getSettings().setJavaScriptEnabled(true);

		myWebView.loadUrl(Common.iWeiShopUrl);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 先在网页历史中后退，到第一页后回到拨号页（同其他标签页）
			if (myWebView.canGoBack()) {
				myWebView.goBack();
			} else {
				VIVOActivity.getInstance().gotoDialActivity();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
