/*
 * Shows the device call log as a list merged by number, with a call count for each number, and
 * runs the call screen's calls, balance query and network label. onCreate loads user info and the
 * call log and builds the views. It then creates a Handler before starting a 500 ms Timer whose
 * task reports connection state through that Handler. onPause cancels the timer and onResume
 * builds a new one. The balance is fetched by posting an XML body through RequestTask, and the
 * reply arrives in postExecute. Calls are started by storing the number and name in Common and
 * opening CallWaitActivity.
 */
package com.valrotec;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.http.RequestTask;
import com.valrotec.http.RequestTaskInterface;
import com.valrotec.setting.AnalysisXML;
import com.valrotec.utils.MobileUtil;
import com.garnofen.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LatestActivity extends ListActivity implements
		VIVOActivity.KeyInterface, View.OnClickListener, RequestTaskInterface {
	/**
	 * Set in onCreate, so getInstance returns null until the first instance is created and
	 * afterwards returns the most recently created one.
	 */
	public static LatestActivity INSTANCE = null;
	/**
	 * getPhoneContacts reads these columns by position: index 1 is the display name and index 2
	 * the number.
	 */
	private static final String[] PHONES_PROJECTION = new String[] { Phone._ID,
			Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY,
			Photo.PHOTO_ID, Phone.CONTACT_ID };

	public static LatestActivity getInstance() {
		return INSTANCE;
	}

	private static final String TAG = "LatestActivity";
	/**
	 * The delete-one item uses Menu.FIRST and delete-all uses the next id, so the two never clash
	 * in onContextItemSelected.
	 */
	public static final int MENU_ITEM_DELETE_ALL = Menu.FIRST + 1;
	public static final int MENU_ITEM_DELETE_CALL = Menu.FIRST;

	CallLogAdapter mCallLogAdapter = null;
	/**
	 * Holds one entry per normalised number, filled by setListItemAdapter and backing the list
	 * adapter.
	 */
	ArrayList<CallLogData> mCallLogList = new ArrayList<CallLogData>();
	/**
	 * Filled by getPhoneContacts and searched by the keypad call button to find a name for a typed
	 * number.
	 */
	ArrayList<CallLogData> mContactList = new ArrayList<CallLogData>();
	private int itemType = 0;// 0:CallLog; 1:Contact;

	private Timer mTimer = null;
	private Handler mHandler;
	TextView mLeftTextView;
	TextView mCenterTextView;
	Button mLeftButton;
	TextView mRightButton;
	ImageView mRightImage;
	EditText numberTextView = null;
	LinearLayout btn_ly;

	ArrayList<CallLogData> searchList = new ArrayList<CallLogData>();
	private int mTimeFlag = 0; // 0:running; 1:stopped in onPause
	private TimerTask mTimerTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.latest);
		// Must run before initView, because initView builds the balance label from
		// Common.iBalance.
		Common.getUserInfo(this);
		INSTANCE = this;
		setListItemAdapter("", null);
		initView();

		// Created before startTimer because the timer task runs at once on the Timer thread and
		// posts to mHandler. This Handler then updates the left button on the UI thread.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					mLeftButton.setText(R.string.network_no_connect);
					break;
				case 2:
					mLeftButton.setText(R.string.network_connecting);
					break;
				case 3:
					mLeftButton.setText(R.string.network_connected);
					break;
				}
			}
		};
		startTimer();
		// Queries the balance on start only when a phone number is bound and isConnNetWork reports
		// 3, the state the timer task treats as connected.
		if (Common.iMyPhoneNumber.length() > 0
				&& Common.isConnNetWork(this) == 3) {
			submitQuery();
		}
	}

	/**
	 * A cancelled Timer or TimerTask cannot be scheduled again, which is why stopTimer nulls both
	 * and this method creates fresh ones.
	 */
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}

		if (mTimerTask == null) {
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					// Not connected
					if (Common.isConnNetWork(LatestActivity.this) == 1) {
						mHandler.sendEmptyMessage(1);
					}

					// Connecting
					if (Common.isConnNetWork(LatestActivity.this) == 2) {
						mHandler.sendEmptyMessage(2);
					}

					// Connected
					if (Common.isConnNetWork(LatestActivity.this) == 3) {
						mHandler.sendEmptyMessage(3);
					}
					// Is Request DaHao
					if (Common.iIsRequestDaHao) {
						mHandler.sendEmptyMessage(4);
						// The flag is cleared after one message, so each request raised through
						// Common.iIsRequestDaHao is reported only once.
						Common.iIsRequestDaHao = false;
					}
				}
			};
		}
		// Fires immediately, then every 500 ms until stopTimer cancels it.
		if (mTimer != null && mTimerTask != null)
			mTimer.schedule(mTimerTask, 0, 500);
	}

	/**
	 * Cancels and drops both objects, so the next startTimer builds new ones instead of
	 * rescheduling a cancelled task.
	 */
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
	}

	public void initView() {
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(getListView());
		mLeftTextView = (TextView) findViewById(R.id.index_left_tx);
		mLeftTextView.setVisibility(View.GONE);
		mCenterTextView = (TextView) findViewById(R.id.index_center_tx);
		mCenterTextView.setVisibility(View.VISIBLE);
		btn_ly = (LinearLayout) findViewById(R.id.index_btn_ly);
		btn_ly.setVisibility(View.VISIBLE);
		btn_ly.setOnClickListener(this);
		mCenterTextView.setText(R.string.bar_zjth);
		// The balance is shown as the value stored in Common followed by a unit string. onResume
		// and postExecute rebuild it the same way.
		String money = Common.iBalance + getString(R.string.balance_20);
		mRightButton = (TextView) findViewById(R.id.index_btn_tx);
		mRightButton.setText(money);
		mRightImage = (ImageView) findViewById(R.id.index_btn_img);
		mRightImage.setBackgroundResource(R.drawable.more_balance_inquiry);
		mLeftButton = (Button) findViewById(R.id.index_left_img);
		mLeftButton.setVisibility(View.VISIBLE);
	}

	private void getPhoneContacts() {
		// Clear the list.
		mContactList.clear();
		// Get the ContentResolver.
		ContentResolver resolver = this.getContentResolver();

		// Get the cursor.
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);

		// Ties the cursor to the activity lifecycle, so the activity deactivates and closes it.
		startManagingCursor(phoneCursor);

		// Move the cursor.
		while (phoneCursor.moveToNext()) {
			// Get the phone number.
			CallLogData data = new CallLogData();
			String phoneNumber = phoneCursor.getString(2);
			// Dashes and spaces are removed so numbers compare equal however the contact stored
			// them, for example "138-0000 0000" becomes "13800000000".
			data.number = phoneNumber.replaceAll("-", "").replace(" ", "");
			// Get the contact name.
			data.name = phoneCursor.getString(1);
			// Contacts have no call date or call type, so these are left empty.
			data.date = "";
			data.type = null;
			mContactList.add(data);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, MENU_ITEM_DELETE_CALL, 0,
				getString(R.string.callLog_delete_entry));
		menu.add(0, MENU_ITEM_DELETE_ALL, 0,
				getString(R.string.callLog_delete_all));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			// This throws ClassCastException if the menu info is not list-item info. The catch
			// below then makes the method return false.
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			CallLogData data = (CallLogData) getListAdapter().getItem(
					menuInfo.position);
			if (data != null) {
				switch (item.getItemId()) {
				case MENU_ITEM_DELETE_CALL:
					String number = data.number;
					if (null != number && number.length() > 0) {
						// The number passed is the normalised, merged one, so the deletion applies
						// to the number the row shows rather than to a single call.
						if (PhoneUtilsFunction.deleteCallLogByNumber(this,
								number)) {
							Toast.makeText(
									getApplicationContext(),
									getString(R.string.callLog_delete_success),
									3000).show();
							// Reloads with no filter and the default sort, so the removed row and
							// its count disappear.
							setListItemAdapter("", null);
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.callLog_delete_fail),
									3000).show();
						}
					}
					break;
				case MENU_ITEM_DELETE_ALL:
					// Only a tap on the positive button runs clearCallLog. The method returns true
					// as soon as the dialog is shown.
					new AlertDialog.Builder(this)
							.setTitle(R.string.callLog_delDialog_title)
							.setMessage(R.string.callLog_delDialog_message)
							.setPositiveButton(
									R.string.callLog_delDialog_yes,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											clearCallLog();
										}
									}).setNegativeButton(
									R.string.callLog_delDialog_no, null).show();
					return true;
				default:
					break;
				}
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		// The single-delete path also ends here, so it returns false after breaking out of the
		// switch.
		return false;
	}

	/**
	 * Click the list item.
	 * 
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position,
			long id) {

		super.onListItemClick(listView, view, position, id);
		// The row object is the merged CallLogData from the adapter, not a raw call-log row.
		CallLogData callLogData = (CallLogData) listView.getAdapter().getItem(
				position);

		String number = callLogData.number;
		// Common.iCallName is set before opening the detail screen so that screen can read the
		// chosen name.
		Common.iCallName = callLogData.name;
		// In call-log mode the stored In_Phone value goes to the detail screen. Any other mode
		// always sends 1.
		if (itemType == 0) {
			if (null != number) {
				switchDetailActivity(number, callLogData.In_Phone);
			}
		} else if (null != number) {
			switchDetailActivity(number, 1);
		}
	}

	/**
	 * pCondition is passed as the query selection, and a non-null pQuery replaces the sort order
	 * instead of adding a filter. Passing "" and null lists every call with
	 * CallLog.Calls.DEFAULT_SORT_ORDER, newest first.
	 */
	public void setListItemAdapter(String pCondition, String pQuery) {
		String sortOrder = CallLog.Calls.DEFAULT_SORT_ORDER;
		if (pQuery != null) {
			sortOrder = pQuery;
		}
		mCallLogList.clear();
		ContentResolver resolver = this.getContentResolver();
		Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, new String[] {
				CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME, CallLog.Calls.TYPE }, pCondition, null, sortOrder);
		startManagingCursor(c);
		for (int i = 0; i < c.getCount(); i++) {
			c.moveToPosition(i);
			CallLogData data = new CallLogData();
			String number = c.getString(1).replace("-", "").replace(" ", "");
			// Numbers shorter than three characters after removing dashes and spaces are skipped
			// entirely.
			if (number.length() >= 3) {
				// +86 and dialling prefixes stripped, so the same number merges in every form
				number = MobileUtil.analysePhoneNumber(number);
				data.number = number;
				data.name = c.getString(2);
				data.date = c.getString(0);
				data.type = c.getString(3);
				if (data.name == null || data.name.equals("")) {
					// A call with no cached name gets In_Phone 0. Otherwise the field keeps the
					// value CallLogData gives it by default.
					data.In_Phone = 0;
				} 
				
				// a number not yet in the list (or the first one) is added, a repeat is counted
				int flag = 1;
				// Example: with the list holding [A, B], number C moves flag 1→2→3 and is added.
				// Number B moves flag to 2 and then to 0, so B.times goes up and nothing is added.
				// With the newest-first order, the first row seen for a number supplies its date
				// and name.
				for (int j = 0; j < mCallLogList.size(); j++) {
					if (mCallLogList.get(j).number.equals(number)) {
						mCallLogList.get(j).times = mCallLogList.get(j).times + 1;
						flag = 0;
						break;
					} else {
						flag++;
					}
				}
				if (flag != 0) {
					mCallLogList.add(data);
				}
				
			}
		}
		// A new adapter is built on every reload, so callers only need to call this method to
		// refresh the list.
		mCallLogAdapter = new CallLogAdapter(mCallLogList, this);
		setListAdapter(mCallLogAdapter);
	}

	private void clearCallLog() {
		// The list is reloaded only when clearing succeeds. On failure the old rows stay on
		// screen.
		if (PhoneUtilsFunction.clearCallLog(this)) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.callLog_delete_success), 3000)
					.show();
			setListItemAdapter("", null);		
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.callLog_delete_fail), 3000)
					.show();
		}
	}

	/**
	 * Submit call request.
	 */
	public void submitCall() {
		// No call can start without a bound phone number. CallWaitActivity reads the number to
		// dial from Common.iCallNumber, set by the caller.
		if (Common.iMyPhoneNumber.length() == 0) {
			Toast.makeText(this, R.string.app_tip_bangding, 3000).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, CallWaitActivity.class);
			startActivity(intent);
		}
	}

	private void keyPressed(int keyCode) {
		// A synthetic key-down is sent to the number field, so the field itself handles the digit
		// or the delete.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		numberTextView.onKeyDown(keyCode, event);
		// Every press, whether a digit or delete, drops the last character of Common.iCallNumber
		// if it has one, for example "1234" becomes "123".
		int len = Common.iCallNumber.length();
		if (len > 0) {
			Common.iCallNumber = Common.iCallNumber.substring(0, len - 1);
		}
	}

	/**
	 * Http response.
	 */
	@Override
	public void postExecute(String result, int requType) {
		// A null or empty reply is ignored, so the balance keeps its previous value.
		if (result == null || result.length() == 0) {
			return;
		}
		String code = AnalysisXML.parseResponseXML(result, "code");
		// Only code "0" updates the stored balance and the label. Any other code leaves both
		// unchanged.
		if (code.equals("0")) {
			Common.iBalance = AnalysisXML.parseResponseXML(result, "balance");
			String money = Common.iBalance + getString(R.string.balance_20);
			mRightButton.setText(money);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.index_btn_ly:
			// The header balance area sends a fresh balance query, whose reply comes back through
			// postExecute.
			submitQuery();
			break;
		case R.id.latest_sd_del:
			keyPressed(KeyEvent.KEYCODE_DEL);
			break;
		case R.id.popup_key_btn1:
			keyPressed(KeyEvent.KEYCODE_1);
			break;
		case R.id.popup_key_btn2:
			keyPressed(KeyEvent.KEYCODE_2);
			break;
		case R.id.popup_key_btn3:
			keyPressed(KeyEvent.KEYCODE_3);
			break;
		case R.id.popup_key_btn4:
			keyPressed(KeyEvent.KEYCODE_4);
			break;
		case R.id.popup_key_btn5:
			keyPressed(KeyEvent.KEYCODE_5);
			break;
		case R.id.popup_key_btn6:
			keyPressed(KeyEvent.KEYCODE_6);
			break;
		case R.id.popup_key_btn7:
			keyPressed(KeyEvent.KEYCODE_7);
			break;
		case R.id.popup_key_btn8:
			keyPressed(KeyEvent.KEYCODE_8);
			break;
		case R.id.popup_key_btn9:
			keyPressed(KeyEvent.KEYCODE_9);
			break;
		case R.id.popup_key_btn_star:
			keyPressed(KeyEvent.KEYCODE_STAR);
			break;
		case R.id.popup_key_btn0:
			keyPressed(KeyEvent.KEYCODE_0);
			break;
		case R.id.popup_key_btn_hash:
			keyPressed(KeyEvent.KEYCODE_POUND);
			break;
		case R.id.popup_key_btn_add:
			// An empty field opens nothing. Otherwise the system insert-contact screen opens with
			// the typed number under the "phone" extra.
			if (numberTextView.getText() != null
					&& !numberTextView.getText().toString().equals("")) {
				String insertNumber = numberTextView.getText().toString();
				Intent intent = new Intent(Intent.ACTION_INSERT,
						ContactsContract.Contacts.CONTENT_URI);
				intent.putExtra("phone", insertNumber);
				startActivity(intent);
			}
			break;
		case R.id.popup_key_btn_call:

			if (numberTextView.getText() == null
					|| numberTextView.getText().toString().equals("")) {
				Toast.makeText(this, R.string.app_msg_phone_number_1,
						3000).show();
			} else {
				String number = numberTextView.getText().toString();
				if (number != null) {
					Common.iCallNumber = number;
					// The first contact whose normalised number equals the typed text supplies
					// Common.iCallName. With no match, iCallName keeps whatever value it held
					// before.
					for (int i = 0; i < mContactList.size(); i++) {
						CallLogData data = mContactList.get(i);
						String listNumber = MobileUtil
								.analysePhoneNumber(data.number)
								.replace("-", "").replace(" ", "");
						if (number.equals(listNumber)) {
							Common.iCallName = data.name;
							break;
						}
					}
				}
				submitCall();
				// The field is cleared after submitCall, including when submitCall only shows the
				// bind-number tip.
				numberTextView.setText("");
			}

			break;
		}
	}

	public void insertContact() {
		if (numberTextView.getText() != null
				&& !numberTextView.getText().toString().equals("")) {
			String insertNumber = numberTextView.getText().toString();
			Intent intent = new Intent(Intent.ACTION_INSERT,
					ContactsContract.Contacts.CONTENT_URI);
			intent.putExtra("phone", insertNumber);
			startActivity(intent);
		}
	}

	public void submitTypedNumberCall() {
		if (numberTextView.getText() == null
				|| numberTextView.getText().toString().equals("")) {
			Toast.makeText(this, R.string.app_msg_phone_number_1, 3000)
					.show();
		} else {
			// Unlike the keypad call button, this path always clears the name, so the call
			// proceeds without a contact name.
			Common.iCallName = "";
			String number = numberTextView.getText().toString();
			if (number != null) {
				Common.iCallNumber = number;
			}
			submitCall();
			numberTextView.setText("");
		}
	}

	private void switchDetailActivity(String pNumber, int pInPhone) {
		// A number equal to the private-number string shows a tip instead of opening details.
		if (pNumber.equals(getString(R.string.number_private))) {
			Toast.makeText(getApplicationContext(), getString(R.string.app_net_tip1), Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(this, CallLogDetail.class);
			// CallLogDetail receives the number and In_Phone value under the "number" and
			// "inphone" extras.
			intent.putExtra("number", pNumber);
			intent.putExtra("inphone", pInPhone);
			startActivity(intent);

		}
	}

	private void submitQuery() {
		String url = Common.queryBalancePath();
		// The XML is built by plain concatenation of Common.iAccount and Common.iMyPhoneNumber,
		// with no escaping of either value.
		String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><account>"
				+ Common.iAccount
				+ "</account><msisdn>"
				+ Common.iMyPhoneNumber
				+ "</msisdn></request>";
		// Request type 0 is the only type sent here, and postExecute ignores the type it receives
		// back.
		RequestTask task = new RequestTask(this,  url,  body,  "POST", this, 0);
		task.execute(new String[] {url });
	}

	private boolean mDaHaoFlag = false;
	private ArrayList<String> mCallLogToDaHao = new ArrayList<String>();

	@Override
	protected void onResume() {
		super.onResume();
		mDaHaoFlag = true;
		// Restarts the timer only after onPause has stopped it, so the first onResume after
		// onCreate does not schedule a second task.
		if (mTimeFlag > 0) {
			startTimer();
			mTimeFlag = 0;
		}
		String money = Common.iBalance + getString(R.string.balance_20);
		// Refreshes the label from Common in case the balance changed while another screen was in
		// front.
		mRightButton.setText(money);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the call log so calls made while the activity was stopped appear when it
		// returns.
		setListItemAdapter("", null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The timer is stopped whenever the activity leaves the foreground, so no status polling
		// runs in the background.
		stopTimer();
		mTimeFlag = 1;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers the case where the activity is destroyed without stopTimer having run, so the
		// Timer thread ends.
		stopTimer();
	}

	@Override
	public void popup() {

	}

}
