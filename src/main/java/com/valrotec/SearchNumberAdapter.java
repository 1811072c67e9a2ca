/*
 * Adapts a list of CallLogData into search result rows. getView inflates or reuses a row through
 * Holder, fills in the name with a repeat count, the area, a relative time and the number, and
 * binds the SMS button to a compose intent and the call button to either call-log detail (itemType
 * 0) or contact detail. Both detail paths reject the private-number string with a toast; otherwise
 * they store the name in Common.iCallName before starting the activity. notifyDataSetChanged(list)
 * swaps in the caller's list reference.
 */
package com.valrotec;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.utils.LogUtil;
import com.valrotec.utils.MobileUtil;
import com.garnofen.R;

import java.util.ArrayList;

public class SearchNumberAdapter extends BaseAdapter {
	Context mContext;
	private ArrayList<CallLogData> arraylist;

	private String TAG = "CallLogAdapter";

	public SearchNumberAdapter(ArrayList<CallLogData> callLogData,
			Context context) {
		mContext = context;
		this.arraylist = callLogData;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return arraylist == null ? 0 : arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		return arraylist == null ? null : arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		final CallLogData callLogData = arraylist.get(position);

		// View lookups happen only when a row is inflated; recycled rows take their cached views
		// from the tag.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.search_list_item, null);
			holder.number = (TextView) convertView
					.findViewById(R.id.TextNumber);
			holder.name = (TextView) convertView.findViewById(R.id.TextName);
			holder.date = (TextView) convertView
					.findViewById(R.id.TextDuration);
			holder.type = (ImageView) convertView
					.findViewById(R.id.call_type_icon);
			holder.mailButton = (ImageView) convertView
					.findViewById(R.id.MailButton);
			holder.area = (TextView) convertView.findViewById(R.id.tv_area);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		/* 名字 */
		if (callLogData.name != null
				&& !callLogData.name.equals("")) {
			// A count above one is appended, so name "Ann" with times 3 shows "Ann(3)".
			if (callLogData.times > 1) {
				holder.name.setText(callLogData.name + "("
						+ callLogData.times + ")");
			} else {
				holder.name.setText(callLogData.name);
			}

		} else {
			if (callLogData.times > 1) {
				holder.name.setText(callLogData.number + "("
						+ callLogData.times + ")");
			} else {
				holder.name.setText(callLogData.number);
			}
			// Rows without a name show the number in the name field and are flagged on the holder.
			holder.isStrangeNum = true;
		}

		/* 地址 */
		if (callLogData.area != null
				&& callLogData.area.length() > 0) {
			holder.area.setText(callLogData.area);
		} else {
			// The area is cleared explicitly because a recycled row may still show the previous
			// entry's area.
			holder.area.setText("");
		}

		/* 时间 */
		if (callLogData.date != null
				&& !callLogData.date.equals("")) {
			// date holds epoch milliseconds as a decimal string, turned into an abbreviated
			// relative span at minute resolution, such as minutes ago.
			Long longDate = Long.parseLong(callLogData.date);
			CharSequence timeStr = DateUtils.getRelativeTimeSpanString(
					longDate.longValue(), System.currentTimeMillis(),
					DateUtils.MINUTE_IN_MILLIS,
					DateUtils.FORMAT_ABBREV_RELATIVE);
			holder.date.setText(timeStr);
		}

		/* 号码 */
		holder.number.setText(callLogData.number);

		// Dashes and spaces are stripped after MobileUtil's pass, so "12-34 56" becomes "123456"
		// for the SMS and detail intents.
		final String callNumber = MobileUtil.analysePhoneNumber(
				callLogData.number).replace("-", "").replace(" ", "");
		final String callName = (callLogData.name == null || callLogData.name
				.length() == 0) ? callLogData.number
				: callLogData.name;
		// Row values are copied into finals so that each listener, rebuilt on every bind, captures
		// this position's data rather than later holder state.
		final boolean isStrangeNum = holder.isStrangeNum;
		final int inPhone = callLogData.In_Phone;
		final int itemType = callLogData.itemType;

		/* 点击短信 */
		holder.mailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The smsto URI opens a messaging app with the number filled in.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
						.parse("smsto:" + callNumber));
				mContext.startActivity(intent);
			}
		});

		/* 点击进入详情 */
		ImageView btnCall = (ImageView) convertView
				.findViewById(R.id.latest_btn_call);
		btnCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// itemType 0 means a call-log entry and passes inPhone along; any other value
				// opens the contact detail.
				if (itemType == 0) {
					switchCallLogDetail(callName, callNumber, inPhone);
				} else {
					switchToContactDetail(callName, callNumber);
				}
			}
		});

		return convertView;
	}

	/************ 提交拨打请求 ************/
	public void submitCall() {

		// Calling needs a bound phone number; if it is empty, a tip toast is shown and
		// CallWaitActivity is not started.
		if (Common.iMyPhoneNumber.length() == 0) {
			Toast.makeText(mContext, R.string.app_tip_bangding, 3000).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, CallWaitActivity.class);
			mContext.startActivity(intent);

		}

	}

	private void switchCallLogDetail(String callName, final String callNumber,
			int inPhone) {
		// The number is compared with the localized private-number string; such entries can't be
		// opened.
		if (callNumber.equals(mContext.getString(R.string.number_private))) {
			Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.app_net_tip1), Toast.LENGTH_LONG).show();
		} else {
			Intent intent = new Intent();
			// CallLogDetail and ContactDetail show the name from Common, as every other caller sets it.
			Common.iCallName = callName;
			intent.setClass(mContext, CallLogDetail.class);

			intent.putExtra("number", callNumber);
			intent.putExtra("name", callName);
			intent.putExtra("inphone", inPhone);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Caches a row's child views so getView avoids repeated findViewById calls.
	 */
	public class Holder {
		public boolean isStrangeNum = false;
		public TextView number;
		public TextView name;
		public TextView date;
		public TextView area;
		public ImageView mailButton;
		public ImageView type;
	}

	/*
	 * 联系人详细信息
	 */
	public void switchToContactDetail(String callName, String callNumber) {
		if (callNumber.equals(mContext.getString(R.string.number_private))) {
			Toast.makeText(mContext, mContext.getString(R.string.app_net_tip1), Toast.LENGTH_LONG).show();
		} else {
			// Unlike the call-log path, this also sets Common.iCallNumber and passes both values
			// in a Bundle.
			Common.iCallName = callName;
			Common.iCallNumber = callNumber;
			Bundle bundle = new Bundle();
			bundle.putString("name", callName);
			bundle.putString("number", callNumber);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(mContext, ContactDetail.class);
			mContext.startActivity(intent);
		}
	}

	/**
	 * Takes the caller's list without copying it, then asks the base adapter to redraw.
	 */
	public void notifyDataSetChanged(ArrayList<CallLogData> callLogDataList) {
		LogUtil.e(callLogDataList.size() + "  mCallLogAdapter");
		this.arraylist = callLogDataList;
		super.notifyDataSetChanged();
	}
}
