/*
 * A choice dialog for SIP or callback calling, anchored at the bottom, whose actions come from a
 * subclass. onCreate inflates the layout and sends clicks on the SIP, callback and dismiss views
 * to clickCallBack with the view id. It sizes the window to the full screen width and 30% of the
 * height, then passes the SIP and callback views to widgetCallBack for styling. The views exist
 * only after onCreate inflates them, so widgetCallBack is called at that point.
 */
package com.valrotec.sip;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrotec.Common;
import com.garnofen.R;

/**
 * 呼叫方式选择弹出框
 * 
 */
public abstract class CustomDialog extends AlertDialog implements android.view.View.OnClickListener {

	private TextView mTViewSip,mTViewCallBack;
	private TextView mTVLine;
	View dismiss;
	
	protected CustomDialog(Context context){
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.custom_dialog_new);
		mTViewCallBack = (TextView) findViewById(R.id.cus_dialog_callback);
		mTViewCallBack.setOnClickListener(this);
		mTViewSip = (TextView) findViewById(R.id.cus_dialog_sip);
		mTViewSip.setOnClickListener(this);
		mTVLine = (TextView) findViewById(R.id.cus_dialog_line);
		dismiss = findViewById(R.id.cus_dialog_dismiss);
		dismiss.setOnClickListener(this);
		
		// With Common.iHeightPixels at 1920 the dialog is 576 pixels tall, and the int cast drops
		// any fraction.
		setDialogSize(Common.iWidthPixels,(int)(Common.iHeightPixels*0.3));
		
		widgetCallBack(mTViewSip, mTViewCallBack);
	}

	/**
	 * Edits the window attributes in place; Gravity.BOTTOM pins the dialog to the screen's lower
	 * edge.
	 */
	public void setDialogSize(int width,int height){
	   WindowManager.LayoutParams p = getWindow().getAttributes();
	   p.width  = width; 
	   p.height = height;
	   getWindow().setAttributes(p);
	   getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	public void onClick(View arg0) {
		clickCallBack(arg0.getId());
	}

	/**
	 * Receives the id of the tapped view; the subclass decides whether to dismiss.
	 */
	public abstract void clickCallBack(int rId);

	public abstract void widgetCallBack(TextView tvSip, TextView tvCallBack);

}
