/*
 * Collects a card number and password from a form and hands them to the hosting activity when the
 * recharge button is pressed. It inflates the same layout as RechargeFragment but hides the card
 * tip and shows the flow tip block. On each click both fields are read fresh and forwarded only if
 * the activity implements FlowRechargeBtnClickListener; otherwise the click does nothing.
 */
package com.valrotec.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnofen.R;

public class FlowRechargeFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * The host activity implements this to receive the raw entered strings; no check for empty
	 * values is made before the call.
	 */
	public interface FlowRechargeBtnClickListener {
		public void onFlowRechargeBtnClick(String txtCardNum , String cardPwd);
	}
	
	private EditText mEtCardNum;
	private EditText mEtCardPwd;
	private String mTxtCardNum = null;
	private String mTxtCardPwd = null;
	private Button mBtRecharge;
	private TextView mTip;
	private LinearLayout mLyFlowRechargeTip;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rechager,container, false);
		initView(view);
		return view;
	}
	
	
	@Override
	public void onClick(View v) {
		// Fields are read on every click, so the callback gets current text; empty fields give
		// empty strings.
		getEditTextContent();
		if (getActivity() instanceof  FlowRechargeBtnClickListener) {
			((FlowRechargeBtnClickListener) getActivity()).onFlowRechargeBtnClick(mTxtCardNum, mTxtCardPwd);
		}
	}
	
	
	private void getEditTextContent(){
		mTxtCardNum = mEtCardNum.getText().toString();
		mTxtCardPwd = mEtCardPwd.getText().toString();
	}
	
	private void initView(View view){
		mTip = (TextView) view.findViewById(R.id.id_tv_card_tip);
		// Hides the card tip and shows the flow tip, which RechargeFragment leaves at the layout's
		// own settings.
		mTip.setVisibility(View.GONE);
		mLyFlowRechargeTip = (LinearLayout) view.findViewById(R.id.id_ly_flow_tip);
		mLyFlowRechargeTip.setVisibility(View.VISIBLE);
		
		mEtCardNum = (EditText) view.findViewById(R.id.id_et_card_number);
		mEtCardPwd = (EditText) view.findViewById(R.id.id_et_card_pwd);
		mBtRecharge = (Button) view.findViewById(R.id.id_bt_recharge);
		mBtRecharge.setOnClickListener(this);
	}
	
}
