/*
 * Holds process-wide state: static contact and call-log lists, the application context and a SIP
 * wrapper. onCreate caches display metrics, writes the screen size, SIM type and MAC address into
 * Common, and creates the Handler and AsyncQueryHandler that startQueryContacts uses, so that
 * method works only after onCreate. startQueryContacts clears contactList after a delay and starts
 * an asynchronous phone query. Its callback builds a KaguPhones per row, with a pinyin sort letter
 * and an optional photo, and appends it to contactList. The static SIP methods forward to a
 * VIVOSip instance that InitSip must set first.
 */
package com.valrotec;

import android.app.Application;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.valrotec.contacts.HanziToPinyin;
import com.valrotec.contacts.KaguPhones;
import com.valrotec.sip.VIVOSip;
import com.valrotec.utils.LogUtil;
import com.vivo.sip.SipAccountModel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VIVOApplication extends Application {

	/**
	 * Set in onCreate to the framework-created application, so getInstance returns that object
	 * once the process has started.
	 */
	private static volatile VIVOApplication instance = null;

	private String TAG = "YaloeApplication";

	public static Context mContext;

	/**
	 * setContactList replaces the reference, and the query callback appends to whatever list is
	 * current when it runs.
	 */
	public static List<KaguPhones> contactList = new ArrayList<KaguPhones>();

	private Handler mHandler = null;

	public static List<KaguPhones> getContactList() {
		return contactList;
	}

	public static void setContactList(List<KaguPhones> contactList) {
		VIVOApplication.contactList = contactList;
		LogUtil.e("mVIVOApplication ContactList size :"
				+ VIVOApplication.contactList.size());
	}

	public static List<CallLogData> callLogData = new ArrayList<CallLogData>();

	public static List<CallLogData> getCallLogData() {
		return callLogData;
	}

	public static void setCallLogData(List<CallLogData> callLogData) {
		VIVOApplication.callLogData = callLogData;
	}

	public static VIVOApplication getInstance() {

		if (instance == null) {
			synchronized (VIVOApplication.class) {
				if (instance == null) {
					instance = new VIVOApplication();
				}
			}
		}

		return instance;

	}

	public static Context getContext() {
		return mContext;
	}

	/**
	 * The runnable runs delay milliseconds later on the Handler made in onCreate. The list is
	 * cleared only then, and stays empty until onQueryComplete refills it in localized sort-key
	 * order.
	 */
	public void startQueryContacts(int delay) {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				contactList.clear();
				String[] projection = { Phone._ID, Phone.DISPLAY_NAME,
						Phone.NUMBER, Phone.SORT_KEY_PRIMARY, Phone.PHOTO_ID,
						Phone.CONTACT_ID };
				// 异步查询电话簿
				asyncQuery.startQuery(0, null, Phone.CONTENT_URI, projection,
						null, null, "sort_key COLLATE LOCALIZED asc");
			}

		}, delay);

	}

	/**
	 * Joins the pinyin of PINYIN tokens and the source text of the other tokens, then lowercases
	 * the result, so a Latin name such as "Bob" becomes "bob". A null input returns null, and no
	 * tokens give "".
	 */
	private String getFirstPinYin(String ini) {
		String result = null;
		if (ini == null) {
			return result;
		}
		ArrayList<HanziToPinyin.Token> mArrayList = HanziToPinyin.getInstance()
				.get(ini);
		StringBuilder mStringBuilder = new StringBuilder();
		if (mArrayList != null && mArrayList.size() > 0) {
			for (HanziToPinyin.Token token : mArrayList) {
				if (HanziToPinyin.Token.PINYIN == token.type) {
					mStringBuilder.append(token.target);
				} else {
					mStringBuilder.append(token.source);
				}
			}
		}

		result = mStringBuilder.toString();
		return result.toLowerCase();
	}

	/*
	 * 异步查询联系人
	 */
	
	private AsyncQueryHandler asyncQuery;

	private class MyAsyncQueryHandler extends AsyncQueryHandler {

		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

			if (cursor != null && cursor.getCount() > 0) {

				ContentResolver mResolver = getContentResolver();

				// Columns are read by index in projection order: 0 id, 1 name, 2 number, 3 sort
				// key, 4 photo id, 5 contact id.
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);

					String str_id, str_name, str_Number, str_sortKey, str_photoId, str_contactId, str_sortLetter, str_area;
					Bitmap str_photo;

					str_id = cursor.getString(0);
					str_name = cursor.getString(1);
					if (str_name == null) {
						str_name = "";
					}
					str_Number = cursor.getString(2);
					// Numbers lose dashes and spaces, and a null number becomes "", matching the
					// adapter's formatting.
					if (str_Number != null) {
						str_Number = str_Number.replace("-", "").replace(" ",
								"");
					}
					if (str_Number == null) {
						str_Number = "";
					}
					str_sortKey = cursor.getString(3);
					if (str_sortKey == null) {
						str_sortKey = "";
					}
					str_area = "";
					str_photoId = cursor.getLong(4) + "";
					str_contactId = cursor.getLong(5) + "";
					str_sortLetter = getFirstPinYin(str_name);
					str_photo = null;
					// A photo is loaded only when the photo id is positive, and its URI is built
					// from the contact id in column 5, not from the photo id.
					if (cursor.getLong(4) > 0) {
						Uri uri = ContentUris.withAppendedId(
								Contacts.CONTENT_URI, cursor.getLong(5));
						InputStream input = Contacts.openContactPhotoInputStream(
								mResolver, uri);
						str_photo = BitmapFactory.decodeStream(input);
						if (input != null) {
							try {
								// A failure to close is ignored because the bitmap has already
								// been decoded.
								input.close();
							} catch (IOException e) {
							}
						}
					}

					KaguPhones kaguPhone = new KaguPhones(str_name, str_id,
							str_Number, str_sortKey, str_sortLetter, str_photo,
							str_area);

					contactList.add(kaguPhone);

				}

				cursor.close();
			} else if (cursor != null) {
				cursor.close();
			}

		}

	}

	public void getMacAddress() {
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// The MAC address comes from the Wi-Fi service's current connection info and is stored in
		// Common.iMac.
		Common.iMac = info.getMacAddress();
	}

	public void systemInfo() {
		// Reads displayMetrics, so it must run after onCreate assigns that field.
		Common.iWidthPixels = displayMetrics.widthPixels;
		Common.iHeightPixels = displayMetrics.heightPixels;
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm != null) {
			Common.iIMSI = tm.getSubscriberId();

			// A null IMSI gives -1; the three listed prefix groups map to 1, 2 and 3, and any
			// other value gives 100.
			if (Common.iIMSI == null) {
				Common.iSIM_TYPE = -1;
			} else {
				// 依照imsi判断卡类拨打选择(移动联通)
				if (Common.iIMSI.startsWith("46000")
						|| Common.iIMSI.startsWith("46002")) {
					Common.iSIM_TYPE = 1;
				} else if (Common.iIMSI.startsWith("46001")) {
					Common.iSIM_TYPE = 2;
				} else if (Common.iIMSI.startsWith("46003")) {
					Common.iSIM_TYPE = 3;
				} else {
					Common.iSIM_TYPE = 100;
				}

			}
		}
	}

	private DisplayMetrics displayMetrics;

	@Override
	public void onCreate() {
		super.onCreate();

		// The metrics are cached before systemInfo runs because systemInfo reads them.
		displayMetrics = getApplicationContext().getResources().getDisplayMetrics();
		systemInfo();
		getMacAddress();
		mHandler = new Handler();
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		instance = this;
		mContext = this;
	}

	private static VIVOSip vivoSip = null;

	public static void InitSip(SipAccountModel mSipAccountModel,
			android.os.Handler mHandler) {

		// InitSip must run before MakeCall, EndCall or DestroySip, since those dereference vivoSip
		// directly.
		vivoSip = VIVOSip.getInstance();
		vivoSip.sipIntroInit(mSipAccountModel, mHandler);
	}

	public static void MakeCall(String num) {
		vivoSip.MakeCall(num);
	}

	public static void DestroySip() {
		vivoSip.DestroySip();
	}

	public static void EndCall() {
		vivoSip.EndCall();
	}
}
