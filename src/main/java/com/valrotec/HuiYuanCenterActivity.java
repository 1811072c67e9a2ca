/*
 * Shows a member-centre web page in an in-app WebView with JavaScript, DOM storage and zoom turned
 * on. Links open inside the same WebView, and a progress bar stays visible until a page reaches
 * 100 percent. Back navigates the page history first. Once there is no history left, the back key
 * needs a second press within three seconds to close this activity together with the VIVOActivity
 * instance.
 */
package com.valrotec;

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
import android.widget.Toast;

import com.garnofen.R;

public class HuiYuanCenterActivity extends Activity {

	private ImageView mBack;
	private WebView myWebView;
	private String TAG = "WeishopActivity";
	private TextView mtvTitle;
	private ProgressBar mpProgressBar;
	private long mLastSystime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		myWebView = (WebView) findViewById(R.id.webView1);
		mpProgressBar = (ProgressBar) findViewById(R.id.progressBar11);

		mBack = (ImageView) findViewById(R.id.iv_title_left);
		mBack.setImageResource(R.drawable.ic_back);
		mtvTitle = (TextView) findViewById(R.id.tv_title);
		mtvTitle.setText("会员中心");

		// Both clients must be set before loadUrl so the first page load already reports progress
		// and routes its links here.
		myWebView.setWebViewClient(new MyWebViewClient());
		myWebView.setWebChromeClient(new MyWebChromeClient());
		myWebView.getSettings().setSupportZoom(true);
		myWebView.getSettings().setBuiltInZoomControls(true);

		myWebView.getSettings().setDomStorageEnabled(true);
		myWebView.getSettings().setJavaScriptEnabled(true);

		myWebView.loadUrl("http://www.member-portal.example");

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title back button only steps back through page history and never finishes
				// the activity.
				myWebView.goBack();
			}
		});
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar is only hidden here. It is shown again when a link is followed in
			// shouldOverrideUrlLoading.
			if (newProgress == 100) {
				mpProgressBar.setVisibility(View.GONE);
			}
		}
	}

	// Web视图
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the URL in the same view and returning true keeps navigation inside this
			// WebView instead of handing it to another app.
			view.loadUrl(url);
			mpProgressBar.setVisibility(View.VISIBLE);
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		// While page history exists, the back key goes back a page and is consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
			myWebView.goBack();
		} else if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& !myWebView.canGoBack()) {

			// A second back press within 3 seconds exits.
			if (mLastSystime == 0 || System.currentTimeMillis() - mLastSystime > 3000) {
				Toast.makeText(this, R.string.exit_tip, 3000).show();
				// The first press, or a press more than 3000 ms after the last one, only shows the
				// tip and records the time.
				mLastSystime = System.currentTimeMillis();

			} else if (System.currentTimeMillis() - mLastSystime <= 3000) {
				// Finishes the shared VIVOActivity instance as well as this one, so the whole
				// screen stack closes.
				VIVOActivity.getInstance().finish();
				finish();
			}
		} else {
			// Other keys keep their default handling and its return value.
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
