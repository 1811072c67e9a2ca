/*
 * A Dialog whose layout is inflated and whose message text is set in the constructor, so each
 * instance is ready to show; the caller supplies the theme.
 */
package com.valrotec.find;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.garnofen.R;

/**
 * 请求进行中的加载框（布局 dialog_custom_loading），调用方 show()/dismiss()。
 */
public class CusProgressDialog extends Dialog
{

	public CusProgressDialog(Context context, int theme)
	{
		super(context, theme);
		setContentView(R.layout.dialog_custom_loading);
		((TextView)findViewById(R.id.dialog_custom_loading_txt_progress_msg)).setText(R.string.app_progress_tip);
	}
}
