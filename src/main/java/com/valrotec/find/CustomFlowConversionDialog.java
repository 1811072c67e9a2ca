/*
 * Base class for a two-button dialog built from flow_conversion_dialog. On creation it inflates
 * the layout and passes three text views to the subclass to fill. It then sizes the window to a
 * share of the screen. Cancel dismisses the dialog, and any other click goes to the subclass.
 */
package com.valrotec.find;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.valrotec.Common;
import com.garnofen.R;

public abstract class CustomFlowConversionDialog extends AlertDialog implements View.OnClickListener
{

	private TextView mTvNum;
	private TextView mTvMsg;
	private Button mBtnCancel;
	private Button mBtnOk;
	private TextView mTvMsgTitle;

	protected CustomFlowConversionDialog(Context context)
	{
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flow_conversion_dialog);
		initView();
		// Runs after setContentView, so the window already exists. On a 1080x1920 screen the cast
		// gives 810x960. If Common's pixel sizes are still 0, the window gets size 0.
		setDialogSize((int)(Common.iWidthPixels * 0.75), (int)(Common.iHeightPixels * 0.5));
	}

	private void initView()
	{
		mTvNum = (TextView)findViewById(R.id.flowcharge_tv_num);
		mTvMsg = (TextView)findViewById(R.id.flowcharge_tv_msg);
		mTvMsgTitle = (TextView)findViewById(R.id.flowcharge_tv_intro_title);
		// The subclass fills the text here, on the dialog's first creation and before the buttons
		// are wired.
		widgetCallback(mTvNum, mTvMsgTitle, mTvMsg);

		mBtnCancel = (Button)findViewById(R.id.flowcharge_dialog_cancel);
		mBtnOk = (Button)findViewById(R.id.flowcharge_dialog_ok);
		mBtnCancel.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
	}

	public void setDialogSize(int width, int height)
	{
		// Changes the window's current attributes and applies them again; other attributes keep
		// their values.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = width;
		params.height = height;
		getWindow().setAttributes(params);
	}

	public abstract void widgetCallback(TextView number, TextView tvMsgTitle,
			TextView MsgIntro);

	@Override
	public void onClick(View v)
	{
		// Only cancel is handled here. The OK button and any other clicked id go to clickCallBack,
		// which must dismiss the dialog itself if needed.
		if (v.getId() == R.id.flowcharge_dialog_cancel) {
			dismiss();
		} else {
			clickCallBack(v.getId());
		}
	}

	public abstract void clickCallBack(int id);

}
