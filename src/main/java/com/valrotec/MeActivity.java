/*
 * Runs the account page. On creation it wires click handlers to the menu rows and reads share text
 * once from the local message database. On each resume it shows the stored phone number and
 * balance and, when a number is set, posts a balance query. Network results return through
 * postExecute with a type code: 1 for the update check, 2 for a finished APK download, 3 for the
 * balance query. The update path runs checkUpdateAPK, postExecute(1), showUpdateVersionDialog,
 * then showUpdateDialog and downloadAPK, with processUpdate moving the bar that showUpdateDialog
 * built; user and server settings are read from and written to Common's static fields.
 */
package com.valrotec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.db.DatabaseHelper;
import com.valrotec.http.DownLoadAPK;
import com.valrotec.http.RequestTask;
import com.valrotec.http.FormRequestTask;
import com.valrotec.http.RequestTaskInterface;
import com.valrotec.http.UpdateProcessInterface;
import com.valrotec.setting.AbountIntroActivity;
import com.valrotec.setting.AnalysisXML;
import com.valrotec.setting.BangDingActivity;
import com.valrotec.setting.CallSettingActivity;
import com.valrotec.setting.HelpIntroActivity;
import com.valrotec.utils.MD5;
import com.garnofen.R;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as its own click listener, request callback and download progress listener, so every task
 * started here reports back into this instance.
 */
public class MeActivity extends Activity implements RequestTaskInterface,
		UpdateProcessInterface, View.OnClickListener {
	
	private LinearLayout meBalance,meBind,meLyAccountManage,meRecommend,meCallseeting,meNewinfo,meTariff,meOfficial,meHelp,meUpgrade,meShare,meLyAbout,meLyRecharge;
	private RelativeLayout mBtnYuyin ,mBtnLiuliang ,mBtnUpdate, mBtnYouHui, mBtnBangding, mBtnCallSetting, mBtnLogout ;
	private TextView mTvYuE, mTvValidDate ,mTvMobile,meTvPhone,meTvBalance;
	private long mLastSystime = 0;
	/**
	 * Starts empty and is replaced by getShareMsg; the share row falls back to a string resource
	 * while it is null or empty.
	 */
	private String mShareContent = "";
	/**
	 * Filled from the url element of a successful update response; downloadAPK does nothing while
	 * it is empty.
	 */
	private String mAPKUrlPath = "";
	private String TAG = "MeActivity";
	/**
	 * Holds first the spinner from checkUpdateAPK and later the download dialog from
	 * showUpdateDialog, so the type 1 and type 2 callbacks each dismiss whichever one is current.
	 */
	private AlertDialog mProgressDialog;
	private ProgressDialog mProDialog;
	/**
	 * Assigned only in showUpdateDialog, which must run before processUpdate receives its first
	 * value.
	 */
	private ProgressBar mProgressBar ;
	/**
	 * Records the last request started here: 1 for the update check, 2 for the APK download.
	 */
	private int requestType = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.me);
		// initView must run before onResume, which writes into the text views it looks up.
		initView();
		// Share text is read only here, so database changes appear only after the activity is
		// created again.
		getShareMsg();
	}

	private void initView() {
		meTvPhone=(TextView) findViewById(R.id.me_tv_caraccount);
		meTvBalance=(TextView) findViewById(R.id.me_tv_balance);
		meLyRecharge=(LinearLayout) findViewById(R.id.me_recharge);
		meLyRecharge.setOnClickListener(this);
		meBalance=(LinearLayout) findViewById(R.id.me_balance_inquiry);
		meBalance.setOnClickListener(this);
		meBind=(LinearLayout) findViewById(R.id.me_bindcall);
		meBind.setOnClickListener(this);
		meLyAccountManage=(LinearLayout) findViewById(R.id.me_Account_Management);
		meLyAccountManage.setOnClickListener(this);
		meNewinfo=(LinearLayout) findViewById(R.id.me_new_info);
		meNewinfo.setOnClickListener(this);
		meRecommend=(LinearLayout) findViewById(R.id.me_recommend);
		meRecommend.setOnClickListener(this);
		meShare=(LinearLayout) findViewById(R.id.me_share);
		meShare.setOnClickListener(this);
		meCallseeting=(LinearLayout) findViewById(R.id.me_callseeting);
		meCallseeting.setOnClickListener(this);
		meTariff=(LinearLayout) findViewById(R.id.me_tariff);
		meTariff.setOnClickListener(this);
		meUpgrade=(LinearLayout) findViewById(R.id.me_upgrade);
		meUpgrade.setOnClickListener(this);
		meOfficial=(LinearLayout) findViewById(R.id.me_official_website);
		meOfficial.setOnClickListener(this);
		meLyAbout=(LinearLayout) findViewById(R.id.me_about);
		meLyAbout.setOnClickListener(this);
		meHelp=(LinearLayout) findViewById(R.id.me_help);
		meHelp.setOnClickListener(this);
		
		
		mBtnYuyin = (RelativeLayout) findViewById(R.id.btn_huafei);
		mBtnLiuliang = (RelativeLayout) findViewById(R.id.btn_liuliang);
		mBtnUpdate = (RelativeLayout) findViewById(R.id.btn_update);
		mBtnBangding = (RelativeLayout) findViewById(R.id.btn_bangding);
		mBtnLogout = (RelativeLayout) findViewById(R.id.btn_logout);
		mBtnCallSetting = (RelativeLayout) findViewById(R.id.me_callseting_new);
		mBtnYouHui = (RelativeLayout) findViewById(R.id.btn_new_youhui);
		mBtnYuyin.setOnClickListener(this);
		mBtnLiuliang.setOnClickListener(this);
		mBtnUpdate.setOnClickListener(this);
		mBtnBangding.setOnClickListener(this);
		mBtnLogout.setOnClickListener(this);
		mBtnCallSetting.setOnClickListener(this);
		mBtnYouHui.setOnClickListener(this);
		mTvYuE = (TextView) findViewById(R.id.tv_yu_e);
		mTvMobile = (TextView) findViewById(R.id.tv_mobile_number);
		mTvValidDate = (TextView) findViewById(R.id.tv_valiable_date);
	}

	public void onClick(View v) {

		// The btn_ rows and the me_ rows are both registered in initView, and several pairs open
		// the same screen.
		switch (v.getId()) {
		case R.id.btn_huafei: {
			// 话费充值
			Intent chongZhiIntent = new Intent();
			Bundle _Bundle = new Bundle();
			// Both extras are nested in a Bundle stored under KEY, so the receiving screen must
			// read that bundle rather than top-level extras.
			_Bundle.putInt("TYPE", 3);
			_Bundle.putString("NAME", getString(R.string.app_chongzhika_3));
			chongZhiIntent.putExtra("KEY", _Bundle);
			chongZhiIntent.setClass(MeActivity.this, ChongZhiActivity.class);
			startActivity(chongZhiIntent);
		}
		break;
		case R.id.btn_liuliang: {
			Intent chargeIntroIntent = new Intent();
			chargeIntroIntent.setClass(MeActivity.this, ChargeIntroActivity.class);
			startActivity(chargeIntroIntent);
		}
		break;
		case R.id.btn_new_youhui: {
			Intent favourableIntent = new Intent();
			favourableIntent.setClass(MeActivity.this, NewFavourableActivity.class);
			startActivity(favourableIntent);
		}
		break;
		case R.id.btn_update: {
			// 软件更新
			checkUpdateAPK();
		}
		break;

		case R.id.btn_bangding: {
			// 关于我们
			Intent aboutIntent = new Intent();
			aboutIntent.setClass(MeActivity.this, AbountIntroActivity.class);
			startActivity(aboutIntent);
		}
		break;

		case R.id.btn_logout: {
			// 帮助
			Intent helpIntent = new Intent();
			helpIntent.setClass(MeActivity.this, HelpIntroActivity.class);
			startActivity(helpIntent);
		}
		break;

		case R.id.me_callseting_new: {
			// 呼叫设置
			Intent callSettingIntent = new Intent();
			callSettingIntent.setClass(MeActivity.this, CallSettingActivity.class);
			startActivity(callSettingIntent);
		}
		break;
	   case R.id.me_recharge:
	     // This row opens ToolBoxActivity rather than a dedicated recharge screen.
	     startActivity(new Intent(this,ToolBoxActivity.class));
         break;
	  case R.id.me_balance_inquiry:
		  Intent balanceIntent = new Intent();
		  balanceIntent.setClass(MeActivity.this, BalanceActivity.class);
		  startActivity(balanceIntent);
		  break;
	  case R.id.me_bindcall:
		  Intent bangDingIntent = new Intent();
		  bangDingIntent.setClass(MeActivity.this, BangDingActivity.class);
		  startActivity(bangDingIntent);
		  break;
	 case R.id.me_Account_Management:
		  Intent accountIntent = new Intent();
		  accountIntent.setClass(MeActivity.this, AccountManagerActivity.class);
		  startActivity(accountIntent);
		  break;
	 case R.id.me_new_info:
		  Intent newInfoIntent = new Intent();
		  newInfoIntent.setClass(MeActivity.this, NewFavourableActivity.class);
		  startActivity(newInfoIntent);
		  break;
	 case R.id.me_recommend:
		  Intent commendIntent = new Intent();
		  commendIntent.setClass(MeActivity.this, CommendActivity.class);
		  startActivity(commendIntent);
		  break;
	 case R.id.me_share:
		 Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
			// Falls back to app_commend_5 when the database gave no share text.
			if (mShareContent != null && mShareContent.length() > 0) {
				shareIntent.putExtra(Intent.EXTRA_TEXT, mShareContent);
			} else {
				shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_commend_5));
			}
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The chooser lets the user pick the target app, titled with this activity's title.
			startActivity(Intent.createChooser(shareIntent, getTitle()));
			break;
	 case R.id.me_callseeting:
		  Intent callSettingIntent = new Intent();
		  callSettingIntent.setClass(MeActivity.this, CallSettingActivity.class);
		  startActivity(callSettingIntent);
		  break;
	 case R.id.me_tariff:
		  Intent tariffIntent = new Intent();
		  tariffIntent.setClass(MeActivity.this, ChargeIntroActivity.class);
		  startActivity(tariffIntent);
		  break;
	 case R.id.me_upgrade:
		  checkUpdateAPK();
		  break;
	 case R.id.me_official_website:
			 // A null or empty website URL makes this row do nothing.
			 if(Common.iOfficeWebUrl!=null&&Common.iOfficeWebUrl.length()>0){
				 if(!Common.iOfficeWebUrl.startsWith("http://") && !Common.iOfficeWebUrl.startsWith("https://")){
				 	Common.iOfficeWebUrl = "http://"+Common.iOfficeWebUrl;
				}
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(Common.iOfficeWebUrl)));
			 }
			   break;
    case R.id.me_about:
		  Intent aboutIntent = new Intent();
		  aboutIntent.setClass(MeActivity.this, AbountIntroActivity.class);
		  startActivity(aboutIntent);
		  break;
    case R.id.me_help:
		  Intent helpIntent = new Intent();
		  helpIntent.setClass(MeActivity.this, HelpIntroActivity.class);
		  startActivity(helpIntent);
		  break;
	}

}

	/**
	 * 从短彩信表中获取分享数据
	 */
	private void getShareMsg() {
		// Opens msg_db at version 1 and takes the string column of the first row of getCursor(10);
		// both branches close the helper, and the cursor when there is one.
		DatabaseHelper _DatabaseHelper = new DatabaseHelper(this, "msg_db",
				null, 1);
		Cursor _Cursor = _DatabaseHelper.getCursor(10);
		if (_Cursor != null && _Cursor.getCount() > 0) {
			_Cursor.moveToFirst();
			mShareContent = _Cursor.getString(_Cursor
					.getColumnIndex("string"));
			_Cursor.close();
			_DatabaseHelper.close();
		} else {
			if (_Cursor != null) {
				_Cursor.close();
			}
			_DatabaseHelper.close();
		}
	}

	
	private void checkUpdateAPK(){
		
		   // show is called with indeterminate true and cancelable false, then setCancelable(true)
		   // lets the back key close the spinner.
		   mProgressDialog = ProgressDialog.show(this, 
				   getString(R.string.app_progress_title), 
				   getString(R.string.app_progress_tip), true, false); 
		   mProgressDialog.setCancelable(true);
		   requestType = 1;
		   String mUrl = Common.updatePath();
		   // The request body carries the app version code, a fixed platform name and the agent id
		   // in the mcid element.
		   String mSendmsg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + "<request>" + "<version>"
				+ Common.iVersionCode + "</version>"
				+ "<platform>" + "Android" + "</platform>" + "<mcid>"
				+ Common.iAgentId + "</mcid>" + "</request>";
		   // The final 1 is the type handed back to postExecute, which selects the update-check
		   // branch.
		   new RequestTask(this, mUrl, mSendmsg, "POST", this,1).execute();
		   Log.i(TAG, "checkUpdateAPK = " +mSendmsg);
	}

	
	
	/**
	 * Every branch is chosen by type alone, so a new request kind needs its own type number here
	 * and at the call that starts it.
	 */
	public void postExecute(String result, int type) {
			if (type == 1) {
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				// An empty or missing reply shows the same update_tip1 toast as a server code of
				// -1.
				if (result == null||result.length()==0) {
					Toast.makeText(MeActivity.this, R.string.app_update_tip1,
							3000).show();
					return;
				}
				String _ResultCode = AnalysisXML.parseResponseXML(result, "code");
				
				// Only code 0 leads to the update prompt; any other code, or no code at all, ends
				// without a message.
				if (_ResultCode != null && _ResultCode.equals("-1")) {
					Toast.makeText(MeActivity.this, R.string.app_update_tip1,
							3000).show();

				} else if (_ResultCode != null && _ResultCode.equals("0")) {
					mAPKUrlPath = AnalysisXML.parseResponseXML(result, "url");
					showUpdateVersionDialog();
				}
			}
			 
			if(type == 2){
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				// Points the package installer at Common.iAPKName in the root of external storage.
				String _FileName = Environment.getExternalStorageDirectory()
						+ "/" + Common.iAPKName;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.fromFile(new File(_FileName)),
						"application/vnd.android.package-archive");
				startActivity(i);
			}
			if(type ==3){
				Log.e("test","blance callback   "+ result);
				if (result == null||result.length()==0) {
					Toast.makeText(MeActivity.this, R.string.dial_queryaccout_fail,
							3000).show();
						return;
				}
				if(result != null&& result.length()!=0){
					Log.i(TAG, "query return = " + result);
					String[] array = Common.split(result, "|");
					// The reply is pipe-separated as status|balance|validity, so "1|12.50|X"
					// stores 12.50 and shows X as the validity; fewer than three fields or a
					// status other than 1 changes nothing.
					if (array.length >= 3 && array[0].equals("1")) {
						Common.iBalance = array[1];
						// Saving right after the assignment keeps the new balance after a restart.
						Common.saveUserInfo(MeActivity.this);
						// For monthly-plan users iBycontent is shown when it is longer than one
						// character; otherwise the raw balance is shown.
						if (Common.iBaoyue == 1) {
							if(Common.iBycontent.length()>1){
								mTvYuE.setText(Common.iBycontent);
							    mTvValidDate.setText("有效期："+array[2]);
							}else{
								mTvYuE.setText(Common.iBalance);
							    mTvValidDate.setText("有效期："+array[2]);
							}

						} else {
							if (Common.iShowMin != 1) {
								mTvYuE.setText(Common.iBalance + "元");
								mTvValidDate.setText("有效期："+array[2]);
							}else{
								// Minutes are balance divided by iRate and truncated: 12.50 at a
								// rate of 0.15 gives 83.33, shown as 83分钟. A balance that is not a
								// number makes Float.valueOf throw NumberFormatException.
								float mfloat = Float.valueOf((Common.iBalance));
								mfloat = mfloat / Common.iRate;
								int mInt = (new Float(mfloat)).intValue();
								mTvYuE.setText((String.valueOf(mInt)) + "分钟");
								mTvValidDate.setText("有效期："+array[2]);
							}

						}
					}
				}
			}
		 }
	private void showUpdateVersionDialog() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.soft_update_tip)
				.setMessage(R.string.soft_update_msg)
				.setPositiveButton(R.string.update_yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// The progress dialog is shown before the download starts so
								// mProgressBar exists when the first progress value arrives.
								showUpdateDialog();
								downloadAPK();
							}
						})
				.setNegativeButton(R.string.update_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
	}
	//下载安装包应用程序
		private void downloadAPK() {
			requestType = 2;
			// With an empty URL no download task is started.
			if (mAPKUrlPath.length() > 0) {
				// Passes this as context, progress listener and result listener; type 2 routes
				// completion to the installer branch of postExecute.
				new DownLoadAPK(this, mAPKUrlPath, this, this,2).execute();
			}
		}

		private void showUpdateDialog() {
			View mView = LayoutInflater.from(this).inflate(R.layout.update_probar, null);
			mProgressBar = (ProgressBar) mView.findViewById(R.id.progressBar1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.updateing).setView(mView);
			mProgressDialog = builder.create();
			mProgressDialog.show();
		}
	@Override
	public void processUpdate(int value){
		// Each value reported by DownLoadAPK is set directly on the bar in the download dialog.
		mProgressBar.setProgress(value);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen, so a balance query is sent each time a phone number
		// is present.
		mTvMobile.setText(Common.iMyPhoneNumber);
		if (Common.iMyPhoneNumber!=null&&!Common.iMyPhoneNumber.equals("")) {
			meTvPhone.setText(Common.iMyPhoneNumber);
			submitQuery();
		}
		if (Common.iBalance!=null&&Common.iBalance.length()>0) {
			// Shows the balance stored before this resume; the type 3 reply updates
			// Common.iBalance and the tv_yu_e view, and this view catches up on the next resume.
			meTvBalance.setText(Common.iBalance);
		}else{
			meTvBalance.setText("");
		}
	}
	private void submitQuery(){
		String mQueryPath = Common.queryBalancePath();
		Map<String,Object> paramsMap = new HashMap<String,Object>();
		paramsMap.put("mobile",Common.iMyPhoneNumber);
		paramsMap.put("account",Common.iAccount);
		paramsMap.put("softid",Common.iAgentId);
		paramsMap.put("platform","android");
		paramsMap.put("multiAgent",Common.iMultiAgent);
		try {
			// The signature is an MD5 over phone number, agent id and a fixed suffix; if MD5 is
			// unavailable the stack trace is printed and the form is sent without the md5 field.
			paramsMap.put("md5",MD5.getMD5(Common.iMyPhoneNumber+Common.iAgentId+"ysw"));
			
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Type 3 routes the reply to the balance branch of postExecute.
		new FormRequestTask(this,mQueryPath,paramsMap,"POST",this,3,"balance").execute(mQueryPath);
		Log.i(TAG, "send = " +paramsMap);
		Log.i(TAG, "send url = "+mQueryPath);
	}


	

}
