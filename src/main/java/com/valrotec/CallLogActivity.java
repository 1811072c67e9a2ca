/*
 * Lists call-log entries held in VIVOApplication.callLogData and places a call for a tapped entry.
 * The shared list is copied into mCallLogList and handed to CallLogAdapter on every onResume and
 * whenever a "fresh_contact_ui" broadcast arrives. The receiver is registered in onCreate and
 * unregistered in onDestroy. A tap stores the entry's name and number in Common and passes them to
 * CallModeSelect.placeCall.
 */
package com.valrotec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.valrotec.sip.CallModeSelect;
import com.valrotec.utils.LogUtil;
import com.garnofen.R;

import java.util.ArrayList;

public class CallLogActivity extends Activity{

	ListView mCallLogLv;
	private CallLogAdapter mCallLogAdapter;

	/**
	 * Backing list for the adapter. refreshDataAndUI clears and refills this same instance instead
	 * of replacing it.
	 */
	ArrayList<CallLogData> mCallLogList = new ArrayList<CallLogData>();

	private VIVOApplication mApplication;

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				return;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calllog);


		mCallLogLv = (ListView) findViewById(R.id.lv_calllog);
		mCallLogLv.setDividerHeight(0);
		mCallLogAdapter = new CallLogAdapter(mCallLogList, this);
		mCallLogLv.setAdapter(mCallLogAdapter);

		mApplication = (VIVOApplication) getApplication();

		mCallLogLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CallLogData _CallLogData = (CallLogData) parent.getAdapter().getItem(position);
				String _Number = _CallLogData.number;
				// The Common call fields are set before placeCall, and placeCall receives the same
				// values.
				Common.iCallName = _CallLogData.name;
				Common.iCallNumber = _Number;
				CallModeSelect.instance().placeCall(CallLogActivity.this, Common.iCallName, Common.iCallNumber);
			}
		});
		// 注册广播
		registerBroadcast();
	}
	
	/** 注册广播 **/
	private void registerBroadcast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("fresh_contact_ui");
		// This registration is paired with the unregisterReceiver call in onDestroy; moving either
		// one breaks the pairing.
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("fresh_contact_ui")) {
				Log.e("mBroadcastReceiver", "DialActivity refreshDataAndUI");
				refreshDataAndUI();
			}
		}

	};

	public void refreshDataAndUI() {
		LogUtil.e("refreshDataAndUI");
		// Clearing first means a null or empty shared list leaves the screen empty rather than
		// showing stale entries.
		mCallLogList.clear();
		if (VIVOApplication.callLogData != null
				&& VIVOApplication.callLogData.size() > 0) {
			mCallLogList.addAll(VIVOApplication.callLogData);
		}
		mCallLogAdapter.notifyDataSetChanged(mCallLogList);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	protected void onResume() {

		super.onResume();

		refreshDataAndUI();
	}
	
	private void callLogItemLongClick() {
		mCallLogLv.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view,
					ContextMenu.ContextMenuInfo menuInfo) {

				// Item ids 1 and 2 distinguish the delete-one and delete-all choices for whatever
				// handles the menu selection.
				menu.add(0, 1, 0, CallLogActivity.this.getString(R.string.callLog_delete_entry));
				menu.add(0, 2, 0, CallLogActivity.this.getString(R.string.callLog_delete_all));

			}

		});
	}


}
