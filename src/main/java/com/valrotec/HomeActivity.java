/*
 * Drives the home screen: it builds the views and a recharge-card dialog, registers a "finish"
 * broadcast receiver, then loads advert bitmaps and links from a local database and hands them to
 * a main-thread Handler that builds a ViewPager carousel. A Timer ticks every second and posts a
 * page-advance message every sixth tick; it runs only between onResume and onPause. An optional
 * background thread reads a scrolling caption from another database and posts it back through the
 * same Handler. Recharge, version-check and APK-download requests run through task objects that
 * call back postExecute, which picks its branch from the requestType field set before each
 * request, and processUpdate, which reports download progress.
 */
package com.valrotec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.db.AdvertBaseHelper;
import com.valrotec.db.DatabaseHelper;
import com.valrotec.http.DownLoadAPK;
import com.valrotec.http.RequestTask;
import com.valrotec.http.FormRequestTask;
import com.valrotec.http.RequestTaskInterface;
import com.valrotec.http.UpdateProcessInterface;
import com.valrotec.setting.AnalysisXML;
import com.valrotec.utils.MD5;
import com.valrotec.utils.MarqueeTextView;
import com.valrotec.utils.SlideImageLayout;
import com.garnofen.R;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main page, is used to balance inquiry and other platform services
 */
public class HomeActivity extends Activity implements View.OnClickListener, RequestTaskInterface, UpdateProcessInterface {
	private String TAG = "HomeActivity";
	//广告轮播控件
	private ViewPager mViewPager;
	/**
	 * Container that holds the indicator dots; it is cleared and refilled each time
	 * initAdvertViews runs.
	 */
	private ViewGroup mImageCircleView = null;
	/**
	 * One dot per advert bitmap; handler case 1 checks its length so auto-advance does nothing
	 * when there are no adverts.
	 */
	private ImageView[] mImageCircleViews = null;
	/**
	 * Carousel pages, null until handler message 0 builds them.
	 */
	private ArrayList<View> mImagePageViews = null;//slide images
	private ArrayList<Bitmap> mAdvertBitmaps = new ArrayList<Bitmap>();
	/**
	 * Maps the advert's cursor row position to its link URL; positions whose row had no link are
	 * absent, so get returns null for them.
	 */
	private HashMap<Integer, String> mBitmapLinkMap = new HashMap<Integer, String>();
	/**
	 * Set when the first advert row has a link; instantiateItem consumes it once so page 0 gets
	 * its URL before any page-change event has fired.
	 */
	private boolean mHashmapmark = false;
	private SlideImageLayout mSlideImageLayout;
	private String mLinkUrl = "";
	/**
	 * Counts one-second timer ticks from 0 to 5; the tick that finds 5 resets it and advances the
	 * carousel.
	 */
	private int mAdvertPlayDelay = 0;	//广告轮播定时器计时間隔
	private Timer mTimer;				//轮播广告定时器
	private TimerTask mTimerTask; 
	private Handler mHandler;
	private int pageIndex = 0; 			//Record the current display of advertising-page Index
	private MarqueeTextView mtvDisplayRolltxt;

	private AlertDialog mProgressDialog;
	private ProgressBar mProgressBar;
	private String version = "1.0";
	private String mAPKUrlPath = "";
	/**
	 * postExecute branches on this field, not on the request code passed to it, so it must be set
	 * before each request starts.
	 */
	private int requestType = 0; 	//request type 0: recharge 1: check version 2: download APK

	private String rolltxt;

	private LinearLayout mMallLy;
	private LinearLayout mServiceLy;
	private LinearLayout mShareLy;
	private LinearLayout mSettingLy;
	private LinearLayout mCrowdfundingLy;
	private LinearLayout mGameLy;
	private LinearLayout mBindingLy;
	private LinearLayout mBalanceLy;
	private LinearLayout mRechargeLy;
	private LinearLayout mChongZhi;
	private LinearLayout mSelecter;
	private TextView mMallText;

	private String mShareContent = "";

	//recharge
	private Dialog mChongZhiDialog;
	private Button mChongZhiBtnCancle;
	private Button mChongZhiBtnConfirm;
	private EditText metCardNumber;
	private EditText metCardPassword;
	private TextView mTvChongZhiNumber;

	private final static String convenience_services = "http://www.vsucai.cn/weixintools/index.html"; //convenience services
	private final static String mCrowdfundingUrl = "http://www.app-vendor.example/wzc";
	private final static String mGameUrl = "http://www.app-vendor.example/yx";

	/**
	 * Started in onCreate only when the subtitle option is enabled; a Thread object can be started
	 * once, so this field is not reusable.
	 */
	Thread queryRollText = new Thread(new Runnable(){
		@Override
		public void run() {
			getRollText();
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		initView();
		initChongZhiDialog();
		registerBroadcast(); 
		// Created with no Looper argument in onCreate, so it is bound to the main thread; the
		// timer thread and the caption thread post to it to touch views. It must exist before
		// getAdvert and queryRollText run, because both send messages to it.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case 0:
					//Update the UI after get bitmap.
					initAdvertViews(); 
					break;

				case 1:
					// Advance to the next ad page, wrapping back to the first one
					if (mViewPager != null && mImagePageViews != null && mImageCircleViews.length != 0){
						if (mViewPager.getCurrentItem() == mImagePageViews.size() -1 ){
							mViewPager.setCurrentItem(0);
						} else {
							mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
						}
					}
					break;
				case 2:
					if (rolltxt.length() > 0)
						mtvDisplayRolltxt.setText(rolltxt);
					break;
				}
			}
		};

		// Any failure while reading adverts is swallowed, leaving the screen without a carousel.
		try {
			getAdvert();
		} catch (Exception e) {}

		//Whether the rolling subtitle is enabled
		if (Common.iSubTitle == 1) {
			queryRollText.start();
		}
		getShareMsg();
	}

	//registration receive
	private void registerBroadcast() {
		// Other screens can close this one by broadcasting "finish"; onDestroy unregisters this
		// receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		registerReceiver(mBroadcastReceiver, filter);
	}

	private void initView() {
		mViewPager = (ViewPager) findViewById(R.id.home_ad);
		mViewPager.setOnPageChangeListener(new ImagePageChangeListener());
		mtvDisplayRolltxt = (MarqueeTextView)findViewById(R.id.home_rolltext);

		mMallLy = (LinearLayout) findViewById(R.id.home_mall);
		mMallLy.setOnClickListener(this);

		mServiceLy = (LinearLayout) findViewById(R.id.home_service);
		mServiceLy.setOnClickListener(this);

		mShareLy = (LinearLayout) findViewById(R.id.home_shared);
		mShareLy.setOnClickListener(this);

		mBindingLy = (LinearLayout) findViewById(R.id.home_binding);
		mBindingLy.setOnClickListener(this);

		mBalanceLy = (LinearLayout) findViewById(R.id.home_scanning);
		mBalanceLy.setOnClickListener(this);

		mSettingLy = (LinearLayout) findViewById(R.id.home_setting);
		mSettingLy.setOnClickListener(this);

		mChongZhi = (LinearLayout)findViewById(R.id.account_chongzhi);
		mChongZhi.setOnClickListener(this);

		mSelecter = (LinearLayout) findViewById(R.id.btn_selecter);
		mSelecter.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.home_binding:		//Show the recharge dialog
			// Binding, balance and the selector all require a bound phone number; an empty one
			// shows a toast instead.
			if (Common.iMyPhoneNumber.length() == 0){
				Toast.makeText(this, getString(R.string.app_tip_bangding), 3000).show();
			} else {
				mTvChongZhiNumber.setText(getString(R.string.app_telephone_tip)+Common.iMyPhoneNumber);
				if (mChongZhiDialog != null && !mChongZhiDialog.isShowing()){
					mChongZhiDialog.show();
				}
			}
			break;
		case R.id.home_scanning:		//View Balance
			if (Common.iMyPhoneNumber.length() == 0){
				Toast.makeText(this, getString(R.string.app_tip_bangding), 3000).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, BalanceActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.home_mall:		//Enter mall
			if (Common.iOfficeWebUrl != null && Common.iOfficeWebUrl.length() > 0) {
				if (!Common.iOfficeWebUrl.startsWith("http://")) {
					Common.iOfficeWebUrl = "http://" + Common.iOfficeWebUrl;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Common.iOfficeWebUrl));
				startActivity(intent);
			}
			break;
		case R.id.account_chongzhi:
			Intent aintent = new Intent(this,MoreActivity.class);
			startActivity(aintent);
			break;
		case R.id.home_service:			//Enter Convenience Services
			gotoWebView("http://www.meituan.com/");
			break;
		case R.id.home_shared:			//Shared friends
			shared();
			break;
		case R.id.home_setting:			//Enter Recharge
			if (Common.iOfficeWebUrl != null && Common.iOfficeWebUrl.length() > 0) {
				if (!Common.iOfficeWebUrl.startsWith("http://")) {
					Common.iOfficeWebUrl = "http://" + Common.iOfficeWebUrl;
				}
				// The page path is appended with no separator, so it joins correctly only when the
				// stored URL ends with a slash.
				gotoWebView(Common.iOfficeWebUrl+"wap/pay/pay.html");
			}
			break;
		case R.id.btn_selecter:
			if (Common.iMyPhoneNumber.length() == 0){
				Toast.makeText(this, getString(R.string.app_tip_bangding), 3000).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, BalanceActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * BrowserActivity receives the address in the "url" extra.
	 */
	private void gotoWebView(String url) {
		Intent intent = new Intent(HomeActivity.this, BrowserActivity.class);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	private void shared() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");

		// Share text comes from the database row loaded by getShareMsg; when that left it empty, a
		// string resource is used.
		if (mShareContent != null && mShareContent.length() > 0) {
			intent.putExtra(Intent.EXTRA_TEXT, mShareContent);
		} else {
			intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_commend_5));
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	//启动轮播广告定时器
	private void startTimer() {
		// A cancelled Timer or TimerTask cannot be scheduled again, which is why stopTimer nulls
		// both and this method builds fresh ones on each resume.
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer thread. From 0, ticks at 0 to 4 seconds raise the counter
					// to 5, the tick at 5 seconds sends message 1, and later pages follow every 6
					// seconds; the counter is not reset by stopTimer, so a resume continues the
					// count.
					if (mAdvertPlayDelay < 5 ){
						mAdvertPlayDelay++;
					} else {
						mAdvertPlayDelay = 0;
						mHandler.sendEmptyMessage(1);
					}
				}
			};
		}

		if (mTimer != null && mTimerTask != null ){
			// First run has no delay, then one run every 1000 ms.
			mTimer.schedule(mTimerTask, 0, 1000);
		}
	}

	//停止轮播广告定时器
	private void stopTimer() {
		// Called from both onPause and onDestroy; with both fields already null a second call does
		// nothing.
		if (mTimer != null) {
			mTimer.cancel();  
			mTimer = null;  
		}

		if (mTimerTask != null) {  
			mTimerTask.cancel();  
			mTimerTask = null;  
		}
	}

	//初始化图片轮播,将控件添加到ArrayList中
	private void initAdvertViews() {
		// Rebuilds the page list and dots from mAdvertBitmaps, one of each per bitmap.
		mImagePageViews = new ArrayList<View>();

		// add slide image views   is initialized here,because every page must have .
		mSlideImageLayout = new SlideImageLayout(this);  
		mViewPager.setCurrentItem(mAdvertBitmaps.size());
		mSlideImageLayout.setCircleImageLayout(mAdvertBitmaps.size());

		//小圆点
		// circle images to the empty
		mImageCircleViews = new ImageView[mAdvertBitmaps.size()];
		mImageCircleView = (ViewGroup)findViewById(R.id.home_circle_images);
		// Cleared first so a repeated build does not append a second row of dots.
		mImageCircleView.removeAllViews(); 

		for (int i = 0; i < mAdvertBitmaps.size(); i++) {
			mImagePageViews.add(mSlideImageLayout.getSlideImageLayout(mAdvertBitmaps.get(i)));
			mImageCircleViews[i] = mSlideImageLayout.getCircleImageLayout(i);
			mImageCircleView.addView(mSlideImageLayout.getLinearLayout(mImageCircleViews[i],10,10));
		}

		// The adapter is attached only after the page list is filled, because getCount reads that
		// list.
		mViewPager.setAdapter(new SlideImageAdapter());
	}

	private class ImagePageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int index) {
			// Records the page, tells SlideImageLayout its index and link (null when the row had
			// no link), then updates the dots.
			pageIndex = index;

			mSlideImageLayout.setPageIndex(index);
			String url = mBitmapLinkMap.get(index);
			mSlideImageLayout.setPageImageUrl(url);

			// The selected page's dot gets the selected drawable and every other dot the empty
			// one.
			for (int i = 0; i < mImageCircleViews.length; i++){
				mImageCircleViews[pageIndex].setBackgroundResource(R.drawable.dot_selected);
				if (index != i) {
					mImageCircleViews[i].setBackgroundResource(R.drawable.dot_none);
				}
			}
		}
	}

	private class SlideImageAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return mImagePageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			try{
				if (mHashmapmark ){
					String url = mLinkUrl;
					mSlideImageLayout.setPageIndex(0);
					mSlideImageLayout.setPageImageUrl(url);
					mHashmapmark = false;
				}
				
				((ViewPager)container).addView(mImagePageViews.get(position));
			}catch(Exception e){
				
			}
			return mImagePageViews.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// The bounds check skips removal when the position lies beyond the current page list.
			if (mImagePageViews.size() != 0 && position < mImagePageViews.size()){
				((ViewPager)container).removeView(mImagePageViews.get(position));
			}
		}
	}
	
	/**
	 * Reads the first type-10 row of msg_db and keeps its "string" column as share text; with no
	 * rows mShareContent stays empty. Cursor and helper are closed on both paths.
	 */
	private void getShareMsg(){
		DatabaseHelper dbHelper  = new DatabaseHelper(this, "msg_db", null, 1);
		Cursor cursor = dbHelper.getCursor(10);
		
		if (cursor == null || cursor.getCount() <=0)
		{
			if (cursor != null) cursor.close();
			dbHelper.close();
			return;
		}else {
			
			cursor.moveToFirst();
			mShareContent = cursor.getString(cursor.getColumnIndex("string"));
			
			cursor.close();
			dbHelper.close();
		}
	}

	//Advertising slide
	private void getAdvert() {  
		// Runs on the main thread during onCreate and reads type-9 rows from advert_db, each
		// holding an image blob and an optional link.
		AdvertBaseHelper dbHelper  = new AdvertBaseHelper(this, "advert_db", null, 8);
		Cursor c = dbHelper.queryByType(9);

		// Counts every cursor row, including rows whose bitmap column is null, and serves as the
		// key into mBitmapLinkMap.
		int i = 0;
		if (c.getCount() > 0) {
			c.moveToFirst();
			do {
				byte[] bitmapBytes = c.getBlob(c.getColumnIndex("bitmap"));
				String url = c.getString(c.getColumnIndex("bitmap_link"));
				if(bitmapBytes != null){
					Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length);
					mAdvertBitmaps.add(bitmap);

					if (url != null && url.length() >0) {
						mBitmapLinkMap.put(i, url);
						Log.i(TAG, "adert list :"+url);
						// Only the first row's link is kept for the initial page.
						if (i == 0) {
							mHashmapmark = true;
							mLinkUrl = url;
						}
					} 
				}
				i++;

			} while (c.moveToNext());

			c.close();
			dbHelper.close();
			// Message 0 is posted only when the table had at least one row, so an empty table
			// leaves mImagePageViews null.
			mHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Runs on queryRollText's thread and reads the first type-9 row of msg_db, also storing its
	 * "version" column in the version field.
	 */
	private void getRollText() {
		DatabaseHelper dbHelper  = new DatabaseHelper(this, "msg_db", null, 1);
		final int ROLLTEXT_TYPE = 9;
		Cursor c = dbHelper.getCursor(ROLLTEXT_TYPE);

		rolltxt = "";
		if (c == null || c.getCount() <=0)
		{
			if (c != null) c.close();
			dbHelper.close();
			return;
		}else {
			// Re-reads the same first row up to 10 times, 1 second apart, stopping at the first
			// non-empty caption; the worst case waits about 10 seconds before message 2 is posted.
			for (int i = 0; i< 10; i++){
				c.moveToFirst();
				version = c.getString(c.getColumnIndex("version"));
				rolltxt = c.getString(c.getColumnIndex("string"));
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				if (rolltxt != null && !rolltxt .equals(""))
					break;
			}
			
			c.close();
			dbHelper.close();

			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Sets requestType to 1 and POSTs an XML body with the app version code and agent id; the
	 * reply reaches postExecute while the progress dialog is showing.
	 */
	private void checkUpdateAPK() {
		mProgressDialog = ProgressDialog.show(HomeActivity.this,getString(R.string.app_progress_title),getString(R.string.app_progress_tip),true,false);
		mProgressDialog.setCancelable(true);

		requestType = 1;
		String url = Common.updatePath();
		String txml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><version>" + Common.iVersionCode
				+ "</version><platform>Android</platform><mcid>" + Common.iAgentId + "</mcid></request>";
		RequestTask requestTask = new RequestTask(this, url, txml, "POST", this, 1);
		requestTask.execute();

		Log.i(TAG, "checkUpdateAPK = "+txml);
	}

	private void showUpdateVersionDialog() {
		new AlertDialog.Builder(HomeActivity.this).setTitle(R.string.soft_update_tip).setMessage(R.string.soft_update_msg)
		.setPositiveButton(R.string.update_yes,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int i){
				dialog.dismiss();
				// The progress bar dialog is built before the download starts so mProgressBar
				// exists when processUpdate is first called.
				showUpdateDialog();
				downloadAPK();
			}
		}).setNegativeButton(R.string.update_no,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog,int i){
				dialog.dismiss();
			}
		}).show();
	}

	private void downloadAPK() {
		requestType = 2;
		// With no URL parsed from the version reply, no download starts.
		if (mAPKUrlPath.length() > 0) {
			DownLoadAPK downLoadAPK = new DownLoadAPK(HomeActivity.this,mAPKUrlPath,HomeActivity.this,HomeActivity.this,2);
			downLoadAPK.execute();
		}
	}

	/**
	 * Replaces mProgressDialog with a bar dialog; all three request kinds share that field, so
	 * postExecute dismisses whichever dialog is current.
	 */
	private void showUpdateDialog() {
		LayoutInflater inflater = LayoutInflater.from(HomeActivity.this);
		View v = inflater.inflate(R.layout.update_probar, null);
		mProgressBar = (ProgressBar)v.findViewById(R.id.progressBar1);
		AlertDialog.Builder build = new AlertDialog.Builder(HomeActivity.this);
		build.setTitle(R.string.updateing).setView(v);
		mProgressDialog = build.create();
		mProgressDialog.show();

	}

	@Override
	public void postExecute(String response,int requType) {
		if (requestType == 0) {	
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			if (response == null || response.length() == 0) {
				Toast.makeText(this, R.string.app_chongzhi_fail, 2000).show();
				return;
			}

			Log.i(TAG, "chongzhi = " + response);
			// The recharge reply is "|"-separated: field 0 equal to "1" means success and field 6
			// holds the certificate number that is saved through Common.saveUserInfo; otherwise
			// field 1, when present, is shown as the message.
			String[] tmp = Common.split(response, "|");
			if (tmp[0] != null && tmp[0].equals("1")) {	//充值成功
				Toast.makeText(this, R.string.app_chongzhi_success, 3000).show();
				Common.iCertification = tmp[6];
				Log.i(TAG,"证书号："+tmp[6]);
				Common.saveUserInfo(this);
				if (mChongZhiDialog != null && mChongZhiDialog.isShowing()) {
					mChongZhiDialog.dismiss();
				}
			} else {
				if( tmp.length >= 2) {
					Toast.makeText(this, tmp[1], 3000).show();
				}
			}
		}
		if (requestType == 1) {	
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}

			if (response == null || response.length() == 0) {
				Toast.makeText(this, R.string.app_update_tip1, 3000).show();
				return;
			}

			//解析反回的xml参数
			String result = AnalysisXML.parseResponseXML(response, "code");

			// A code of "-1" shows the no-update tip, "0" reads the APK url and asks the user, and
			// any other code does nothing.
			if (result != null && result.equals("-1")) {
				Toast.makeText(HomeActivity.this, R.string.app_update_tip1, 3000).show();
			} else if (result != null && result.equals("0")) {
				mAPKUrlPath = AnalysisXML.parseResponseXML(response, "url");
				showUpdateVersionDialog();
			}
		}
		
		if (requestType == 2) {
			//安装刚下载的APK
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			// The download is expected at the root of external storage under Common.iAPKName; the
			// package-archive MIME type lets the system installer open it.
			String fileName = Environment.getExternalStorageDirectory()+"/"+Common.iAPKName;

			Intent intent=new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
			startActivity(intent);
		}
	}

	@Override
	public void processUpdate(int progress) {
		mProgressBar.setProgress(progress);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with stopTimer in onPause, so the carousel advances only while the screen is in
		// the foreground.
		startTimer();	//开始轮播

		if (Common.iWeiShopName != null && Common.iWeiShopName.length() !=0) {
			mMallText = (TextView) findViewById(R.id.home_mall_text);
			mMallText.setText(Common.iWeiShopName);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();	//Stop slide
		// Matches the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopTimer();
	}

	//Receive the exit broadcast
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equals("finish")) { 
				finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) {
			// The back key is handed to the shared instance's gotoDialActivity and consumed by
			// returning true, so back does not finish this activity itself.
			VIVOActivity.getInstance().gotoDialActivity();

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Built once in onCreate; onClick only fills in the phone number and shows it, and the confirm
	 * button runs chongZhi.
	 */
	private void initChongZhiDialog() {
		View contentView = getLayoutInflater().inflate(R.layout.chongzhi_dialog,null);
		mChongZhiDialog = new Dialog(this, R.style.dialogBase);
		mChongZhiDialog.setCanceledOnTouchOutside(true);
		mChongZhiDialog.setContentView(contentView);

		mChongZhiBtnCancle = (Button)contentView.findViewById(R.id.btn_chongzhi_cancle);
		mChongZhiBtnConfirm = (Button)contentView.findViewById(R.id.btn_chongzhi_confirm);
		mTvChongZhiNumber = (TextView)contentView.findViewById(R.id.czs1_tip1);
		metCardNumber = (EditText)contentView.findViewById(R.id.czs1_edit1);
		metCardPassword = (EditText)contentView.findViewById(R.id.czs1_edit2);

		mChongZhiBtnCancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mChongZhiDialog != null && mChongZhiDialog.isShowing()){
					mChongZhiDialog.dismiss();
				}
			}
		});
		mChongZhiBtnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				chongZhi();
			}
		});
	}

	private void chongZhi() {
		// Checks run in order: bound phone and account, then card number, then password; each
		// failure shows a toast and stops.
		if (Common.iMyPhoneNumber == null || Common.iMyPhoneNumber.length()==0 || Common.iAccount.length()==0) {
			Toast.makeText(HomeActivity.this,getString(R.string.app_tip_bangding), 3000).show();
			return;
		}

		String cardNumber = metCardNumber.getText().toString();
		if (cardNumber.length() == 0) {
			Toast.makeText(HomeActivity.this, getString(R.string.chongzhi_4), 3000).show();
			return;
		} else {
			String password = metCardPassword.getText().toString();
			if (password.length() == 0) {
				Toast.makeText(getApplicationContext(),getString(R.string.chongzhi_5), 3000).show();
				return;
			} else {
				// The second-agent value is passed only when it equals "1", otherwise null; the
				// amount is always "5".
				if (Common.iSecondAgent != null && Common.iSecondAgent.equals("1")) {
					submitChongzhi(cardNumber, password, "5", null, Common.iSecondAgent);
				} else {
					submitChongzhi(cardNumber, password, "5", null, null);
				}
			}
		}
	}

	/**
	 * postExecute treats the reply as a recharge only while requestType is 0, its initial value;
	 * this method does not assign it.
	 */
	private void submitChongzhi(String pCardNumber, String pCardPassword, String pAmount,String pCertNumber,String pSecondAgent) {
		mProgressDialog = ProgressDialog.show(HomeActivity.this,getString(R.string.app_progress_title),
				getString(R.string.app_progress_tip),true,false);
		mProgressDialog.setCancelable(true);

		//请求地址
		String url = Common.chongZhiPathNew();
		//请求参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", Common.iAccount);
		params.put("password", pCardPassword);
		params.put("pin", pCardNumber);
		params.put("softid", Common.iAgentId);
		params.put("platform", "android");
		params.put("type", String.valueOf(3));
		params.put("money", pAmount);
		params.put("cert", pCertNumber);
		params.put("mobile", Common.iMyPhoneNumber);
		params.put("agentAd", pSecondAgent);
		params.put("multiAgent", Common.iMultiAgent);
		try {
			// The signature hashes account, agent id, card password and a fixed suffix; if MD5 is
			// unavailable the md5 parameter is left out and the request is still sent.
			params.put("md5",MD5.getMD5(Common.iAccount+Common.iAgentId+pCardPassword+"ysw"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		//新请求类
		FormRequestTask requestTask = new FormRequestTask(this, url, params, "POST", this, 0,"chongzhi");
		requestTask.execute(url);
		Log.i(TAG, "send url = " + url);
	}
}
