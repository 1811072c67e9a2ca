/*
 * Turns a list of CallLogData into call-history rows and routes taps on each row to messaging or
 * to a detail screen. getView builds each row from a latest_list_item view, either newly inflated
 * or recycled through a Holder kept in the view's tag. A row shows the name or number with a call
 * count, the area, a relative time, a call-type icon, and text sizes chosen by
 * Common.iCallRecFont. The mail button opens an SMS compose screen for the normalized number. The
 * call button opens CallLogDetail or ContactDetail, and both paths first write the caller into
 * Common's static fields.
 */
package com.valrotec;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.utils.MobileUtil;
import com.garnofen.R;

import java.util.ArrayList;

public class CallLogAdapter extends BaseAdapter {
	
	@SuppressWarnings("unused")
	private String TAG = "CallLogAdapter";
	Context mContext;
	
	/**
	 * Caches a row's child views so findViewById runs only when a row is first inflated;
	 * isStrangeNum is set to true for rows that have no name.
	 */
	public class Holder {	
		public TextView number;
		public TextView date;
		public ImageView type;
		public TextView name;
		public TextView area;
		public boolean isStrangeNum = false;
		public ImageView mailButton;
	}
	
	/**
	 * Held by reference rather than copied; getCount and getItem treat null as an empty list.
	 */
	private ArrayList<CallLogData> arraylist;
	
	public CallLogAdapter(ArrayList<CallLogData> pCallLogDataList, Context pContext) {
		mContext = pContext;
		arraylist = pCallLogDataList;
	}

	@Override
	public int getCount() {
		return arraylist == null ? 0 : arraylist.size();
	}

	@Override
	public Object getItem(int position) {
		return arraylist == null ? null : arraylist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CallLogData callLogData = arraylist.get(position);
		Holder holder;
		// A null convertView means a fresh row whose views are cached in a new Holder; otherwise
		// the recycled row's Holder is reused, so a field this method does not set keeps the
		// previous row's value.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.latest_list_item, null);
			holder.number = (TextView) convertView.findViewById(R.id.TextNumber);
			holder.name = (TextView) convertView.findViewById(R.id.TextName);
			holder.date = (TextView) convertView.findViewById(R.id.TextDuration);
			holder.type = (ImageView) convertView.findViewById(R.id.call_type_icon);
			holder.mailButton = (ImageView)convertView.findViewById(R.id.MailButton);
			holder.area = (TextView)convertView.findViewById(R.id.tv_area);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// Shows the name, or the number when there is no name. When times is above 1 the number
		// of calls is appended, e.g. times 3 gives "name  (3)".
		if(callLogData.name != null && !callLogData.name.equals("") ) {
			if(callLogData.times > 1) {
				holder.name.setText(callLogData.name + "  (" + callLogData.times +")");
			}
			else {
				holder.name.setText(callLogData.name);				
			}
		} else {
			if(callLogData.times > 1) {
				holder.name.setText(callLogData.number + "  (" + callLogData.times +")");
			}
			else {
				holder.name.setText(callLogData.number);				
			}
			holder.isStrangeNum = true;
		}
		
	    if (callLogData.area != null && callLogData.area.length() > 0) {
	    	holder.area.setText(callLogData.area);
	    } else {
	    	holder.area.setText("");
	    }
	    
		if(callLogData.date != null && !callLogData.date.equals("") ) {
			// date holds epoch milliseconds as text and is shown relative to now at minute
			// resolution, in abbreviated form; text that is not numeric makes Long.parseLong throw
			// NumberFormatException.
			Long longDate = Long.parseLong(callLogData.date);
			holder.date.setText(DateUtils.getRelativeTimeSpanString(longDate,System.currentTimeMillis(),DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));
		} else {
			holder.date.setText("");
		}
		
			// Incoming, outgoing and missed calls each have their icon. Any other type
			// leaves the icon as it was.
			if(callLogData.type != null && !callLogData.type.equals("") ) {
				int callType = Integer.parseInt(callLogData.type);
				if (callType == CallLog.Calls.INCOMING_TYPE) {
					holder.type.setImageResource(R.drawable.listitem_history_callin);
				} else if (callType == CallLog.Calls.OUTGOING_TYPE) {
					holder.type.setImageResource(R.drawable.listitem_history_callout);
				} else if (callType == CallLog.Calls.MISSED_TYPE) { 
					holder.type.setImageResource(R.drawable.listitem_history_misscall);
				}
			}	
		
		// Three size pairs for number and name, in sp: 0 gives 12/18, 1 gives 18/24, 2 gives
		// 25/30; any other value leaves the sizes the row already had.
		if (Common.iCallRecFont == 0) {
			holder.number.setTextSize(12);
			holder.name.setTextSize(18);
		}
		
		if (1 == Common.iCallRecFont) {
			holder.number.setTextSize(18);
			holder.name.setTextSize(24);				
		}
		
		if (2 == Common.iCallRecFont) {
			holder.number.setTextSize(25);
			holder.name.setTextSize(30);				
		}
		
		holder.number.setText(callLogData.number);
		
		
		String tempName = "";
		// Both click listeners below capture this normalized number, from which dashes and spaces
		// have been removed.
		final String callNumber = MobileUtil.analysePhoneNumber(callLogData.number).replace("-", "").replace(" ", "");
		if (callLogData.name != null && callLogData.name.length() != 0) {
			tempName = callLogData.name;
		} else {
			tempName = callLogData.number;
		}
		final String callName = tempName;
		// These are copied into final locals for the anonymous listeners; each bind installs new
		// listeners, so a recycled row always acts on the row currently shown.
		final boolean isStrangeNum = holder.isStrangeNum;
		final int inPhone = callLogData.In_Phone;
		final int itemType = callLogData.itemType ;
		holder.mailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with an smsto: URI opens a message compose screen addressed to
				// callNumber.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + callNumber));
				mContext.startActivity(intent);								 
			}
		});
		// Unlike the other views, the call button is not cached in Holder and is looked up on
		// every bind.
		ImageView btnCall = (ImageView)convertView.findViewById(R.id.latest_btn_call);
		btnCall.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// itemType 0 opens the call-log detail for the number; any other value opens the
				// contact detail.
				if (itemType == 0) {
					switchCallLogDetail(callName, callNumber, inPhone);									
				} else {
					switchToContactDetail(callName, callNumber);
				}
			}			
			
		});
		return convertView;
	}
	
	/**
	 * If Common.iMyPhoneNumber is empty, the bind tip is shown instead; otherwise CallWaitActivity
	 * is started.
	 */
	public void submitCall() {
		if (Common.iMyPhoneNumber.length() == 0) {
			Toast.makeText(mContext, R.string.app_tip_bangding, 3000).show();
		} else {
			Intent intent = new Intent();
			intent.setClass(mContext, CallWaitActivity.class);
			mContext.startActivity(intent);
		}	
	}
	/**
	 * The private-number string only gets a toast. For other numbers, an "inphone" value of 1
	 * makes CallLogDetail treat the number as a saved contact, and CallLogDetail takes its title
	 * from Common.iCallName rather than from the "name" extra.
	 */
	private void switchCallLogDetail(String pName, String pNumber, int pInPhone)
	{
		if (pNumber.equals(mContext.getString(R.string.number_private))) {
			Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.app_net_tip1), Toast.LENGTH_LONG).show();
		} else {
			// CallLogDetail and ContactDetail show the name from Common, as every other caller sets it.
			Common.iCallName = pName;
			Intent intent = new Intent();
			intent.setClass(mContext, CallLogDetail.class);
			intent.putExtra("number", pNumber);
			intent.putExtra("name", pName);
			intent.putExtra("inphone", pInPhone);
			mContext.startActivity(intent);
		}
	}
	
	public void switchToContactDetail(String pCallName, String pCallNumber) {
		if (pCallNumber.equals(mContext.getString(R.string.number_private))) {
			Toast.makeText(mContext, mContext.getString(R.string.app_net_tip1), Toast.LENGTH_LONG).show();
		} else {
			// Writes both the name and the number into Common, and also passes both in the bundle.
			Common.iCallName = pCallName;
			Common.iCallNumber = pCallNumber;
			Bundle bundle = new Bundle();
			bundle.putString("name",pCallName);
			bundle.putString("number", pCallNumber);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setClass(mContext, ContactDetail.class);
			mContext.startActivity(intent);				
		}
	}	
	/**
	 * Use this instead of the base notifyDataSetChanged when the list object itself changes,
	 * because the new reference must be stored before the refresh.
	 */
	public void notifyDataSetChanged(ArrayList<CallLogData> pCallLogDataList) {
		arraylist = pCallLogDataList;
		super.notifyDataSetChanged();
	}
}
