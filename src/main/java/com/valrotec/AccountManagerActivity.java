/*
 * Shows an account menu of three entries (change password, recover password, switch account) and
 * acts on taps. Password entries open their own screens. The third entry clears the login fields
 * held in Common, saves them, destroys the SIP session if registration had succeeded, and returns
 * to LoginMainActivity while broadcasting "finish". A certificate dialog accepts a four-digit
 * numeric entry and keeps it in updateCert, which postExecute reads when it parses a
 * "status|message" reply.
 */
package com.valrotec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.http.RequestTaskInterface;
import com.valrotec.setting.ChangePasswordActivity;
import com.valrotec.setting.FindPasswordActivity;
import com.valrotec.sip.SipConfig;
import com.garnofen.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AccountManagerActivity extends Activity implements RequestTaskInterface{
	TextView mTitleView;
	private View title_btn_back;
	private TextView tView;
	private Button title_btn_ok;
	private CornerListView cornerListView1 = null;

	/**
	 * Icons and titles are paired by index. getMenuAdapter walks the title array and reads the
	 * icon at the same index, so both arrays need the same length and order. The click handler's
	 * position checks follow this order.
	 */
	int[] menu_image_array1 = {R.drawable.more_updatepwd, 
			R.drawable.more_findpwd,
			R.drawable.more_change_accout1};
	int[] menu_name_array1  = {R.string.more_title_4,
			R.string.more_title_5,
			R.string.more_title_7};
	
	ProgressDialog progressDialog = null;
	EditText numberText;
	EditText passwordText;
	EditText passwordText2;
	EditText oldPasswordText;
	private int request_type;
	/**
	 * Last text entered in the certificate dialog. postExecute copies it into
	 * Common.iCertification when the reply status is "1".
	 */
	private String updateCert = "";
	private String TAG = "AccountManagerActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountmanager);
		tView = (TextView) findViewById(R.id.tv_zone_view);
		mTitleView = (TextView) findViewById(R.id.app_title_center);
		mTitleView.setText(R.string.more_title_15);
		/*   按钮的事件处理  */
		title_btn_back = this.findViewById(R.id.title_btn1);
		title_btn_back.setVisibility(View.VISIBLE);
		title_btn_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v)
			{						
				 AccountManagerActivity.this.finish();
			}	
		});
		title_btn_ok = (Button) this.findViewById(R.id.title_btn4);
		title_btn_ok.setVisibility(View.VISIBLE);
		title_btn_ok.setText(R.string.app_close_tip);
		title_btn_ok.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v)
			{
				AccountManagerActivity.this.finish();
			}
		});
		// The close button is wired up but then hidden, leaving the back button as the visible
		// title-bar action.
		title_btn_ok.setVisibility(View.GONE);
		createListView1();
	}
	
	/**
	 * Builds one row map per title, with the resolved string under "title" and the drawable id
	 * under "img". These keys are bound to the R.id.title and R.id.img views of more_list_item. An
	 * icon array shorter than the title array throws ArrayIndexOutOfBoundsException.
	 */
	private SimpleAdapter getMenuAdapter(int[] menuNameArray, int[] imageResourceArray) {
		ArrayList<HashMap<String, Object>> _ArrayList =  new ArrayList<HashMap<String, Object>>();
	    for(int i=0;i<menuNameArray.length;i++){
	        HashMap<String, Object> map = new HashMap<String, Object>();
	        map.put("title", getApplicationContext().getString(menuNameArray[i]));
	        map.put("img", imageResourceArray[i]);
	        _ArrayList.add(map);
	    }
		return new SimpleAdapter(this, _ArrayList, R.layout.more_list_item, 
				new String[]{"title", "img"}, new int[]{R.id.title,R.id.img});
	}
	
	private void createListView1() 
	{		
		cornerListView1 = (CornerListView)findViewById(R.id.account_list1);
		cornerListView1.setAdapter(getMenuAdapter(menu_name_array1, menu_image_array1));
		cornerListView1.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			/* 列表被点击 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, 
					int position, long id)
			{
				// Position 0 needs a bound phone number. An empty Common.iMyPhoneNumber shows the
				// binding toast and returns before any screen opens.
				if(position==0)
				{
					if(Common.iMyPhoneNumber.length()==0)
					{
						Toast.makeText(AccountManagerActivity.this, R.string.app_tip_bangding, 3000).show();
						return;
					}
					startActivity(new Intent(AccountManagerActivity.this,ChangePasswordActivity.class));
				}
				
				if(position==1)
				{
					startActivity(new Intent(AccountManagerActivity.this,FindPasswordActivity.class));
				}
				if(position==2)
				{
					if(Common.iMyPhoneNumber.length()==0)
					{
						Toast.makeText(AccountManagerActivity.this, R.string.app_tip_bangding, 3000).show();
						return;
					}
					// Switching account blanks the phone, account, password, balance and SIP
					// address, then persists the blanked values through Common.saveUserInfo before
					// leaving.
					Common.iMyPhoneNumber = "";			    
				    Common.iAccount  = "";
				    Common.iPassword = "";
				    Common.iBalance  = "";
				    Common.g_SipIp   = null;
				    Common.saveUserInfo(AccountManagerActivity.this);
				    try
					{
				    	// SIP teardown runs only when SipConfig.g_RegisterSuc is set. Any
				    	// exception it throws is printed and the logout continues.
				    	if(SipConfig.g_RegisterSuc)
					    {
				    		VIVOApplication.DestroySip();
					    }    
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					Intent _Intent = new Intent();
					_Intent.setClass(AccountManagerActivity.this, LoginMainActivity.class);
					// FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
					// LoginMainActivity in the task. The "finish" broadcast is sent for receivers
					// that act on that action.
					_Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(_Intent);	
					sendBroadcast(new Intent("finish"));
					AccountManagerActivity.this.finish();
				}
				if(position==3){//输入证书
					if(Common.iMyPhoneNumber.length()==0)
					{
						Toast.makeText(AccountManagerActivity.this, R.string.app_tip_bangding, 3000).show();
						return;
					}else{
					certDialog().show();
					}
				}
			}		
		}); 
	}
	/**
	 * Builds a new dialog on each call. OK accepts the text only when Common.isNumeric passes and
	 * the length is exactly 4: "0123" is stored in Common.iCertification and saved, while "123" or
	 * "12a4" shows a toast and opens a fresh dialog. Cancel does nothing.
	 */
	private AlertDialog certDialog(){
		
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.alert_dialog_zone,null);
		final EditText etCert = (EditText) textEntryView.findViewById(R.id.et_zone_edit);
		
		etCert.setText("");
		return new AlertDialog.Builder(this).setTitle("输入证书号（可向经销商索取）：").setView(textEntryView)
				.setPositiveButton(R.string.app_ok,
					new DialogInterface.OnClickListener() 
					{
					public void onClick(DialogInterface dialog,int whichButton) 
						{
						updateCert = etCert.getText().toString();
						if (!Common.isNumeric(updateCert)||updateCert.length()!=4) {
							Toast.makeText(AccountManagerActivity.this, "请输入正确的四位数字证书", Toast.LENGTH_LONG).show();
							certDialog().show();
						
						}else{
				    		Common.iCertification = updateCert;
				    		Common.saveUserInfo(AccountManagerActivity.this);
						}
						
					}	
				}).setNegativeButton(R.string.app_cancel,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,int whichButton)
					{
					}
				}).create();
	}
	
	//注销成功  清空有关的东西
	private void logout_ok() {
		Common.iMyPhoneNumber = "";
		Common.iPassword = "";
	}	
	@Override
	public void postExecute(String result, int request_type) {
		Log.i(TAG,"updateCert:"+result);
		if(result.length() != 0) 
		{
			String []tmp = Common.split(result, "|");
			if(tmp[0].equals("1"))
			{
				Toast.makeText(this, tmp[1], 3000).show();
				Common.iCertification = updateCert;
				
			}
			else
			{
				Toast.makeText(this, tmp[1], 3000).show();
			}
			
		} 
		else 
		{
			Toast.makeText(this, "绑定失败，请重试", 3000).show();
		}
	}
}
