/*
 * Lists every call-log entry for one number and offers call, SMS, add or edit contact, and delete.
 * onCreate takes the number and the "inphone" flag from the launching intent and the name from
 * Common.iCallName. It then scans the system call log for rows whose normalized number matches and
 * shows them, with their count, through an inner adapter. The SMS body comes from a local database
 * or a default invite text. Calls go through CallModeSelect once the user's own number is set.
 * Deleting removes the listed rows from the call log and raises Common.deleteCalllogFlag. The
 * screen reads and writes Common.iCallName and Common.iCallNumber.
 */
package com.valrotec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.db.DatabaseHelper;
import com.valrotec.sip.CallModeSelect;
import com.valrotec.utils.MobileUtil;
import com.garnofen.R;

import java.util.ArrayList;

public class CallLogDetail extends Activity {
	private String TAG = "CallLogDetail";
	private String mNumber;
	private String mName;
	/**
	 * True only when the "inphone" extra is 1; it picks the add or edit behaviour and the
	 * number-type label.
	 */
	private boolean mbInPhone = false;
	private int miTimes = 0;
	/**
	 * Stays empty unless getShareMsg finds a row, in which case the SMS button falls back to no
	 * default and uses it.
	 */
	private String mShareContent = "";	
	
	//控件
	private View mbtnBack;
	private TextView mtvAppCenter;
	private TextView mtvCallLogDetailName;
	private TextView mtvTimes;
	private ListView mListView;
	private LinearLayout mlaySMS;
	private LinearLayout mlayAddOrEdit;
	private TextView mtvDelete;
	private LinearLayout mlayCall;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllogdetail);
		
		// Order matters: initVariable sets mNumber and Common.iCallNumber, getDataArray fills the
		// list and miTimes, and only then can bindData show them.
		initVariable();
		
		getDataArray();
			
		initView();
		
		bindData();
		
		initListener();
		
		getShareMsg();
	}
	
	/**
	 * 从数据库中查询分享信息
	 */
	private void getShareMsg() {		
		// Opens "msg_db" at version 1 and reads the "string" column of the first row from
		// getCursor(10) as the share text; the cursor and the helper are closed on both branches.
		DatabaseHelper dbHelper = new DatabaseHelper(this, "msg_db", null, 1);
		Cursor cursor;
		cursor = dbHelper.getCursor(10);
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			mShareContent = cursor.getString(cursor.getColumnIndex("string"));
			cursor.close();
			dbHelper.close();
		} else {
			cursor.close();
			dbHelper.close();			
		}
		
	}
	
	/**
	 * 初始化数据并绑定数到listview上
	 */
	private void bindData() {
		// The adapter shares mCallLogDetailList by reference, so it must already be filled by
		// getDataArray.
		CallLogDetailAdapter adapter = new CallLogDetailAdapter(mCallLogDetailList);
		mListView.setAdapter(adapter);
		mtvTimes.setText(""+miTimes);
	}
	
	
	private void initVariable() {
		mName = Common.iCallName;
		Intent intent = getIntent();
		mNumber = intent.getStringExtra("number");
		// Normalizes the number, then prefixes Common.iZone to 7- or 8-digit results; for example,
		// zone "010" with "12345678" gives "01012345678". initView displays this value, while
		// submitCall sets Common.iCallNumber again from mNumber without the zone step.
		Common.iCallNumber = MobileUtil.analysePhoneNumber(mNumber).replaceAll("-", "").replace(" ", "");
		if ((Common.iCallNumber.length() == 7 || Common.iCallNumber.length() == 8) && Common.iZone.length() != 0) {
			Common.iCallNumber = Common.iZone + Common.iCallNumber;
		}
		if (intent.getIntExtra("inphone", 0) == 1) {
			mbInPhone = true;
		}	
	}
	
	private void initView() {
		mbtnBack = findViewById(R.id.title_btn1);
		mtvAppCenter = (TextView)findViewById(R.id.app_title_center);
		mtvCallLogDetailName = (TextView)findViewById(R.id.callogdetail_name);
		mtvTimes = (TextView)findViewById(R.id.callogdetail_times);
		mListView = (ListView)findViewById(R.id.calllogdetail_list);
		mListView.setDividerHeight(0);
		mlaySMS = (LinearLayout)findViewById(R.id.calllogdetail_sms_button);
		mlayAddOrEdit = (LinearLayout)findViewById(R.id.calllogdetail_edit_add);
		mtvDelete = (TextView)findViewById(R.id.calllogdetail_button_del);
		mlayCall = (LinearLayout)findViewById(R.id.calllogdetail_num_layout);
		
		// Only the not-in-contacts case changes the button label, to the add text; otherwise the
		// layout's own text stays.
		if (!mbInPhone) {
			TextView textView = (TextView)findViewById(R.id.calllogdetail_edit_add_text);
			textView.setText(R.string.calllog_detail_add);
		}
		
		mtvAppCenter.setText(R.string.calllog_detail_title);
		mtvCallLogDetailName.setText(mName);   
		// 增加主动呼叫
		View view = LayoutInflater.from(this).inflate(R.layout.calllog_detail_number_view, null); 
		if (!mbInPhone) {
			((TextView)view.findViewById(R.id.contact_detail_number_type)).setText(getString(R.string.phone_type_other));
			((TextView)view.findViewById(R.id.contact_detail_number_no)).setText(Common.iCallNumber);
		} else {
			((TextView)view.findViewById(R.id.contact_detail_number_type)).setText(getString(R.string.phone_type_mobile));
			((TextView)view.findViewById(R.id.contact_detail_number_no)).setText(Common.iCallNumber);
		}

		LinearLayout layout = (LinearLayout)view.findViewById(R.id.calllog_detail_num_call_layout);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitCall();				
			}
			
		});			
		mlayCall.addView(view);      

	}
	
	private void initListener() {
		// Every view gets its own instance of the same listener, which dispatches on the clicked
		// view's id.
		mlayCall.setOnClickListener(new OnCallLogDetailClickListener());
		mbtnBack.setOnClickListener(new OnCallLogDetailClickListener());
		mlayAddOrEdit.setOnClickListener(new OnCallLogDetailClickListener());
		mtvDelete.setOnClickListener(new OnCallLogDetailClickListener());
		mlaySMS.setOnClickListener(new OnCallLogDetailClickListener());
	}
	
	private class OnCallLogDetailClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_btn1:
				finish();
				break;
			case R.id.calllogdetail_num_layout:  
				submitCall();
				break;
			case R.id.calllogdetail_sms_button:
				// Addressed to mNumber as received in the intent, not the normalized number; the
				// body is the stored share text or the default invite text.
				Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + mNumber));
				if (mShareContent != null && mShareContent.length() > 0) {
					smsIntent.putExtra("sms_body", mShareContent);
				} else {
					smsIntent.putExtra("sms_body", getString(R.string.invite_sms_conent));
				}
				startActivity(smsIntent);
				break;
			case R.id.calllogdetail_edit_add:
				if (!mbInPhone) {  // 未保存在通讯录
					// Opens the contacts insert screen with the number pre-filled through the
					// "phone" extra.
					Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
					intent.putExtra("phone", mNumber);
					startActivity(intent);
				} else {
					// Finds the contact whose display name exactly equals mName and edits the
					// first match through its lookup URI; if no contact has that name, nothing
					// opens.
					String lookupKey = "";
					ContentResolver resolver = getContentResolver(); 
					Uri uri = ContactsContract.Contacts.CONTENT_URI;
					String []projection = null;
					String selection = ContactsContract.Contacts.DISPLAY_NAME + "=?";
					String []selectionArgs = new String[]{mName};
					String sortOrder = null;
			        Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
			        if (cursor.moveToFirst()) {
			        	lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
			        	long contactID = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
			        	Uri contactLookupUri = ContactsContract.Contacts.getLookupUri(contactID, lookupKey);
			        	Intent intent = new Intent(Intent.ACTION_EDIT, contactLookupUri);
			        	intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			        	intent.putExtra("addToDefaultDirectory", "");
			        	startActivity(intent);
			        }
			        cursor.close();
				}
				break;
			case R.id.calllogdetail_button_del:
				View dialogTitleView = LayoutInflater.from(CallLogDetail.this).inflate(R.layout.dialog_title, null);
				new AlertDialog.Builder(CallLogDetail.this).setCustomTitle(dialogTitleView).setMessage(R.string.dialog_del_calllog)
					.setNegativeButton(R.string.app_cancel, null)
					.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ContentResolver resolver = getContentResolver();
							Uri uri = CallLog.Calls.CONTENT_URI;
							String selection = CallLog.Calls.NUMBER + "=?";
							// Removes the rows listed here, in each form the number was logged in.
							// Common.deleteCalllogFlag is set and the screen closed only when at
							// least one row was deleted.
							int ret = 0;
							for (CallLogData callLogData : mCallLogDetailList) {
								// Each call deletes every row matching that exact number text, so
								// when several listed rows share a number, the later calls return
								// 0. ret therefore counts rows removed, not list items.
								ret += resolver.delete(uri, selection, new String[] {callLogData.number});
							}
							if (ret > 0) {
								Common.deleteCalllogFlag = true;
								finish();
							} else {
								Toast.makeText(CallLogDetail.this, R.string.calllog_detail_has_del_fail, 3000).show();
							}
						}
					}).show();			
				break;
			}			
		}
	}
	/**
	 * Filled by getDataArray, shown by the adapter, and used by the delete handler to know which
	 * numbers to remove.
	 */
	private ArrayList<CallLogData> mCallLogDetailList = new ArrayList<CallLogData>();
	private void getDataArray() {  
		ContentResolver resolver = getContentResolver();
		Uri uri = CallLog.Calls.CONTENT_URI;
		// Rows whose number is this one in any form (+86, dialling prefix, dashes), as the list merged
		// them, in the provider's default order.
		String[] projection = {CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE, CallLog.Calls.DURATION};
		String selection = null;
		String []selectionArgs = null;
		// The whole call log is queried and filtered in Java; startManagingCursor ties the cursor
		// to the activity's lifecycle, which is why it is not closed here.
		String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
		Cursor cursor = resolver.query(uri, projection, selection, selectionArgs, sortOrder);
		startManagingCursor(cursor);
		while (cursor.moveToNext()) {
			CallLogData callLogData = new CallLogData();
			callLogData.number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
			// Keeps a row only if its normalized number equals mNumber exactly as received.
			if (!MobileUtil.analysePhoneNumber(callLogData.number).replace("-", "").replace(" ", "").equals(mNumber)) {
				continue;
			}
			callLogData.name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
			callLogData.date = cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE));
			callLogData.type = cursor.getString(cursor.getColumnIndex(CallLog.Calls.TYPE));
			// DURATION is in seconds; the list shows it with the seconds suffix.
			callLogData.duration = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));
			// The raw value "-2" is replaced with the number_private string, the same string the
			// list adapter checks before opening a detail screen.
			if (callLogData.number.equals("-2")) {
				callLogData.number = getString(R.string.number_private);
			}
			// Falls back to the number, so every listed row has a non-empty name.
			if (callLogData.name == null || callLogData.name.equals("")) {
				callLogData.name = callLogData.number;
			}
			mCallLogDetailList.add(callLogData);			
		}
		// This count is what bindData shows as the number of calls.
		miTimes = mCallLogDetailList.size();
	}	
	
	/**
	 * Does nothing but show the bind tip until Common.iMyPhoneNumber is set; otherwise it writes
	 * the caller into Common and hands the call to CallModeSelect.
	 */
	public void submitCall() {
		if (Common.iMyPhoneNumber.length() == 0) {
			Toast.makeText(CallLogDetail.this, R.string.app_tip_bangding, 3000).show();
		} else {
			Common.iCallName = mName;
			Common.iCallNumber = MobileUtil.analysePhoneNumber(mNumber).replaceAll("-", "").replace(" ", "");	
			CallModeSelect.instance().placeCall(this, Common.iCallName, Common.iCallNumber);		
		}	
	}
	
	/**
	 * Caches a detail row's views so that recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public ImageView typeView;
		public TextView dateView;
		public TextView durationView;
	}
	
	private class CallLogDetailAdapter extends BaseAdapter {
		
		private ArrayList<CallLogData> mList;
		public CallLogDetailAdapter(ArrayList<CallLogData> pList) {
			mList = pList;
		}
		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mList == null ? null : mList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CallLogData callLogData = mList.get(position);
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(CallLogDetail.this).inflate(R.layout.calllogdetail_item, null);
				viewHolder.typeView = (ImageView)convertView.findViewById(R.id.calllog_detail_from);
				viewHolder.dateView = (TextView)convertView.findViewById(R.id.calllogdetail_item_date);
				viewHolder.durationView = (TextView)convertView.findViewById(R.id.calllogdetail_item_duration);
				convertView.setTag(viewHolder);
			} else {			
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			// The DATE column is epoch milliseconds, shown relative to now at minute resolution.
			Long longDate = Long.parseLong(callLogData.date);
			viewHolder.dateView.setText( DateUtils.getRelativeTimeSpanString(longDate,System.currentTimeMillis(),DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
			// A zero duration shows the calllog_call_wjt text; otherwise, for example, 42 is shown
			// as "42" followed by the seconds suffix.
			if (callLogData.duration != 0) {
				viewHolder.durationView.setText(String.valueOf(callLogData.duration) + getString(R.string.calllogdetail_sec));
			} else {
				viewHolder.durationView.setText(R.string.calllog_call_wjt);
			}
			// A null or empty type leaves a recycled row's previous icon in place.
			if(callLogData.type != null && !callLogData.type.equals("") ) {
				// Missed calls share the incoming icon; every other type shows the outgoing
				// icon.
				if (Integer.parseInt(callLogData.type) == CallLog.Calls.INCOMING_TYPE || Integer.parseInt(callLogData.type) == CallLog.Calls.MISSED_TYPE) {
					viewHolder.typeView.setImageResource(R.drawable.listitem_history_callin);
				} else {
					viewHolder.typeView.setImageResource(R.drawable.listitem_history_callout);
				}
			}			
			return convertView;
		}
		
	}
}
