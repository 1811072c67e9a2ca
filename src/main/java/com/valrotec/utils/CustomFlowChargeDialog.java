/*
 * Abstract AlertDialog that inflates the flow-charge layout, hands its number, title, message and
 * operator TextViews to a subclass through widgetCallback, then wires the cancel and OK buttons to
 * itself and sizes the window from the screen pixels held in Common. A cancel click dismisses the
 * dialog. Any other click is forwarded by view id to clickCallBack, so a subclass only fills in
 * the text and handles confirmation.
 */
package com.valrotec.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valrotec.Common;
import com.garnofen.R;

public abstract class CustomFlowChargeDialog extends AlertDialog implements View.OnClickListener {

	protected CustomFlowChargeDialog(Context context) {
		super(context);
	}
	private Button mBtnCancel, mBtnOk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_charge_dialog);
		initView();
		// Runs after setContentView so the layout already exists; e.g. a 1080x1920 screen gives a
		// window of 810x960 pixels, with the int casts truncating any fraction.
		setDialogSize((int)(Common.iWidthPixels * 0.75), (int)(Common.iHeightPixels * 0.5));
	}
	
	private TextView mTvNum, mTvMsg, mTvMsgTitle, mOperator;
	private void initView() {
		mTvNum = (TextView) findViewById(R.id.flowcharge_tv_num);
		mTvMsg = (TextView) findViewById(R.id.flowcharge_tv_msg);
		mTvMsgTitle = (TextView) findViewById(R.id.flowcharge_tv_intro_title);
		mOperator = (TextView) findViewById(R.id.flowcharge_operator);
		widgetCallback(mTvNum, mTvMsgTitle, mTvMsg, mOperator);
		mBtnCancel = (Button) findViewById(R.id.flowcharge_dialog_cancel);
		mBtnOk = (Button) findViewById(R.id.flowcharge_dialog_ok);
		mBtnCancel.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
	}
	
	public void setDialogSize(int width, int height){
        WindowManager.LayoutParams lp = getWindow().getAttributes(); 
        lp.width = width;
        lp.height = height;
        getWindow().setAttributes(lp);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.flowcharge_dialog_cancel) {
			dismiss();
		} else {
			// Only the cancel and OK buttons register this listener in the shown code, so this
			// branch receives the OK button's id.
			clickCallBack(v.getId());
		}
	}
	public abstract void clickCallBack(int id);
	
	public abstract void widgetCallback(TextView tvNum, TextView tvTitle, TextView tvMsg, TextView operator);
}
