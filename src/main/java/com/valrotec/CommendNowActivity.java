/*
 * Lets the user recommend the app to a friend by phone number: the number is typed or picked from
 * contacts, the recommendation is first reported to a server with a form POST, and the invitation
 * text is sent by SMS only when the server's reply signals success. Control runs from the OK
 * button through submitCommend to the asynchronous postExecute callback, then to sendSMS, whose
 * sent-status broadcasts come back to the smsRet receiver. m_PhoneNumber and introMsg are filled
 * on the click and read by the later steps. A failure counter shared between smsRet and
 * onActivityResult decides when sending falls back to the system messaging app.
 */
package com.valrotec;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.db.DatabaseHelper;
import com.valrotec.http.FormRequestTask;
import com.valrotec.http.RequestTaskInterface;
import com.valrotec.utils.MD5;
import com.garnofen.R;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 推荐给朋友
 */
public class CommendNowActivity extends Activity implements RequestTaskInterface{
    /**
     * Request codes that onActivityResult uses to tell a contact pick apart from a return out of
     * the system messaging app.
     */
    private final int REQUEST_CONTACT = 1;
    private final int REQUEST_SMS = 2;
    
    private static String TAG = "CommendNowActivity";
    private Button title_btn_back;//返回键
    private Button title_btn_ok;
    private Button btn_AddressBook;//通讯录
    private EditText editNumber;//手机号码
    private EditText editMessage;//推荐信息
    private TextView mTitleView;
    
    private String contactId = "";
    private int iRequestType = 1;
    private String introMsg = "";
    /**
     * Set once the sent-status receiver is registered on the application context, so it is
     * registered only once across sends and unregistered in onDestroy only if it was registered.
     */
    private boolean isRegisterSMS = false;
    
    /**
     * Counts failed send reports: 0 means none seen yet and 1 means one failure seen; the next
     * failure opens the system messaging app, and only a successful return from that app resets it
     * to 0.
     */
    private int mSendSMSErrorCount = 0;
    private String m_PhoneNumber = "";
    private String mReturnMSG;
    private ProgressDialog progressDialog = null;
    
    /**
     * Text read from the local message store by getShareMsg; it prefills the message box.
     */
    private String mShareContent = "";
    
    /** Shows toasts for result messages. */
	private Handler mHandler;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commend_now);
       
        mTitleView = (TextView)findViewById(R.id.app_title_center);
        mTitleView.setText(R.string.app_commend_1);
        
        editNumber = (EditText)findViewById(R.id.comend_now_edit1);
        editMessage = (EditText)findViewById(R.id.comend_now_edit2);
        
        btn_AddressBook = (Button)findViewById(R.id.commend_now_address);
        btn_AddressBook.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Opens the contacts picker; the chosen contact comes back in onActivityResult
		        // under REQUEST_CONTACT.
		        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), REQUEST_CONTACT);
			}
		});
        
        title_btn_back = (Button)findViewById(R.id.title_btn1);
        title_btn_back.setVisibility(View.INVISIBLE);
        title_btn_back.setText(R.string.app_back_tip);
        title_btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CommendNowActivity.this.finish();
			}
		});
        
        title_btn_ok = (Button)findViewById(R.id.title_btn4);
        title_btn_ok.setVisibility(View.INVISIBLE);
        title_btn_ok.setText(R.string.app_commend_3);
        title_btn_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is captured at click time; later steps use this field rather than the
				// edit box, except the fallback in smsRet, which reads the box again.
				m_PhoneNumber = editNumber.getText().toString();
    			if(m_PhoneNumber.length() == 0){
    	            Toast.makeText(CommendNowActivity.this,"请输入号码",3000).show();
    			}else{
    	            introMsg = editMessage.getText().toString();
    	            // An empty message box falls back to the default invitation text, so an empty
    	            // box still sends something.
    	            if(introMsg == null || introMsg.length() == 0){
    	            	introMsg = getString(R.string.invite_sms_conent);
    	            }
    	            // The indeterminate progress dialog stays up until postExecute dismisses it
    	            // when the server request finishes.
    	            progressDialog = ProgressDialog.show(CommendNowActivity.this, null, getString(R.string.app_more_progress_tip), true);
    	            
    	            submitCommend();
    			}
			}
		});
        
        
    	// Maps message codes to toasts: 0 shows mReturnMSG, and 1, 2 and 3 show fixed string
    	// resources; it is created in onCreate, so it runs on the main thread's looper.
    	mHandler = new Handler() {
    		@Override
    		public void handleMessage(Message msg) {
    			super.handleMessage(msg);
    			
    			switch(msg.what) {
    			case 0: 
    				Toast.makeText(CommendNowActivity.this,  mReturnMSG, 3000).show();
    				break;
    			case 1: 
    			    Toast.makeText(CommendNowActivity.this, R.string.app_commend_7, 3000).show();
    			    break;
    			case 2: 
    				Toast.makeText(CommendNowActivity.this, R.string.app_commend_9, 3000).show();
    			    break;
    			case 3: 
    			    Toast.makeText(CommendNowActivity.this, R.string.http_connect_outtime, 3000).show();
    			    break;
    			}
    		}
    	};
        ////得到分享信息记录/////////////////////////////////////////////
        getShareMsg();
    }
    private void getShareMsg() 
    {
    	// Takes the first row of the cursor that getCursor(10) returns and reads its column named
    	// string.
    	DatabaseHelper _DatabaseHelper = new DatabaseHelper(CommendNowActivity.this, "msg_db", null ,1);
    	Cursor _Cursor = _DatabaseHelper.getCursor(10);
    	// When no row comes back, the cursor and helper are closed and the message box keeps the
    	// text from the layout.
    	if(_Cursor == null || _Cursor.getCount() == 0)
    	{  
    		if(_Cursor != null) _Cursor.close();
    		_DatabaseHelper.close();
    	}
    	else
    	{
     		_Cursor.moveToFirst();
    		mShareContent = _Cursor.getString(_Cursor.getColumnIndex("string"));
    		// A stored but empty text is replaced by the app_commend_5 resource rather than left
    		// blank.
    		if(mShareContent != null && mShareContent.length()>0)
        	{
    			editMessage.setText(mShareContent);
    		}
    		else
    		{
    			editMessage.setText(R.string.app_commend_5);
    		}

    		_Cursor.close();
    		_DatabaseHelper.close();
    	}
    }
    
    //使用短信接口发信
    private void sendSMS(){
     
        // With no number, only a toast is shown and nothing is sent.
        if(m_PhoneNumber.length() == 0){
            Toast.makeText(CommendNowActivity.this,R.string.commend_now_1,3000).show();
        }else{
            //get The Defatult SMSManager
            SmsManager _SmsManager = SmsManager.getDefault();
            //create the Pending Wents for deliver and sent
            Intent _Intent = new Intent("SENT_SMS_ACTION");
            // Both PendingIntents use request code 0 and fixed actions, so every part of a message
            // reports through the same two broadcasts; only the sent action is listened for, by
            // smsRet.
            PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, _Intent, 0);
            Intent _Intent2 = new Intent("DELIVERED_SMS_ACTION");
            PendingIntent deliverPI = PendingIntent.getBroadcast(this, 0, _Intent2, 0);
            //register for the sending result
            if (!isRegisterSMS) {
                this.getApplication().registerReceiver(smsRet, new IntentFilter("SENT_SMS_ACTION"));
                isRegisterSMS = true;
            }
            // Texts longer than 70 characters, the limit of a single UCS-2 SMS, are split by
            // divideMessage, and each part is sent separately with a toast per part; each part's
            // sent report reaches smsRet on its own, so one long message can count more than one
            // failure.
            if(introMsg.length() > 70){
                ArrayList<String> _SMSMessage = _SmsManager.divideMessage(introMsg);
                for(String _Message : _SMSMessage){
                    Toast.makeText(getBaseContext(), getString(R.string.app_commend_11), 3000).show();
                    _SmsManager.sendTextMessage(m_PhoneNumber, null, _Message, sentPI, deliverPI);
                }
            } else{
                _SmsManager.sendTextMessage(m_PhoneNumber, null, introMsg, sentPI, deliverPI);
            }
        }
   }
    
    //启动短信程序发送短信
    private void sendSMSFromSystem(){
    	// The smsto: URI addresses the recipient and the sms_body extra prefills the text; the
    	// result returns to onActivityResult as REQUEST_SMS.
    	Intent _Intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + m_PhoneNumber));
    	_Intent.putExtra("sms_body", introMsg);
    	startActivityForResult(_Intent, REQUEST_SMS);
    }
    
    /**
     * Handles the sent-status broadcast for each SMS part; getResultCode carries the send outcome.
     */
    private BroadcastReceiver smsRet = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Log.i(TAG, "getResultCode = " + this.getResultCode());
            switch(this.getResultCode())
            {
            // RESULT_OK shows a success toast but leaves the failure counter as it is.
            case Activity.RESULT_OK:
                {
                    Toast.makeText(CommendNowActivity.this, getString(R.string.app_commend_7), 3000).show();
                }
                break;
            default:
                {
                    // on the second failure fall back to the system SMS app
                    if(mSendSMSErrorCount == 1){
                        // Before falling back, the number and text are reread from the edit boxes,
                        // with the same default-text rule as the OK button, so the system app gets
                        // the boxes' current contents.
                        m_PhoneNumber = editNumber.getText().toString();
                        introMsg = editMessage.getText().toString();
                        if(introMsg == null || introMsg.length() == 0){
                            introMsg = getString(R.string.invite_sms_conent);
                        }
                    	sendSMSFromSystem();
                    }else{
                        // A first failure is only recorded; nothing is retried until another
                        // failure report arrives.
                        mSendSMSErrorCount = 1;
                    }
                }
                break;
            }
        }
    };
    
    //提交推薦短信结果
    private void submitCommend(){
		 
		String url = Common.recom();
		
		Map<String, String> sendMap = new HashMap<String, String>();
		// The form carries the user's own number, the agent id, the friend's number, the platform
		// and the multi-agent value, plus an md5 digest of the own number, the agent id and a
		// fixed suffix; if MD5 is unavailable, the form is sent without md5.
		sendMap.put("mobile", Common.iMyPhoneNumber);
		sendMap.put("softid", Common.iAgentId);
		sendMap.put("friend", m_PhoneNumber);
		sendMap.put("platform", "android");
        sendMap.put("multiAgent",Common.iMultiAgent);
		try {
			sendMap.put("md5", MD5.getMD5(Common.iMyPhoneNumber + Common.iAgentId + "ysw"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// The task runs asynchronously and calls back postExecute on this activity with request
		// type 0.
		new FormRequestTask(this, url, sendMap, "POST", this, 0, "recom").execute(url);
		
		Log.i(TAG, " submitGetMsg send ==== " + sendMap);
		Log.i(TAG, " submitGetMsg url ==== " + url);
	}
    
    //根据联系人id获取电话号码
    private String getContactPhoneNumber(String _Contactid)
    {
        String phoneNumber = "";
        // Queries the phone data rows of the given contact id; the id is appended directly into
        // the selection.
        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, 
        		null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = " + _Contactid, null, null);
        // Only the first phone row is used; a contact without phone numbers yields an empty
        // string.
        if(phones.moveToFirst())
        {
            phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        }
        phones.close();

        return phoneNumber;
    }
    
    //接收联系人返回
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Cancelled results are ignored, so backing out of the messaging app leaves the failure
        // counter at 1 and the next failure goes straight to the fallback again.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == REQUEST_CONTACT){
                //联系人
                Uri contactData = data.getData();
                // The picked contact URI ends with the contact id; for example, a URI ending in
                // /contacts/42 gives "42".
                String contact_id = contactData.getLastPathSegment();
                
                m_PhoneNumber = getContactPhoneNumber(contact_id);
                editNumber.setText(m_PhoneNumber);
            }
            if(requestCode == REQUEST_SMS){
            	// A completed return from the messaging app clears the counter, so the next send
            	// again needs two failures before falling back.
            	mSendSMSErrorCount = 0;
            }
        }
    }
    
    @Override
	public void postExecute(String result, int requestType) {
		// The dialog is dismissed whatever the result, including null.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		
		if(null != result) {
			Log.i("TAG", "关于我们" + result);
			
	    	// Example: "1|ok" gives "1" and "ok", which shows the success toast and sends the SMS;
	    	// "0|text" has two pieces and shows "text" as a toast.
	    	String[] tmp = Common.split(result, "|");			
			if(tmp[0].equals("1") && tmp.length >= 2 && tmp[1].length() != 0){
		        Toast.makeText(this, R.string.commend_now_3, 3000).show();
		        sendSMS();//发送邀请短信
			}else if(tmp.length == 2){
				Toast.makeText(this, tmp[1], 3000).show();
			}
		}
	}
    
    @Override
    protected void onDestroy() {
        if (isRegisterSMS) {
            // The receiver was registered on the application context, so it is unregistered there;
            // otherwise it would outlive this activity.
            this.getApplication().unregisterReceiver(smsRet);
        }
        super.onDestroy();
    }
    
}
