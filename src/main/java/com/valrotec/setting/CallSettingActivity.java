/*
 * Shows a list of eight call settings and opens a dialog for the row that is tapped. Most dialogs
 * are single-choice lists. Tapping an item writes the chosen index straight into a static field of
 * Common, and only the OK button persists Common through saveUserInfo, so closing without OK
 * leaves the new value in memory but unsaved. The auto-answer and area-code dialogs read and write
 * PreferencesWrapper instead. The desktop-float dialog also starts or stops FloatWindowService
 * after saving.
 */
package com.valrotec.setting;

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

import com.valrotec.Common;
import com.valrotec.CornerListView;
import com.valrotec.service.FloatWindowService;
import com.valrotec.utils.PreferencesWrapper;
import com.garnofen.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CallSettingActivity extends Activity
{
	/**
	 * Holds the "autoanswer" boolean and the "area_code" string that the auto-answer and area-code
	 * dialogs read and write.
	 */
	private PreferencesWrapper mPreferencesWrapper;
	// header view
	private TextView mTitleView;
	private View title_btn_back;
	private Button title_btn_ok;
	
	// more list1
	private CornerListView cornerListView1 = null;
	/**
	 * Row icons, indexed by the same index as the names, so this array must be at least as long as
	 * menu_name_array1; both hold eight.
	 */
	private int[] menu_image_array1 = { R.drawable.more_bindcall,
			R.drawable.more_bindcall, R.drawable.more_bindcall,
			R.drawable.more_bindcall, R.drawable.more_bindcall,
			R.drawable.more_bindcall,R.drawable.more_bindcall,R.drawable.more_bindcall};
	/**
	 * Row titles in display order; a row's index here is the position onItemClick switches on, so
	 * reordering entries means reordering those branches too.
	 */
	private int[] menu_name_array1 = { R.string.more_bhfs, R.string.more_zmfb,
			R.string.more_jpsy, R.string.more_showorhide,R.string.more_autoanswer,
			R.string.more_fontsetting,R.string.more_zone,R.string.Call_Model} ;

	private ProgressDialog progressDialog = null;
	private int select_show_type = 0;
	private int select_type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_settings);
		mPreferencesWrapper = new PreferencesWrapper(this);

		// Header view
		mTitleView = (TextView) findViewById(R.id.app_title_center);
		mTitleView.setText(R.string.more_hjsz);

		title_btn_back = findViewById(R.id.title_btn1);
		title_btn_back.setVisibility(1);
		title_btn_back.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		
		title_btn_ok = (Button) findViewById(R.id.title_btn4);
		title_btn_ok.setVisibility(1);
		title_btn_ok.setText(R.string.app_close_tip);
		title_btn_ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		// The close button gets its text and listener but is hidden right away, which leaves the
		// back button as the only way out from the title bar.
		title_btn_ok.setVisibility(View.GONE);

		createListView1();

	}

	/**
	 * Builds one map per name, with "title" holding the resolved string and "img" the drawable id,
	 * and binds those keys to R.id.title and R.id.img in more_list_item. The loop runs over the
	 * names, so an image array shorter than the names throws ArrayIndexOutOfBoundsException, and
	 * extra images are ignored.
	 */
	private SimpleAdapter getMenuAdapter(int[] menuNameArray,
			int[] menuImageArray)
	{
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", getApplicationContext().getString(
					menuNameArray[i]));
			map.put("img", menuImageArray[i]);
			data.add(map);
		}
		return new SimpleAdapter(this, data,
				R.layout.more_list_item, new String[] { "title", "img" },
				new int[] { R.id.title, R.id.img });
	}

	// more list1
	private void createListView1()
	{
		// Positions 0 to 7 follow the order of menu_name_array1; a tap on any other position
		// matches no branch and does nothing.
		cornerListView1 = (CornerListView) findViewById(R.id.callsetting_list1);
		cornerListView1.setAdapter(getMenuAdapter(menu_name_array1,
				menu_image_array1));
		cornerListView1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id)
			{
				if (position == 0)
				{
					// 方式

					dialShow();

				}
				if (position == 1)
				{
desktopFloatShow();
				}
				if (position == 2)
				{ // 拨号声音
					dialSound();

				}
				if (position == 3)
				{

				showOrHidePhone();

				}
				if (position == 4)
				{
				autoanswerSetting();

				}
				if (position==5)
				{
					fontSetting();
				}
				if (position==6)
				{
					// zone() builds a new dialog on every call, so the edit box is reloaded from
					// the stored area code each time it opens.
					zone().show();
				}
				if (position==7)
				{
					setCallModel();
				}

			}
		});
	}



	/**
	 * Preselects the item at Common.iCallTip. Each tap changes that field at once, and the field
	 * is written out only when OK is pressed.
	 */
	private void dialShow()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CallSettingActivity.this).setTitle(R.string.more_bhfs)

		.setSingleChoiceItems(R.array.call_setting2, Common.iCallTip,
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Common.iCallTip = which;
					}
				}).setPositiveButton(getString(R.string.app_ok),
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Common.saveUserInfo(CallSettingActivity.this);
					}
				});
		builder.create().show();
	}
	private void desktopFloatShow()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CallSettingActivity.this).setTitle(R.string.more_zmfb)

				.setSingleChoiceItems(R.array.call_setting2, Common.iDesktopFloat,
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Common.iDesktopFloat = which;
							}
						}).setPositiveButton(getString(R.string.app_ok),
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								Common.saveUserInfo(CallSettingActivity.this);
								// Choosing index 1 stops the floating window service; any other
								// index starts it, right after the choice is saved.
								if (Common.iDesktopFloat==1)
								{
									stopService(new Intent(CallSettingActivity.this, FloatWindowService.class));
								}
								else{
									startService(new Intent(CallSettingActivity.this, FloatWindowService.class));
								}
							}
						});
		builder.create().show();
	}

	private void dialSound()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CallSettingActivity.this).setTitle(R.string.more_jpsy)

		.setSingleChoiceItems(R.array.call_setting2, Common.iDialerTipSound,

				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Common.iDialerTipSound = which;
					}
				}).setPositiveButton(getString(R.string.app_ok),
				new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Common.saveUserInfo(CallSettingActivity.this);
					}
				});
		builder.create().show();
	}

	/**
	 * Uses the call_show_setting array rather than call_setting2, with the result going to
	 * Common.iShowOrHidePhone.
	 */
	private void showOrHidePhone()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CallSettingActivity.this).setTitle(R.string.more_showorhide)
				.setSingleChoiceItems(R.array.call_show_setting,
						Common.iShowOrHidePhone,
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								Common.iShowOrHidePhone = which;
							}
						}).setPositiveButton(getString(R.string.app_ok),
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog,
									int which)
							{
								Common.saveUserInfo(CallSettingActivity.this);
							}
						});
		builder.create().show();
	}




	/**
	 * Maps the stored boolean onto the two-item list: true preselects index 0, false preselects
	 * index 1. This local select_type shadows the field of the same name, so the field is not
	 * changed.
	 */
	private void autoanswerSetting()
	{
		int select_type = 0;
		if(!mPreferencesWrapper.getPreferenceBooleanValue("autoanswer"))select_type = 1;
		AlertDialog builder = new AlertDialog.Builder(this).setTitle(R.string.more_autoanswer)
			.setSingleChoiceItems(R.array.call_setting2, select_type,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,
							int which)
					{
						// The preference is written on every tap, so the choice is kept even if
						// the dialog is closed without OK. Index 0 stores true and index 1 stores
						// false; the OK button only closes the dialog.
						mPreferencesWrapper.setPreferenceBooleanValue("autoanswer", which == 0);
					}
				}).setPositiveButton(getString(R.string.app_ok),
				new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog,
							int which)
					{
					}
				}).create();
		builder.show();
	}

	/**
	 * The chosen index goes to Common.iCallRecFont and is logged. It reaches storage only through
	 * saveUserInfo on OK.
	 */
	private void fontSetting()
	{
		AlertDialog builder = new AlertDialog.Builder(this).setTitle(R.string.more_fontsetting)
			.setSingleChoiceItems(R.array.call_rec_fontsetting, Common.iCallRecFont,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,
							int which)
					{
						Common.iCallRecFont= which;
						String iCallRecFont=String.valueOf(which);
						Log.i("font setting",iCallRecFont);
					}
				}).setPositiveButton(getString(R.string.app_ok),
				new DialogInterface.OnClickListener()
				{

					public void onClick(DialogInterface dialog,
							int which)
					{
						Common.saveUserInfo(CallSettingActivity.this);
					}
				}).create();
		builder.show();
	}

	private void setCallModel()
	{
		AlertDialog builder = new AlertDialog.Builder(this).setTitle(R.string.Call_Model)
			.setSingleChoiceItems(R.array.call_model, Common.Call_Model,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,
										int which)
					{
						Common.Call_Model= which;

					}
				}).setPositiveButton(getString(R.string.app_ok),
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,
										int which)
					{
						Common.saveUserInfo(CallSettingActivity.this);
					}
				}).create();
		builder.show();
	}


	/**
	 * Returns the dialog without showing it, so callers must call show(). On OK the text is
	 * checked, and a valid value is written both to the "area_code" preference and to Common.iZone
	 * before saving.
	 */
	private AlertDialog zone() {
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.alert_dialog_zone, null);
		final EditText etZone = (EditText)textEntryView.findViewById(R.id.et_zone_edit);
		// 设置初值
		etZone.setText(mPreferencesWrapper.getPreferenceStringValue("area_code"));
		return new AlertDialog.Builder(this)
			.setTitle(R.string.more_zone)
			.setView(textEntryView)
			.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

					String zone = etZone.getText().toString();
					// Because && binds tighter than ||, this accepts an empty string or a 3- or
					// 4-character value that starts with "0". For example, "010" and "0755" pass,
					// while "10", "01" and "01234" fail. Characters after the leading zero are not
					// checked to be digits.
					if (0 == zone.length()
						|| (3 == zone.length() || 4 == zone.length())
							&& zone.startsWith("0"))
					{
						mPreferencesWrapper.setPreferenceStringValue("area_code", zone);
						Common.iZone = zone;
						Common.saveUserInfo(CallSettingActivity.this);
					}
					else
					{
						Toast.makeText(CallSettingActivity.this
								, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u533a\u53f7", Toast.LENGTH_LONG).show();
						// After the toast, a fresh dialog is built and shown. Because zone()
						// reloads the saved value, the rejected text is not carried into it.
						zone().show();
					}
				}
			})
			.setNegativeButton(R.string.app_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			})
			.create();
	}
}
