/*
 * Sends an outgoing call either to direct SIP dialing or to callback dialing. placeCall stores the
 * context, number and name in the shared instance. netSelect then reads Common.Call_Model: auto
 * mode picks SIP only on Wi-Fi with a successful SIP registration, select mode shows a
 * CustomDialog, and the two fixed modes go straight to one path. Both paths read the stored
 * fields, so an open dialog starts the call for the number of the latest placeCall.
 */
package com.valrotec.sip;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.CallWaitActivity;
import com.valrotec.Common;
import com.valrotec.utils.NetWorkUtil;
import com.garnofen.R;
import com.vivo.sip.VIVOSipCallActivity;

/**
 * 拨打电话时选择呼叫模式
 */
public class CallModeSelect {

	/**
	 * Created lazily by instance(), so every caller shares the same stored context, number and
	 * name.
	 */
	private static CallModeSelect mInstance;
	
	private static final int USE_SIP = 100;// 直拨
	private static final int USE_CALLBACK = 200;// 回拨
	
	/**
	 * Expected values of Common.Call_Model; any other value matches no case in netSelect, so
	 * nothing is dialed and no dialog appears.
	 */
	private static final int AUTO = 0; //自动模式
	private static final int SELECT = 1;// 选择模式
	private static final int ONLY_CALLBACK = 2; //仅回拨
	private static final int ONLY_SIP = 3; //仅直拨
	
	private Context mContext;
	private String mCallNum = null;
	private String mCallName = null;

	/**
	 * 获取本类实例
	 */
	public static final synchronized CallModeSelect instance() {
		// The method is synchronized on the class, so two first calls racing here still create
		// only one instance.
		if (mInstance == null) {
			mInstance = new CallModeSelect();
			return mInstance;
		} else {
			return mInstance;
		}
	}

	/**
	 * Places the call in the mode that Common.Call_Model picks, or asks which way to call; callers
	 * run it on instance(). With no bound own number (empty Common.iMyPhoneNumber) it only shows a
	 * tip and places no call.
	 */
	public void placeCall(Context context, String callname,String callnum) {
		mContext = context;
		mCallNum = callnum;
		mCallName = callname;
		
		if(Common.iMyPhoneNumber.length() == 0){
			 Toast.makeText(context,R.string.app_tip_bangding,3000).show();
		}else{
			netSelect();
		}
	}
	
	
	/**
	 * 网络选择
	 */
	private void netSelect() {
		switch(Common.Call_Model){
		case AUTO:
			int selectNet =  autoSelectNet();
			if(selectNet == USE_SIP){
				useSip();
			}else{
				useCallback();
			}
			break;
		case SELECT:
			showCustomDialog(mCallNum, mCallName);
			break;
		case ONLY_CALLBACK:
			useCallback();
			break;
		case ONLY_SIP:
			// SIP-only still needs a successful registration; without it the choice dialog is
			// shown, so callback stays reachable.
			if(SipConfig.g_RegisterSuc){
				useSip();
			}else{
				showCustomDialog(mCallNum, mCallName);
			}
			break;
		}
	}

	/**
	 * 自动判断网络
	 * @return USE_SIP 或 USE_CALLBACK
	 */
	private int autoSelectNet() {
		if (NetWorkUtil.isWifiConnected(mContext) && SipConfig.g_RegisterSuc) {
			// WIFI且SIP已注册时直拨
			return USE_SIP;
		} else {
			// 其他情况回拨
			return USE_CALLBACK;
		}
	}

	private void showCustomDialog(final String callnum, final String callname) {
		// clickCallBack maps the tapped view id to a path, and widgetCallBack greys the SIP option
		// when registration has not succeeded; the grey option keeps its click listener.
		CustomDialog customDialog = new CustomDialog(mContext) {
			@Override
			public void clickCallBack(int id) {
				switch (id) {
				case R.id.cus_dialog_sip:
					useSip();
					break;
				case R.id.cus_dialog_callback:
					useCallback();
					break;
				default:
					dismiss();
					break;
				}
				// Runs after every branch, so the dialog closes once a path is started or the
				// dismiss view is tapped.
				dismiss();
			}

			@Override
			public void widgetCallBack(TextView tvSip, TextView tvCallBack) {
				if (!SipConfig.g_RegisterSuc) {
					tvSip.setBackgroundResource(R.color.gray);
				}
			}
		};
		customDialog.show();
	}

	private void useCallback() {
		CallWaitActivity.actionStart(mContext, mCallNum, mCallName);
	}

	private void useSip() {
		VIVOSipCallActivity.actionStart(mContext, mCallNum,
				mCallName);
	}
	
}
