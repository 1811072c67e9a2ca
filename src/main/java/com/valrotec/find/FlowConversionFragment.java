/*
 * Fetches a list of data-package offers for the user's phone number, shows them in a list, and
 * submits a purchase when the user confirms one. On attach, a carrier code is derived from
 * Common.iMyPhoneNumber and getInfoList posts it with an MD5 signature; resultAnalysis turns the
 * "status|json" reply into Bean rows in mDatas, which the adapter built in onCreateView displays.
 * Tapping a row opens a confirmation dialog whose OK button calls submitFlowRecharge, which posts
 * the number and offer id and toasts the server's message. The network callback and the list share
 * mDatas and mDatasNum, and the list height follows mDatasNum.
 */
package com.valrotec.find;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.Common;
import com.valrotec.http.InterfaceServer;
import com.valrotec.listview.Bean;
import com.valrotec.listview.CommonAdapter;
import com.valrotec.listview.ViewHolder;
import com.valrotec.utils.LogUtil;
import com.valrotec.utils.MD5;
import com.valrotec.utils.MobileUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.garnofen.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowConversionFragment extends Fragment {

	/**
	 * Rows shown by the list; the adapter wraps this same list instance, so rows added by
	 * packageData appear after notifyDataSetChanged.
	 */
	private List<Bean> mDatas = new ArrayList<Bean>();
	private CommonAdapter<Bean> mAdapter;
	private ListView mListView;
	
	/**
	 * Carrier code from MobileUtil, set in onAttach and read by every row's click listener to
	 * label the dialog; stays UNKNOWN if the lookup throws.
	 */
	private int mobileType = MobileUtil.UNKNOWN;
	/**
	 * List height in dp at 40 per row, e.g. 3 offers give 120; reset to 0 on each attach.
	 */
	private int mDatasNum = 0;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mobileType = getMobileType(Common.iMyPhoneNumber);
		mDatasNum = 0;
		getInfoList(mobileType);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_flow_recharge_intro_list,container, false);
		mListView = (ListView) view.findViewById(R.id.fragment_flow_lv);
		// The height applied here is 0 dp until a reply has been parsed.
		setListViewAdapter();
		return view;
	}
	
	
	private void setDatas(){
	}
	
	/**
	 * Only the OK button id triggers the purchase for flowId; any other id closes nothing and does
	 * nothing here.
	 */
	private void showCustomDialog(final String msgTitle,final String msg,final String flowId) {      
		CustomFlowConversionDialog dialog = new CustomFlowConversionDialog(getActivity()){
			@Override
			public void clickCallBack(int id) {
				switch (id) {
				case R.id.flowcharge_dialog_ok:
					submitFlowRecharge(flowId);
					break;
				default:
					break;
				}
			}
			@Override
			public void widgetCallback(TextView tvNum, TextView tvMsgTitle,
					TextView tvMsg) {
				tvNum.setText(Common.iMyPhoneNumber);
				tvMsgTitle.setText(msgTitle + "流量包:");
				tvMsg.setText(msg);
			}		
		};
		dialog.show();
    }
	
	private void DialogDismiss(AlertDialog dialog) {      
		dialog.dismiss();
	}
	
	
	/**
	 * Any exception from the lookup is swallowed and UNKNOWN returned, so rows are then labelled
	 * as unrecognised.
	 */
	private int getMobileType(final String mobile){
		int result = MobileUtil.UNKNOWN;
		try {			 
			result = MobileUtil.getMobileTypeByTaoBao(mobile);
			LogUtil.i("catName:" + result);
		} catch (Exception ex) {
		       ex.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * Only status "1" is parsed, as a JSON array of objects with "title" and "id"; e.g.
	 * "1|[{"title":"A","id":"7"}]" adds one row and sets mDatasNum to 40. A null result or any
	 * other status changes nothing.
	 */
	private void resultAnalysis(String result){
		if (null != result) {
			// The pipe is escaped because split takes a regex, where a bare | means alternation.
			String[] analysis = result.split("\\|");
			// With status "1" the JSON payload must follow the first "|", since analysis[1] is
			// read directly.
			if (analysis[0].equals("1")) {
				String json = analysis[1];
				JSONArray jsonArray;
				Bean bean = null;
				try {
					jsonArray = new JSONArray(json);
					for (int i = 0; i < jsonArray.length(); i++) {
						//40网课的item高度
						mDatasNum = jsonArray.length() * 40;
						JSONObject jsonObject = (JSONObject) jsonArray.get(i);
						String title = jsonObject.getString("title");
						String flowid = jsonObject.getString("id");
						LogUtil.i("title :" + title + "\nmoney:\nflowid:" + flowid);
						// Appends a row holding only title and id; the other three Bean fields are
						// empty strings.
						packageData(bean, title, flowid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					setListViewLayoutParams();
					mAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * The signature is the MD5 of type, agent id and salt concatenated in that order; if hashing
	 * throws, md5 stays null and is sent as such.
	 */
	private void getInfoList(int mType){
		
		final CusProgressDialog dialog = new CusProgressDialog(getActivity(), R.style.dialogBase);
		String url = "http://203.0.113.10:8008/lyb/tel/list.php";
		String md5 = null;
		try {
			md5 = MD5.getMD5(new StringBuilder()
					.append(mType).append(Common.iAgentId)
					.append("YOUR_SIGN_SALT").toString());
		} catch (Exception e) {
		}
		final RequestParams params = new RequestParams();
		params.addBodyParameter("type", String.valueOf(mType));
		params.addBodyParameter("softId", Common.iAgentId);
		params.addBodyParameter("md5", md5);
		RequestCallBack<String> request = new RequestCallBack<String>(){
			@Override
			public void onStart() {
				super.onStart();
				// The progress dialog shows from request start until either success or failure
				// dismisses it.
				dialog.show();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtil.i("onSuccess :" + responseInfo.result);
				// Rows are parsed and the list refreshed before the dialog is dismissed.
				resultAnalysis(responseInfo.result);
				dialog.dismiss();
				}
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.i("onFailure :" + msg);
				dialog.dismiss();
			}
		};
		InterfaceServer.getInstance().requestInterface(params, request, url);
	}
	
	/**
	 * Rows are never removed, so a later reply appends to those already in mDatas.
	 */
	private void packageData(Bean bean ,String title,String id){
		mDatas.add(new Bean(title, id, "" , "", ""));
	}
	
	private void setListViewAdapter() {
		LogUtil.i("DatasNum :" + mDatasNum);
		setListViewLayoutParams();
		mListView.setAdapter(mAdapter = new CommonAdapter<Bean>(getActivity(), mDatas, R.layout.flow_recharge_list_item) {

			@Override
			public void convert(ViewHolder viewHolder, Bean item) {
				final String title = item.getTitle();
				final String id = item.getId();
				viewHolder.setText(R.id.id_tv_flow_list_item,item.getTitle());
				// The listener captures this row's title and id as finals; convert runs again for
				// a recycled view, so each click uses the offer currently shown.
				viewHolder.getView(R.id.id_tv_flow_list_item).setOnClickListener(new View.OnClickListener() {
						
					String type ;
						
					@Override
					public void onClick(View v) {
						// The carrier label is chosen at click time from mobileType, with any
						// unmatched code falling to the default label.
						switch (mobileType) {
						case MobileUtil.CMCC:
							type = "中国移动";
							break;
						case MobileUtil.TELECOM:
							type = "中国电信";
							break;
						case MobileUtil.UNICOM:
							type = "中国联通";
							break;
						default :
							type = "无法识别";
							break;
						}
						showCustomDialog(type, title, id);
					}
				});
				
			}
		
		});		
	}
	
	private void setListViewLayoutParams(){
		// Converts mDatasNum from dp to pixels for the device density, e.g. 120 dp at density 2.0
		// gives 240 px; the int cast truncates fractions.
		float metrHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mDatasNum, getResources().getDisplayMetrics());
		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		params.height = (int) metrHeight;
	}
	
	/**
	 * Signs the number twice, then offer id, agent id and salt, matching the mobile and paytel
	 * fields that both carry the user's own number; the progress dialog shows immediately.
	 */
	private void submitFlowRecharge(final String flowid){
		final CusProgressDialog dialog = new CusProgressDialog(getActivity(), R.style.dialogBase);
		dialog.show();
		String url = "http://203.0.113.10:8008/lyb/tel/pay.php";
		String md5 = null;
		try {
			md5 = MD5.getMD5(new StringBuilder()
					.append(Common.iMyPhoneNumber).append(Common.iMyPhoneNumber)
					.append(flowid).append(Common.iAgentId)
					.append("YOUR_SIGN_SALT").toString());
		} catch (Exception e) {
		}
		final RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", Common.iMyPhoneNumber);
		params.addBodyParameter("paytel", Common.iMyPhoneNumber);
		params.addBodyParameter("softId", Common.iAgentId);
		params.addBodyParameter("md5", md5);
		params.addBodyParameter("flowId", flowid);
		RequestCallBack<String> request = new RequestCallBack<String>(){
			@Override
			public void onStart() {
				super.onStart();
				LogUtil.i("Mobile :" + Common.iMyPhoneNumber + "\nflowId :" + flowid);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				LogUtil.i("onSuccess :" + responseInfo.result);
				// The reply is split as "code|message"; the message part is toasted whatever the
				// code is, and nothing is shown when there is no "|".
				String[] result = responseInfo.result.split("\\|");
				if (result.length > 1 && result[0] != null && result[1] != null) {
					Toast.makeText(getActivity(), result[1], Toast.LENGTH_LONG).show();
				}
				}
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtil.i("onFailure :" + msg);
				// The network error text is shown to the user before the dialog is dismissed.
				Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
				dialog.dismiss();
			}
		};
		InterfaceServer.getInstance().requestInterface(params, request, url);
	}
	
	
	
}
