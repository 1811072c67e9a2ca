/*
 * Login or registration screen. The submit click checks the network, then `bangDing` checks the
 * phone number and password, and `submitBangDing` posts a signed form through `FormRequestTask`
 * with request code 1. `postExecute` branches on the request code. Code 1 parses a "|"-separated
 * reply and on success stores the account in `Common`'s static fields, saves it, drops cached SIP
 * data and closes the screen. Code 2 reads an XML reply through `paramXml` and may resend
 * `submitValidate`. Code 3 either resubmits with a certificate from the server or asks the user
 * for one.
 */
package com.valrotec.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valrotec.Common;
import com.valrotec.VIVOApplication;
import com.valrotec.http.RequestTask;
import com.valrotec.http.FormRequestTask;
import com.valrotec.http.RequestTaskInterface;
import com.valrotec.sip.SipConfig;
import com.valrotec.utils.MD5;
import com.garnofen.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class BangDingActivity extends Activity implements RequestTaskInterface
{
	
	private String TAG = "BangDingActivity";
	private EditText metPhoneNumber,metPassword, metCarAccount;
	private Button mBtnFindPwd, mSubmit;
	private int code;
	private String mAccount, mCertification, mBangDingFail;
	ProgressDialog mProgressDialog = null;
	private String msPhoneNumber, msPassword, msCarAccount;
	private Handler mHandler;
	private TextWatcher textWatcher;
	/**
	 * Text length recorded around each edit; the watcher adds a dash only when the text has grown,
	 * so deleting back past a dash does not re-add it.
	 */
	private int strLength;
	
	private int request_type;
	private int submitCount = 0;
	// 验证码提交计数
	private int submitValidateCount = 0;
	private String platform = "android";
	private String version = "2";
	// 判断绑定或者注册 0：为绑定；1：为注册。默认为绑定
	private int mFrom = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bangding);
		// 获取用户信息
		Common.getUserInfo(this);
		
		// A missing extra gives 0, the login mode.
		mFrom = getIntent().getIntExtra("from", 0);
		
		initView();
		initListener();
	}
	
	private void initView()
	{
		metPhoneNumber = (EditText)findViewById(R.id.bangding_edit1);
		metPassword = (EditText)findViewById(R.id.bangding_edit2);
		metCarAccount = (EditText)findViewById(R.id.bangding_edit_agent);

		mBtnFindPwd = (Button)findViewById(R.id.btn_find_pwd);
		mSubmit = (Button)findViewById(R.id.bangding_submit);
		// Values other than 0 or 1 keep the layout's own button text and visibility.
		if (mFrom == 0)
		{
			mSubmit.setText("登    录");
			mBtnFindPwd.setVisibility(View.VISIBLE);
		}
		else if (mFrom == 1)
		{
			mSubmit.setText("注    册");
			mBtnFindPwd.setVisibility(View.GONE);
		}
		
		// Prefills the number loaded by `Common.getUserInfo` in `onCreate`, with the cursor at the
		// end.
		if (null != Common.iMyPhoneNumber && Common.iMyPhoneNumber.length() > 0)
		{
			metPhoneNumber.setText(Common.iMyPhoneNumber);
			metPhoneNumber.setSelection(Common.iMyPhoneNumber.length());
		}
		
		textWatcher = new TextWatcher()
		{
			CharSequence tmp1, tmp2;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				tmp2 = s;
				// 判断是否需要加破折号
				if (3 == tmp2.length() && tmp2.length() > strLength)
				{
					String str = s.toString() + "-";
					metPhoneNumber.setText(str);
					metPhoneNumber.setSelection(str.length());
				}
				if (8 == tmp2.length() && tmp2.length() > strLength)
				{
					String str = s.toString() + "-";
					metPhoneNumber.setText(str);
					metPhoneNumber.setSelection(str.length());
				}
				// 记录变更后字符串的长度
				strLength = s.length();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				tmp1 = s;
				// 记录变更前字符串的长度
				strLength = s.length();
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		};
		metPhoneNumber.addTextChangedListener(textWatcher);
	}
	
	private void initListener()
	{
		mSubmit.setOnClickListener(new OnBangDingClickListener());
		mBtnFindPwd.setOnClickListener(new OnBangDingClickListener());
	}
	
	private void bangDing()
	{
		
		// The number is passed through `Common.replaceBlank` and then has its dashes removed, so
		// "138-1234-5678" reaches `Common.isMobileNO` as "13812345678".
		msPhoneNumber = metPhoneNumber.getText().toString();
		// 格式化数字
		msPhoneNumber = Common.replaceBlank(msPhoneNumber);
		// 十一位数字,去除破折号
		msPhoneNumber = msPhoneNumber.replaceAll("-", "");
		if (msPhoneNumber.length() == 0 || !Common.isMobileNO(msPhoneNumber))
		{
			Toast.makeText(this, R.string.bangding_7, 3000).show();
		}
		else
		{
			msPassword = metPassword.getText().toString();
			if (msPassword.length() == 0)
			{
				// 密码不能为空
				Toast.makeText(this, R.string.bangding_8, 3000).show();
			}
			else
			{
				// No certificate on this path, and the progress dialog is shown.
				submitBangDing(msPhoneNumber, msPassword, null, true);
			}
		}
	}
	
	/**
	 * 提交绑定
	 * 
	 * @param pNumber
	 * @param pPassword
	 * @param pCertificate
	 *            验证码
	 * @param pIsDialog
	 */
	private void submitBangDing(String pNumber, String pPassword, String pCertificate,
			boolean pIsDialog)
	{
		// When `pIsDialog` is false no dialog is shown. Any exception while showing it is ignored,
		// so the request is still sent.
		if (pIsDialog)
		{
			try
			{
				if (this.isFinishing())
				{
					return;
				}
				mProgressDialog = ProgressDialog.show(BangDingActivity.this,
						getString(R.string.app_progress_title),
						getString(R.string.app_progress_tip), true, false);
				mProgressDialog.setCancelable(true);
			}
			catch (Exception e)
			{
			}
		}
		
		// Recorded only in this field; `postExecute` branches on the code given to
		// `FormRequestTask`, which is 1 here.
		request_type = 1;
		// 地址
		String url = Common.bangdingPath();
		// 请求参数
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", pNumber);
		params.put("password", pPassword);
		params.put("softid", Common.iAgentId);
		params.put("platform", platform);//model imei
		params.put("model",Common.iModel);
		params.put("imei",Common.iIMSI);
		params.put("version", version);
		params.put("multiAgent", Common.iMultiAgent);
		try {
			// The sent signature joins number, agent id, password and a fixed suffix. The digest
			// logged on the next line leaves out the password, so it differs from the one sent.
			params.put("md5", MD5.getMD5(pNumber + Common.iAgentId + pPassword + "ysw"));
			Log.i(TAG, "md5"+ MD5.getMD5(pNumber + Common.iAgentId + "ysw"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		new FormRequestTask(this, url, params, "POST", this,1,"login").execute(url);
		submitCount++;// 提交次数
		// 日志中屏蔽密码
		Map<String, String> logParams = new HashMap<String, String>(params);
		logParams.put("password", "***");
		logParams.put("md5", "***");
		Log.i(TAG, " submitBangDing  = "+logParams);
		Log.i(TAG, " submitBangDing send = "+url);
		Log.i(TAG, "send url = "+Common.bangdingPath());
	}
	
	/*
	 * 提交验证
	 */
	private void submitValidate(String pAccount, String pPhoneNumber, String pPassword,
			String validatecode)
	{
		// Builds the XML body by plain concatenation with `validate` fixed at 0. The log line
		// masks the password by replacing its exact element text.
		request_type = 2;
		// 地址
		String url = Common.validatePath();
		// 请求参数,
		String param = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><account>" + pAccount
				+ "</account><msisdn>" + pPhoneNumber + "</msisdn><password>" + pPassword
				+ "</password><smsvalidate>" + Common.smsvalidate
				+ "</smsvalidate><validate>0</validate><validatecode>" + validatecode
				+ "</validatecode></request>";
		// Request code 2 routes the reply to the XML branch of `postExecute`.
		new RequestTask(this, url, param, "POST", this, 2).execute(url);
		submitValidateCount++;
		Log.i(TAG, "submitValidate = " + param.replace("<password>" + pPassword + "</password>",
				"<password>***</password>"));
		
	}
	
	
	
	@Override
	public void postExecute(String result, int requestType)
	{
		// A null or empty reply skips all parsing and shows only the generic failure message.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		if (result != null && !result.equals(""))
		{
			
			Log.i(TAG, "return = "+result);
			if (1 == requestType)
			{
				Log.i(TAG, "1==request_type");
				// 解析返回结果
				if (result != null)
				{
					// For example, "1|A100|5678" stores account A100 and certification 5678 and
					// saves them. With "1|A100|note", "note" is still stored as the certification
					// at the first check, and the toast also shows it.
					String[] temp = Common.split(result, "|");
					// 返回结果
					for (int i = 0; i < temp.length; i++)
					{
						Log.i(TAG, "tmp["+i+"]= "+temp[i]);
					}
					if (temp.length >= 2)
					{
						if (null != temp[0] && temp[0].equals("1"))
						{
							{
								// Success
								Common.iMyPhoneNumber = msPhoneNumber;
								Common.iPassword = msPassword;
								Common.iAccount = temp[1];
								// 保存员工工号
								if (temp.length >= 3)
								{
									Common.iCertification = temp[2];
								}
								Common.saveUserInfo(this);// 保存用户账户
								// 注册成功，跳到首页
								Toast.makeText(this, R.string.bangding_9, 2000).show();
								
								// 第三个字段有值时的处理
								if (temp.length >= 3 && temp[2] != null)
								{
									if (Common.isNumeric(temp[2]))
									{
									
										// 保存员工工号
										Common.iCertification = temp[2];
										Common.saveUserInfo(this);// 保存用户账户
									}
									// 将无用的信息显示
									else
									{
										Toast.makeText(this, temp[2], 2000).show();
									}
									
								}
								// 清除所有保存的SIP信息，待重新登录后再获取
								
								Common.g_SipIp = null;// 清除上次的SIP账号信息
								Common.g_SipNum = null;// 清除上次的SIP账号信息
								Common.g_SipPwd = null;// 清除上次的SIP账号信息
								Common.saveUserInfo(this);
								
								// 判断如果SIP注册成功则注销，达到换号重新注册的目的
								try{
									if (SipConfig.g_RegisterSuc){
										VIVOApplication.DestroySip();
									}
								}catch(Exception e){
									e.printStackTrace();
								}
								
								finish();
							}
							
						}
						else if (null != temp[0] && temp[0].equals("0"))
						{
							
							// A reply such as "0|reason" shows the generic failure followed by the
							// server's reason.
							if (temp[1] != null)
							{
								Toast.makeText(this, R.string.bangding_10, 3000).show();
								Toast.makeText(this, temp[1], 3000).show();
							}
							
						}
						else
						{
							Toast.makeText(this, R.string.bangding_10, 3000).show();
						}
					}
					else
					{
						// Replies with fewer than two fields show the raw reply after the failure
						// message.
						Toast.makeText(this, R.string.bangding_10, 3000).show();
						Toast.makeText(this, result, 3000).show();
					}
				}
				else
				{
					String bangdingFail = getResources().getString(R.string.bangding_10);
					bangdingFail += "null";
					Toast.makeText(this, bangdingFail, 3000).show();
				}
			}
			else if (requestType == 2)
			{
				// Success is code "0" inside the reply's `ret` element; the account number is read
				// from its `number` element.
				if (paramXml(result, "code").equals("0"))
				{// Success
					Common.iMyPhoneNumber = msPhoneNumber;
					Common.iPassword = msPassword;
					Common.iAccount = paramXml(result, "number");
					
					Common.saveUserInfo(this);// 保存用户账户
					Toast.makeText(this, R.string.bangding_9, 3000).show();// 注册成功，跳到首页
					finish();
				}
				else
				{// 失败则重新提交验证
					// Resends with an empty code while fewer than three validations have been
					// sent, so there are at most three sends in all, counting the first one made
					// through `submitValidate`.
					if (submitValidateCount < 3)
					{
						submitValidate(mAccount, msPhoneNumber, msPassword, "");
					}
					else
					{
						Toast.makeText(this, R.string.app_sms_code_fail, 3000).show();
					}
				}
			}
			else if (3 == requestType)
			{
				Log.i(TAG, "certificate " + result);
				// 解析返回结果
				String[] temp = Common.split(result, "|");
				// "1|code" resubmits at once with the server's certificate. "0" asks the user for
				// a numeric code; an empty entry only repeats the prompt text as a toast and sends
				// nothing.
				if (temp[0].equals("1"))
				{
					mCertification = temp[1];
					Common.iCertification = temp[1];
					submitBangDing(msPhoneNumber, msPassword, mCertification, true);
				}
				else if (temp[0].equals("0"))
				{// 弹出验证码输入框
					final EditText inputCert = new EditText(this);
					inputCert.setInputType(InputType.TYPE_CLASS_NUMBER);
					// 用Builder构造器来创建一个对话框
					AlertDialog.Builder builder = new AlertDialog.Builder(this); // 创建对话框
					builder.setTitle(R.string.bangding_18)
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(inputCert)
							.setNegativeButton(R.string.app_cancel, null);
					builder.setPositiveButton(R.string.app_ok,
							new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									
									mCertification = inputCert.getText().toString();
									Common.iCertification = mCertification;
									if (mCertification.length() > 0)
									{
										submitBangDing(msPhoneNumber, msPassword,
												mCertification,true);
									}
									else
									{
										Toast.makeText(BangDingActivity.this,
												R.string.bangding_18, 3000).show();
									}
									
								}
							});
					builder.show();// 显示对话框
				}
				// Saves whatever certification this branch has set, including a value set before
				// the user answers the dialog.
				Common.saveUserInfo(this);
			}
		}
		else
		{
			Toast.makeText(this, R.string.bangding_10, 3000).show();
		}
		
	}
	
	/**
	 * 解析XML
	 * 
	 * @param xml
	 * @param nodeName
	 * @return
	 */
	private String paramXml(String xml, String nodeName)
	{
		// Looks for a `ret` child of the root element and returns the text of its first child
		// named `nodeName`. Given "<r><ret><code>0</code><number>123</number></ret></r>" and
		// "number", it returns "123". It returns null when no such element exists or parsing
		// fails.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		String value = null;
		try
		{
			// 禁止外部实体
			try
			{
				// DOCTYPE declarations are refused. If the parser does not support that feature,
				// it falls back to not expanding entity references.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException e)
			{
				factory.setExpandEntityReferences(false);
			}
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream inputStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			// 得到Document对象
			Document document = builder.parse(inputStream);
			Element element = document.getDocumentElement(); // 得到根结点
			NodeList nodes = element.getChildNodes();
			// 遍历子结点，查找"ret"结点
			for (int i = 0; i < nodes.getLength(); i++)
			{
				Node node = nodes.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE)
				{
					Element child = (Element)node;
					if ("ret".equals(child.getNodeName()))
					{
						NodeList chNodeList = child.getChildNodes();
						for (int j = 0; j < chNodeList.getLength(); j++)
						{
							Element chElement = (Element)chNodeList.item(j);
							if (nodeName.equals(chElement.getNodeName()))
							{
								value = chElement.getFirstChild().getNodeValue();
								return value;
							}
						}
						
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return value;
	}
	
	/**
	 * One listener class serves both the submit and find-password buttons and branches on the
	 * clicked view's id.
	 */
	private class OnBangDingClickListener implements View.OnClickListener
	{
		
		@Override
		public void onClick(View v)
		{
			int _ViewID = v.getId();
			switch (_ViewID)
			{
				case R.id.title_btn1:
					finish();
					break;
				case R.id.bangding_submit:
					// Only a result of 3 from `Common.isConnNetWork` goes on to `bangDing`; any
					// other value shows the no-network message.
					if (Common.isConnNetWork(BangDingActivity.this) == 3)
					{
						bangDing();
					}
					else
					{
						Toast.makeText(BangDingActivity.this, R.string.no_network, 3000).show();
					}
					break;
				
				case R.id.btn_find_pwd:
				{
					startActivity(new Intent(BangDingActivity.this,
							FindPasswordActivity.class));
				}
					break;
			}
		}
	}
}
