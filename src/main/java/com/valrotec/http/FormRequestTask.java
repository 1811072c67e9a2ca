/*
 * Runs one HTTP request off the UI thread and hands the response string to a RequestTaskInterface
 * observer together with requestTypeInt, so one observer can tell several requests apart. The
 * constructor adds fixed fields to the caller's parameter map. doInBackground picks the path from
 * requestType: "POST" goes through HttpOperation.postRequest with one retry in the other
 * connection mode, "GET" goes through HttpEngine, and anything else returns "". Connection
 * settings are shared through static fields on Common.
 */
package com.valrotec.http;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.valrotec.Common;
import com.valrotec.http.test.LinkSelector;
import com.valrotec.utils.LogUtil;

import java.util.Map;

public class FormRequestTask extends AsyncTask<String, Integer, String> {
	private RequestTaskInterface mTaskObserver;

	private Map requestParams = null;
	private String requestType;
	private String apnType = "";

	private String mUrl = null;
	private String mAct = null;
	private String postContent;

	private int requestTypeInt;
	private Context mContext;
	
	
	
	/**
	 * pSendParam must be non-null and mutable because it is changed in place, so the caller's map
	 * keeps these extra keys. pRequestType must be non-null and match "POST" or "GET" exactly
	 * (case-sensitive), or nothing is sent.
	 */
	public FormRequestTask(RequestTaskInterface pRequestTaskInterface,
			String pUrl, Map pSendParam, String pRequestType, Context pContext,
			int pRequestTypeInt, String pAct) {
		apnType = NetWorkUtil.getAPNType(pContext);
		pSendParam.put("apn", apnType);
		
		pSendParam.put("act", pAct);
		pSendParam.put("apiurl",Common.iServiceUrlNormalPRO);
		pSendParam.put("version", "2");
		// Line breaks are removed so the certificate goes out as a single-line form value.
		pSendParam.put("cert", Common.iCertification.replace("\n",""));
		pSendParam.put("multiAgent", Common.iMultiAgent);
		pSendParam.put("platform", "android");
		pSendParam.put("versionCode", ""+Common.iVersionCode);
		pSendParam.put("softid", Common.iAgentId);
		mAct = pAct;
		
		mContext = pContext;

		mUrl = pUrl;
		mTaskObserver = pRequestTaskInterface;
		requestType = pRequestType;
		requestParams = pSendParam;
		requestTypeInt = pRequestTypeInt;
		
	}

	@Override
	protected String doInBackground(String... params) {
		String _Result;
		if (requestType.equals("POST")) {
			HttpOperation _HttpOperation = new HttpOperation();
			_Result = _HttpOperation.postRequest(mUrl,
					requestParams, mContext,mAct,apnType);
			
			// Only "0" and "1" are swapped, and any other value leaves the mode unchanged for the
			// retry. The new mode is saved whether or not the retry succeeds, so later requests
			// start in it.
			if (TextUtils.isEmpty(_Result)) {
				// Toggle the connection mode and retry once
				if (Common.iUseIpOrHost.equals("0")) 
				{
					Common.iUseIpOrHost = "1";
				}
				else if (Common.iUseIpOrHost.equals("1"))
				{
					Common.iUseIpOrHost = "0";
				}

				_Result = _HttpOperation.postRequest(mUrl,
						requestParams, mContext,mAct,apnType);
				
				Common.saveUserInfo(mContext);
			}
		} else if (requestType.equals("GET")){
			HttpEngine _HttpEngine = new HttpEngine(requestType
					,mUrl, postContent);
			_Result = _HttpEngine.requestGet();
		}
		else
		{
			_Result  ="";
		}
		
		return _Result;
	}
	
	private void linkSelector(){
	    LinkSelector ls=new LinkSelector();
	    Common.iUseUrl=ls.chooseUrl();

	    Common.saveUserInfo(mContext);
	    LogUtil.e("##GET BEST URL:"+Common.iUseUrl);
	}

	@Override
	protected void onPostExecute(String result) {

		// Runs on the UI thread. requestTypeInt tells the observer which request finished, and result
		// may be null or empty on failure.
		mTaskObserver.postExecute(result, requestTypeInt);

	}


}
