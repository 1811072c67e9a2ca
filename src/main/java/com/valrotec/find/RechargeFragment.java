/*
 * Reads a card number and password when the recharge button is clicked and passes them to the host
 * activity if it implements RechargeBtnClickListener, with the same layout as FlowRechargeFragment
 * but no tip changes.
 */
package com.valrotec.find;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.garnofen.R;

public class RechargeFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Receives the raw text of both fields, which may be empty.
	 */
	public interface RechargeBtnClickListener {
		public void onRechargeBtnClick(String cardNum , String cardPwd);
	}
	
	private Button mBtRecharge;
	private EditText mEtCardNum;
	private EditText mEtCardPwd;
	private String mTxtCardNum = null;
	private String mTxtCardPwd = null;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_rechager,container, false);
		initView(view);
		return view;
	}
	
	
	@Override
	public void onClick(View v) {
		// Text is read at click time, and the click is ignored when the host does not implement
		// the interface.
		getEditTextContent();
		if (getActivity() instanceof RechargeBtnClickListener) {
			((RechargeBtnClickListener) getActivity()).onRechargeBtnClick(mTxtCardNum, mTxtCardPwd);
		}
	}
	
	private void getEditTextContent(){
		mTxtCardNum = mEtCardNum.getText().toString();
		mTxtCardPwd = mEtCardPwd.getText().toString();
		
	}
	
	private void initView(View view){
		mEtCardNum = (EditText) view.findViewById(R.id.id_et_card_number);
		mEtCardPwd = (EditText) view.findViewById(R.id.id_et_card_pwd);
		mBtRecharge = (Button) view.findViewById(R.id.id_bt_recharge);
		// The fragment itself is the listener, so every click lands in onClick above.
		mBtRecharge.setOnClickListener(this);
		
	}
	
	
}
