/*
 * Shows one call target taken from the shared Common.iCallName and Common.iCallNumber fields and
 * offers calling, texting, editing and deleting it. The number row is inflated at startup and its
 * text is read back into mPhoneNumber, which the call and edit actions use. One click listener
 * class dispatches the title and action buttons by view id. Calling normalises the number and
 * hands it to CallModeSelect, editing looks the number up among stored phone numbers to open the
 * contacts editor, and deleting removes the raw contacts of the contact found by display name;
 * text from the local message store prefills the invitation SMS.
 */
package com.valrotec;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.db.DatabaseHelper;
import com.valrotec.sip.CallModeSelect;
import com.valrotec.utils.MobileUtil;
import com.garnofen.R;

/**
 * 联系人明细
 *
 */
public class ContactDetail extends Activity {

	private String TAG = "ContactDetail";
	
	private ImageView mHead;
	private View mSmsNormal;
	private TextView mDisplayName;
	private View mbtnTitleBack;
    private Button mbtnTitleEdit;
	private LinearLayout mDELButton;
	private LinearLayout mSMSButton;
	private LinearLayout mLayout;
	
	private String mShareContent = "";
	private String mPhoneNumber;
	
	/**
	 * Only the number and the owning contact id are needed to map a phone number back to its
	 * contact.
	 */
	private static final String[] PHONE_CONTACT_ID_LOOKUP_PROJECTION = new String[] {
        ContactsContract.CommonDataKinds.Phone.NUMBER,
        ContactsContract.CommonDataKinds.Phone.CONTACT_ID
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_detail);
		
        initView();        
        initListener();
        
   		//////////////得到分享信息/////////////////////////////////////////////
        getShareMsg();		
	}

	private void initView() {
		mHead = (ImageView)findViewById(R.id.contact_detail_userimage);
		mSmsNormal =findViewById(R.id.contact_detail_sms_normal);
        mDisplayName = (TextView)findViewById(R.id.contact_detail_dispname);
        mbtnTitleBack = findViewById(R.id.title_btn1);
        mbtnTitleEdit = (Button)findViewById(R.id.title_btn4);
        mDELButton = (LinearLayout)findViewById(R.id.contact_detail_del_button);
        mSMSButton = (LinearLayout)findViewById(R.id.contact_detail_sms_button);
        mLayout = (LinearLayout)findViewById(R.id.contact_detail_layout);
        mbtnTitleBack.setVisibility(View.VISIBLE);
        mbtnTitleEdit.setText(R.string.contact_detail_edit);
        
        LayoutInflater mylayout = LayoutInflater.from(this);
        View myview = mylayout.inflate(R.layout.contact_detail_number_view,null);
        TextView numtype = (TextView)myview.findViewById(R.id.contact_detail_number_type);
        numtype.setText(getString(R.string.phone_type_mobile));//phone.type
        TextView num = (TextView)myview.findViewById(R.id.contact_detail_number_no);
        // The number row shows Common.iCallNumber, which is set by whichever screen opened this
        // one.
        num.setText(Common.iCallNumber);//phone.num                    
        
		// mPhoneNumber is read back from the row's text view, so it holds Common.iCallNumber as
		// displayed.
		mPhoneNumber = ((TextView)myview.findViewById(R.id.contact_detail_number_no)).getText().toString();
	      
		// Tapping the number row places the call.
		myview.findViewById(R.id.contact_detail_num_call_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitCall();
			}
		});
		
		mLayout.addView(myview);
		
		mDisplayName.setText(Common.iCallName);
		mHead.setImageResource(R.drawable.icon_contacts_head);
	    if(Common.iCallName.equals("客服电话")){
			mHead.setImageResource(R.drawable.icon_contacts_head);
		}
	}
	
    private void initListener() {
    	mbtnTitleBack.setOnClickListener(new OnAllClickListener());
    	mbtnTitleEdit.setOnClickListener(new OnAllClickListener());
    	mDELButton.setOnClickListener(new OnAllClickListener());
    	mSMSButton.setOnClickListener(new OnAllClickListener());
    	mSmsNormal.setOnClickListener(new OnAllClickListener());
    }
    
    /**
     * One listener class serves all five clickable views; each view gets its own instance, and the
     * branch is chosen by the clicked view's id.
     */
    private class OnAllClickListener implements android.view.View.OnClickListener {
    	@Override
		public void onClick(View v) {
			int _ID = v.getId();
			
			switch (_ID) {
			case R.id.title_btn1:
				ContactDetail.this.finish();
				break;
				
			case R.id.title_btn4:
				// Opens the contacts editor only when the screen's number matches a stored contact;
				// otherwise the click does nothing.
				startContactDetailActivity(mPhoneNumber);
				break;
				
			case R.id.contact_detail_del_button:
				deleteContact();
				break;
				
			case R.id.contact_detail_sms_button:
                Intent _Intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Common.iCallNumber));
                // The invite button prefills the message with the stored share text, or with the
                // default invitation when none was stored; the plain SMS button below opens an
                // empty message.
                if(mShareContent != null && mShareContent.length() > 0)
                {
                	_Intent.putExtra("sms_body", mShareContent);
                }
                else
                {
                	_Intent.putExtra("sms_body", getString(R.string.invite_sms_conent));
                }
               
                ContactDetail.this.startActivity(_Intent);
				break;
				
			case R.id.contact_detail_sms_normal:
			    Uri _Uri = Uri.parse("smsto:" + Common.iCallNumber);
		        Intent _Intent2 = new Intent( Intent.ACTION_SENDTO, _Uri);      
		        ContactDetail.this.startActivity(_Intent2);
				break;
			}
		}
    }
    
    /**
     * Loads the first row's string column from the same store the recommend screen reads; when
     * there is no row, mShareContent stays empty and the default invitation is used.
     */
    private void getShareMsg()
    {
    	DatabaseHelper _DatabaseHelper = new DatabaseHelper(ContactDetail.this, "msg_db", null ,1);
    	Cursor _Cursor = _DatabaseHelper.getCursor(10);
    	if(_Cursor == null || _Cursor.getCount() == 0)
    	{  
    		_Cursor.close();
    		_DatabaseHelper.close();
    	} 
    	else
    	{
    		_Cursor.moveToFirst();
    		mShareContent = _Cursor.getString(_Cursor.getColumnIndex("string"));
    		_Cursor.close();
    		_DatabaseHelper.close();
    	}
    }

	public void submitCall() {
		
		// Calling needs the user's own number to be bound; when it is empty, only a reminder toast
		// is shown.
		if(Common.iMyPhoneNumber.length() == 0){
		    Toast.makeText(ContactDetail.this, R.string.app_tip_bangding, 3000).show();
		    return;
		}
		
        // This overwrites the shared call name and number, so other screens reading Common see the
        // last number dialled from here.
        Common.iCallName = mDisplayName.getText().toString();
		// Hyphens and spaces are removed after MobileUtil.analysePhoneNumber processes the number.
		Common.iCallNumber = MobileUtil.analysePhoneNumber(mPhoneNumber).replace("-", "").replace(" ", "");

		//当号码长度为7或8位时加区号
		if((Common.iCallNumber.length() == 7 || Common.iCallNumber.length() == 8 ) 
				&& Common.iZone.length() != 0){
			Common.iCallNumber = Common.iZone + Common.iCallNumber;
		}
		
		//////添加拨号监听/////////////////////////////////////////////////////
	    CallModeSelect.instance().placeCall(ContactDetail.this, Common.iCallName, Common.iCallNumber);
	}
	
    /** 删除此联系人 */
    private void deleteContact()
    {
    	 LayoutInflater mylayout = LayoutInflater.from(this);
         View titleView = mylayout.inflate(R.layout.dialog_title, null);
         // The delete runs only from the dialog's positive button; the negative button closes the
         // dialog without action.
         new AlertDialog.Builder(this) 
         .setCustomTitle(titleView)
         .setMessage(R.string.contact_detail_dialog_del)
         .setNegativeButton(R.string.app_cancel, null)
         .setPositiveButton(R.string.app_ok, new OnDeleteClickListener())
         .show();
    }

	private class OnDeleteClickListener implements android.content.DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			int _ContactID = -1;
			ContentResolver _ContentResolver = ContactDetail.this.getContentResolver();
            Uri _Uri = ContactsContract.Contacts.CONTENT_URI; 
            String[] _id = { ContactsContract.Contacts._ID };
            String[] _name = {Common.iCallName};
            // The contact is found by a display name exactly equal to Common.iCallName, and only
            // the first match is taken; if none matches, the id stays -1, nothing is deleted and
            // the failure toast appears.
            Cursor _Cursor = _ContentResolver.query(_Uri, _id, ContactsContract.Contacts.DISPLAY_NAME + "=?", _name, null);
               
            if (_Cursor.moveToFirst())                                       
                _ContactID = _Cursor.getInt(_Cursor.getColumnIndex(ContactsContract.Contacts._ID));
            _Cursor.close();
               
            _Uri = ContactsContract.RawContacts.CONTENT_URI;
            String[] _StrID = {String.valueOf(_ContactID)};
            // The contact's raw contacts go, and with them the contact.
            int _iResult = _ContentResolver.delete(_Uri, ContactsContract.RawContacts.CONTACT_ID + "=?", _StrID);
              
            // delete returns the number of raw contact rows removed; 0 means the contact was not
            // found or nothing was removed.
            if(_iResult == 0)
            {
            	Toast.makeText(ContactDetail.this, R.string.contact_detail_del_failed, 3000).show();
            }
            else
            {
            	/////如果数据库成功删除联系人刷新联系人列表
            	Common.deleteContactFlag = true;
            	// The call log flag is raised alongside the contacts flag, and the screen closes
            	// because its contact is gone.
            	Common.deleteCalllogFlag = true;
            	ContactDetail.this.finish();
            } 
		}
	}

	private void startContactDetailActivity(String phoneNum){
		// A null id, which means no match, or an id of 0 leaves the click without effect.
		Long contactId = findContactIdByNumber(phoneNum);
		if(contactId != null && contactId != 0){
	        // The ACTION_EDIT intent on the contact's URI opens the system contacts editor for it.
	        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse("content://com.android.contacts/contacts/" + contactId));
	        startActivity(intent);
		}
	}
	
	/**
     * 使用电话号码查找联系人id
     * 
     * @param number
     * @return
     */
    public Long findContactIdByNumber(String number) {
        Long id = null;
        // Every phone row on the device is scanned in sort-key order, so the first matching row in
        // that order decides the id.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONE_CONTACT_ID_LOOKUP_PROJECTION, null, null, "sort_key COLLATE LOCALIZED asc");
        if(cursor != null){
        	while (cursor.moveToNext()) {
                String strNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Stored numbers lose spaces and hyphens before an exact comparison; for example,
                // "138 0000-0000" matches "13800000000", while other differences such as a country
                // prefix prevent a match.
                strNumber = strNumber.replace(" ", "").replace("-", "");
                if (number.equals(strNumber)) {
                    id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                    break;
                }
            }
        	closeCursor(cursor);
        }
        return id;
    }
    private void closeCursor(Cursor cursor){
		// Closes the cursor only when it is still open and the API level is below 14; on later
		// levels this call leaves the cursor open.
		if(cursor != null && !cursor.isClosed() && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH /*SDK_INT = 14*/){
			cursor.close();
		}
	}
}
