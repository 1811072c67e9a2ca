/*
 * Screen with three recharge options. Card recharge opens ChongZhiActivity and flow recharge opens
 * FlowRechargeActivity; flow conversion toggles an embedded fragment. A background thread looks up
 * the operator of the user's own number, which the flow-recharge confirmation dialog shows later.
 * Card and flow recharge input from the fragments is checked, sent as a signed form through
 * InterfaceServer under a progress dialog, and the pipe-separated reply is turned into a toast.
 * The back key goes to the dial screen rather than finishing.
 */
package com.valrotec.find;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.ChongZhiActivity;
import com.valrotec.Common;
import com.valrotec.FlowRechargeActivity;
import com.valrotec.VIVOActivity;
import com.valrotec.http.InterfaceServer;
import com.valrotec.utils.CustomFlowChargeDialog;
import com.valrotec.utils.LogUtil;
import com.valrotec.utils.MD5;
import com.valrotec.utils.MobileUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.garnofen.R;

/**
 * @ClassName: FindActivity
 * @Description:充值控制器
 */
public class FindActivity extends FragmentActivity implements
		RechargeFragment.RechargeBtnClickListener, View.OnClickListener,
		FlowRechargeFragment.FlowRechargeBtnClickListener
{
	private TextView mTvTitle;
	private RelativeLayout mFlowRecharge;
	private RelativeLayout mRecharge;
	private RelativeLayout mFlowConversion;
	private FlowConversionFragment flowConversionFragment;
	private FlowRechargeFragment flowRechargeFragment;
	private RechargeFragment rechargeFragment;

	private ProgressDialog mProgressDialog = null;
	/**
	 * Both the background thread and onCreate write this value; the later write stays.
	 */
	private int mMobileType = MobileUtil.UNKNOWN;
	/**
	 * Placeholder operator text, shown in the confirmation dialog if the lookup has not finished.
	 */
	private String mOperator = "未知";
	/**
	 * Created with each activity instance and started once in onCreate; a Thread cannot be started
	 * twice.
	 */
	Thread getMobileTypeTh = new Thread(new Runnable()
	{

		@Override
		public void run()
		{
			try
			{
				mMobileType = MobileUtil
						.getMobileTypeByTaoBao(Common.iMyPhoneNumber);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Placed outside the try, so the operator text is always derived, even from UNKNOWN
			// when the lookup threw.
			mOperator = MobileUtil.getMobileTypeByInt(mMobileType);
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Started before the layout is built so the lookup overlaps UI setup.
		getMobileTypeTh.start();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find);
		initView();
		// This synchronous result and the thread's result both write mMobileType.
		mMobileType = MobileUtil.getMobileType(Common.iMyPhoneNumber);
		LogUtil.i("MobileType:" + mMobileType);
	}

	/**
	 * 设置充值碎片
	 */
	private void setRechargeFragment()
	{
		// Toggle: a visible fragment is removed. Otherwise a new instance replaces whatever is in
		// the container, so each opening starts with fresh fragment state.
		if (rechargeFragment != null && rechargeFragment.isVisible())
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.remove(rechargeFragment);
			transaction.commit();
		} else
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			rechargeFragment = new RechargeFragment();
			transaction.replace(R.id.fm_recharg, rechargeFragment);
			transaction.commit();
		}
	}

	/**
	 * 设置流量转化碎片
	 */
	private void setFlowConversionFragment()
	{
		// Same toggle as setRechargeFragment, for the conversion container.
		if (flowConversionFragment != null && flowConversionFragment.isVisible())
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.remove(flowConversionFragment);
			transaction.commit();
		} else
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			flowConversionFragment = new FlowConversionFragment();
			transaction.replace(R.id.fm_flow_conversion, flowConversionFragment);
			transaction.commit();
		}
	}

	/**
	 * 设置流量充值碎片
	 */
	private void setFlowRechargeFragment()
	{
		// Same toggle, for the flow-recharge container.
		if (flowRechargeFragment != null && flowRechargeFragment.isVisible())
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.remove(flowRechargeFragment);
			transaction.commit();
		} else
		{
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			flowRechargeFragment = new FlowRechargeFragment();
			transaction.replace(R.id.fm_flow_recharg, flowRechargeFragment);
			transaction.commit();
		}
	}

	private void initView()
	{
		// The title bar's first button is hidden on this screen.
		findViewById(R.id.title_btn1).setVisibility(View.GONE);
		mTvTitle = (TextView)findViewById(R.id.app_title_center);
		mTvTitle.setText("充值");

		mFlowRecharge = (RelativeLayout)findViewById(R.id.id_find_ly_flow_recharge);// 流量充值
		mRecharge = (RelativeLayout)findViewById(R.id.id_find_ly_recharge);// 卡片充值
		mFlowConversion = (RelativeLayout)findViewById(R.id.id_find_ly_flowConversion);// 流量转化
		mFlowConversion.setOnClickListener(this);
		mRecharge.setOnClickListener(this);
		mFlowRecharge.setOnClickListener(this);

	}

	/**
	 * Short toast, used from the flow-recharge callbacks.
	 */
	private void toast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	// 系统Back键被点击
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed (returns true) and navigates to the dial screen; other keys keep their
		// default handling.
		boolean bRet = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			VIVOActivity.getInstance().gotoDialActivity();
		} else
		{
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	private void submitRecharge(final String _CardNumber, final String _Password)
	{
		final CusProgressDialog dialog = new CusProgressDialog(this, R.style.dialogBase);
		dialog.show();
		String url = Common.chongZhiPathNew();
		String md5 = null;
		try
		{
			// The signature covers account, agent id, password and a fixed suffix. If hashing
			// throws, md5 stays null and is still sent.
			md5 = MD5.getMD5(Common.iAccount + Common.iAgentId + _Password
					+ "ysw");
		} catch (Exception e1)
		{
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("account", Common.iAccount);
		params.addBodyParameter("mobile", Common.iMyPhoneNumber);
		params.addBodyParameter("pin", _CardNumber);
		params.addBodyParameter("password", _Password);
		params.addBodyParameter("softid", Common.iAgentId);
		params.addBodyParameter("platform", "android");
		params.addBodyParameter("type", "3");
		params.addBodyParameter("money", "5");
		params.addBodyParameter("multiAgent", Common.iMultiAgent);
		params.addBodyParameter("md5", md5);
		LogUtil.i("cardNum:" + _CardNumber + "|md5:" + md5);
		// On success the reply goes to resultAnalysis. On failure the progress dialog closes and
		// the error is only logged, with no toast to the user.
		RequestCallBack<String> handler = new RequestCallBack<String>()
		{

			@Override
			public void onStart()
			{
				super.onStart();
				LogUtil.i("New Submit onStart...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				dialog.dismiss();
				LogUtil.i("onSuccess Result:" + responseInfo.result);
				resultAnalysis(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				dialog.dismiss();
				LogUtil.w("onFailure :" + msg);
			}
		};

		InterfaceServer.getInstance().requestInterface(params, handler, url);

	}

	/**
	 * 服务器返回结果解析
	 * 
	 * @param result
	 */
	private void resultAnalysis(String result)
	{
		if (this.mProgressDialog != null)
		{
			this.mProgressDialog.dismiss();
		}
		// A null or empty reply counts as failure and shows the generic failure string.
		if ((result == null) || (result.length() == 0))
		{
			Toast.makeText(this, R.string.app_chongzhi_fail, 2000).show();
		} else
		{
			// Fields are separated by |. On success the seventh field is saved as the
			// certification; for example, "1|a|b|c|d|e|X" stores X. A success reply with fewer
			// than seven fields throws. On any other first field, the second field is shown when
			// present, so "0|Card used" shows "Card used".
			String[] tmp = Common.split(result, "|");
			if (tmp[0] != null && tmp[0].equals("1"))
			{
				Toast.makeText(this, R.string.app_chongzhi_success, 3000)
						.show();
				Common.iCertification = tmp[6];
				Common.saveUserInfo(this);
			} else
			{
				if (tmp.length >= 2)
				{
					Toast.makeText(this, tmp[1], 3000).show();
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		// Any open fragment is closed first, before the clicked row is handled.
		hideFragment();
		switch (v.getId())
		{
			case R.id.id_find_ly_recharge:// 卡片充值
				LogUtil.i("Recharge touch");
				Intent intent = new Intent();
				Bundle _Bundle = new Bundle();
				// Type 3 and the display name travel in a Bundle stored under the extra key KEY.
				_Bundle.putInt("TYPE", 3);
				_Bundle.putString("NAME",
						this.getString(R.string.app_chongzhika_3));
				intent.putExtra("KEY", _Bundle);
				intent.setClass(this, ChongZhiActivity.class);
				startActivity(intent);
				break;
			case R.id.id_find_ly_flowConversion:// 流量转化
				LogUtil.i("FlowConversuon touch");
				setFlowConversionFragment();
				break;
			case R.id.id_find_ly_flow_recharge:// 流量充值
				LogUtil.i("FlowRecharge touch");
				startActivity(new Intent(this, FlowRechargeActivity.class));
				break;
			default:
				break;
		}

	}

	/**
	 * Calls each toggle only while its fragment is visible, so each call removes that fragment.
	 */
	private void hideFragment()
	{
		if (flowRechargeFragment != null && flowRechargeFragment.isVisible())
		{
			setFlowRechargeFragment();
		}
		if (rechargeFragment != null && rechargeFragment.isVisible())
		{
			setRechargeFragment();
		}
		if (flowConversionFragment != null && flowConversionFragment.isVisible())
		{
			setFlowConversionFragment();
		}
	}

	@Override
	public void onRechargeBtnClick(String cardNum, String cardPwd)
	{
		if (this.inputJudge(cardNum, cardPwd))
		{
			LogUtil.i("cardNum:" + cardNum);
			// Card recharge is submitted directly, with no confirmation dialog.
			submitRecharge(cardNum, cardPwd);
		}

	}

	private boolean inputJudge(String cardNum, String cardPwd)
	{
		boolean valid = false;
		// Null or empty values fail with a toast. Nothing is trimmed, so a space-only value
		// passes.
		if ((cardNum == null) || (cardPwd == null) || (cardNum.length() == 0)
				|| (cardPwd.length() == 0))
		{
			Toast.makeText(this, R.string.chongzhi_find_param_error, Toast.LENGTH_SHORT).show();
		} else
		{
			valid = true;
		}
		return valid;
	}

	@Override
	public void onFlowRechargeBtnClick(final String cardNum,
			final String cardPwd)
	{
		if (this.inputJudge(cardNum, cardPwd))
		{
			// Flow recharge first asks for confirmation, showing the user's own number and
			// operator.
			showFlowRechargeToast(cardNum, cardPwd);
		}
	}

	private void showFlowRechargeToast(final String cardNum,
			final String cardPwd)
	{
		CustomFlowChargeDialog dialog = new CustomFlowChargeDialog(this)
		{

			@Override
			public void widgetCallback(TextView tvNum, TextView tvMsgTitle,
					TextView tvMsg, TextView tvOperator)
			{
				// mOperator holds whatever the background lookup has produced so far. The title
				// and message views keep their layout text.
				tvOperator.setText(mOperator);
				tvNum.setText(Common.iMyPhoneNumber);
			}

			@Override
			public void clickCallBack(int id)
			{
				// Only OK submits, and the dialog closes right after the request starts. Other ids
				// are ignored here.
				if (id == R.id.flowcharge_dialog_ok)
				{
					submitFlowRecharge(cardNum, cardPwd);
					dismiss();
				}

			}
		};
		dialog.show();

	}

	private void submitFlowRecharge(String cardNum, String cardPwd)
	{
		final CusProgressDialog dialog = new CusProgressDialog(this, R.style.dialogBase);
		dialog.show();
		String url = "http://203.0.113.146:8008/lyb/tel/cardpay.php";
		String md5 = null;
		try
		{
			// This signature covers phone number, card, password and the fixed suffix, a different
			// field set from card recharge.
			md5 = MD5.getMD5(Common.iMyPhoneNumber + cardNum + cardPwd + "ysw");
		} catch (Exception e1)
		{
		}

		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", Common.iMyPhoneNumber);
		params.addBodyParameter("card", cardNum);
		params.addBodyParameter("pass", cardPwd);
		params.addBodyParameter("md5", md5);
		LogUtil.i("cardNum:" + cardNum + "|md5:" + md5);
		RequestCallBack<String> handler = new RequestCallBack<String>()
		{

			@Override
			public void onStart()
			{
				super.onStart();
				LogUtil.i("New Submit onStart...");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				dialog.dismiss();
				LogUtil.i("onSuccess Result:" + responseInfo.result);
				// A null body shows a fixed "unavailable" message and stops.
				if (responseInfo.result == null)
				{
					toast("流量充值暂时无法使用");
					return;
				}
				// split takes a regex, so the pipe is escaped. Only a reply with exactly two parts
				// is shown; for example, "0|msg" toasts "msg", and any other count shows nothing.
				String[] parts = responseInfo.result.split("\\|");
				if (parts.length == 2)
				{
					toast(parts[1]);
				}
			}

			@Override
			public void onFailure(HttpException error, String msg)
			{
				dialog.dismiss();
				LogUtil.w("onFailure :" + msg);
			}
		};

		InterfaceServer.getInstance().requestInterface(params, handler, url);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Both branches make the conversion row visible, re-applied on every resume, so the value
		// of Common.g_OpenFlow does not change what is shown.
		if (Common.g_OpenFlow == 0)
		{
			mFlowConversion.setVisibility(View.VISIBLE);
		} else
		{
			mFlowConversion.setVisibility(View.VISIBLE);
		}
	}
}
