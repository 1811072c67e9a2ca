/*
 * Main tabbed screen of the dialer. It hosts six other activities as tabs and keeps a bottom
 * radio-button bar in step with the current tab. It also drives the keypad and call-bar views
 * through DialActivity's shared instance. onCreate loads user data into static Common fields,
 * starts services, handles the saved log file and, on one network state, asks for system settings.
 * Replies come back through postExecute keyed by request type and chain onward: settings (7), then
 * login (1), then messages (4) or an update check (5), then the APK download (6); each update
 * check first sends a cert request (3). Signal-strength listening is switched off in onPause and
 * back on in onResume, which also reloads contacts and call log on a background thread.
 */
package com.valrotec;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.valrotec.db.DatabaseHelper;
import com.valrotec.find.FindActivity;
import com.valrotec.http.DownLoadAPK;
import com.valrotec.http.InterfaceServer;
import com.valrotec.http.NetWorkUtil;
import com.valrotec.http.RequestTask;
import com.valrotec.http.FormRequestTask;
import com.valrotec.http.RequestTaskInterface;
import com.valrotec.http.UpdateProcessInterface;
import com.valrotec.service.FloatWindowService;
import com.valrotec.service.GetAdertService;
import com.valrotec.setting.AnalysisXML;
import com.valrotec.setting.BangDingActivity;
import com.valrotec.sip.SipConfig;
import com.valrotec.utils.CrashHandler;
import com.valrotec.utils.LogUtil;
import com.valrotec.utils.MD5;
import com.valrotec.utils.MobileUtil;
import com.valrotec.utils.PreferencesWrapper;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.garnofen.R;
import com.garnofen.service.UpdataInfoService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

/**
 * 主页界面
 */
public class VIVOActivity extends TabActivity implements CompoundButton.OnCheckedChangeListener, RequestTaskInterface,
        UpdateProcessInterface {
    private static final String TAG = "YaloeActivity";

    /**
     * Filled by initView. Each tab is reached by its string tag through setCurrentTabByTag and
     * shows one of the Intents below.
     */
    private TabHost mHost;
    private Intent mGRSCIntent;
    private Intent mTXLIntent;
    private Intent mMoreIntent;
    private Intent mDialIntent;
    private Intent mCalllogIntent;

    private Button mBtndelete;

    private Intent mWeishopIntent;
    /**
     * Toggle for clicks on the dial radio button: true sends the next click down the hide-keypad
     * branch and flips it to false; false shows the keypad and flips it back. Most other tabs set
     * it false, so returning to dial and clicking shows the keypad.
     */
    public boolean misDialCheck = true;

    public LinearLayout mLayoutBackCallBtn;
    public LinearLayout mLayoutSipCallBtn;

    public LinearLayout mlayCallBar;
    public LinearLayout mlayCall;
    public ImageButton mbtnHideCallBar;
    public ImageButton mbtnAddContact;
    public RelativeLayout mLayBtn;
    public RadioButton mBtnKeyBord;

    public LinearLayout mlayMainTabGroup;
    public LinearLayout mlayDialShow;
    private Handler mHandler;
    /**
     * Created by showUpdateDialog just before the download starts, moved by processUpdate, and
     * dismissed when the type 6 result arrives.
     */
    private ProgressBar mProgressBar;
    private AlertDialog mProgressDialog;
    private String msg = "";
    /**
     * Text for showMessageTip, taken from the type 4 reply with literal backslash-n sequences
     * turned into line breaks.
     */
    private String message = "";

    private ProgressDialog progressDialog = null;
    private int repeatCount = 0;
    /**
     * Type code of the latest request; postExecute branches on the code handed back with each
     * result: 1 login, 3 cert, 4 message, 5 update check, 6 download, 7 settings. submitGetMsg
     * passes 4 directly and leaves this field unchanged.
     */
    int request_type = 1;

    private RadioButton mbtnWeishop;
    private FrameLayout mFrameWeishop;
    private DisplayMetrics displayMetrics;
    private String mReturnMSG;
    private JSONArray mDaHao;
    /**
     * Created in initView with true, which makes its thread a daemon.
     */
    private Timer timer = null;

    /**
     * Built by initSysTipPopupwindow; dismissed when the options menu closes and in onDestroy,
     * each time after a null check.
     */
    private PopupWindow mPopupSysMsg;

    private TimerTask task = null;

    public static final String LAST_KNOWN_VERSION_PREF = "last_known_version";

    /**
     * Row key in msg_db for the stored system message; getLocalMsg copies that row's version into
     * the field below, and the type 4 handler writes it back with the new text.
     */
    private int type = 6;
    private String version = "1.0";
    /**
     * Set from the url tag of a successful update-check reply and read by downloadAPK.
     */
    private String mAPKUrlPath = "";
    /**
     * Sent as the platform value in the settings, cert and message requests; the update request
     * writes "Android" itself.
     */
    private String platform = "android";

    private VIVOApplication mApplication;
    /**
     * Guards onResume's reload thread: the thread clears it while loading contacts and call log
     * and sets it again once both are stored, so a resume during that window starts no second
     * load.
     */
    private boolean isDataLoadFinish = true;

		private MyPhoneStateListener phoneStateListener;
		private TelephonyManager telephonyManager;

    /**
     * The tag is what setCurrentTabByTag looks for; label and icon come from resources and the
     * Intent's activity is started inside the tab.
     */
    private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, final Intent content) {
        return this.mHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon))
                .setContent(content);
    }

    /**
     * The order matters: the layout must be set before initView's findViewById calls, and stored
     * user info must be loaded before the phone number check and the requests that send it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

			// Keeps Common.g_Signal current from signal-strength callbacks; paired with
			// LISTEN_NONE in onPause and re-registered in onResume.
			phoneStateListener = new MyPhoneStateListener();telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        // Stored before anything else runs so getInstance and instance() hand out this running
        // activity.
        instance = this;
        mApplication = (VIVOApplication) getApplication();

        initView();

        // Fills Common from saved data; an empty phone number afterwards means the account is not
        // bound, so the binding prompt is shown.
        Common.getUserInfo(this);
        if (Common.iMyPhoneNumber.length() == 0) {
            welcome();
        }

			Common.androidOsInfo();

        // Installs the crash handler on the application context and resends earlier unsent
        // reports.
        CrashHandler crashHandler = CrashHandler.getInstance();
            crashHandler.init(getApplicationContext());// 注册crashHandler
            crashHandler.sendPreviousReportsToServer();// 发送以前没发送的报告(可选)

        // Only when isConnNetWork returns 3 is the settings request sent; its reply in postExecute
        // starts the login chain.
        if (Common.isConnNetWork(this) == 3) {
            submitGetSetting();
        }

        // The floating window service starts only when Common.iDesktopFloat is 0.
        if (Common.iDesktopFloat == 0) {
            startService(new Intent(this, FloatWindowService.class));// 开启服务
        }

        // The ad service is started under the same network-state check as the settings request.
        if (Common.isConnNetWork(this) == 3) {
            startService(new Intent(this, GetAdertService.class));// 开启后台服务
        }

		// submitFile is called on the existing test.txt before log() appends a start line with the
		// phone number, APN type and last signal value, so that line goes into the file for the
		// next start.
		submitFile(getFilesDir(), "test.txt");String apntype = NetWorkUtil.getAPNType(getApplicationContext());log(Common.iMyPhoneNumber+"|Start("+apntype + "," + Common.g_Signal +")");

		}

	/**
	 * Appends msg plus CRLF to test.txt in the application files directory, the same file
	 * submitFile reads.
	 */
	void log(String msg){File path = VIVOApplication.mContext.getFilesDir();WriterFile(path+"/test.txt",msg + "\r\n");}

	/**
	 * Appends text by opening the file read-write, which creates it if missing, and seeking to its
	 * current length before writing. writeBytes keeps only the low eight bits of each char. An
	 * IOException is printed and otherwise ignored.
	 */
	public static void WriterFile(String filePath,String notebody)
		{// 将内容追加到文件末尾
		    try{
				LogUtil.i("WriteStream...");

		        RandomAccessFile randomFile = new RandomAccessFile(filePath, "rw");   // 定义读写方式为读写 ;   
		        long fileLength = randomFile.length();  //获取文件长度,方便我们下一步往指定的位置追加新的内容
		        randomFile.seek(fileLength);            //将文件指针移动到文件末尾  
		        
		        randomFile.writeBytes(notebody);
		        randomFile.close();//记得关闭流
		    }
		    catch(IOException e){
		        e.printStackTrace();
		    }
		}
    
    /**
     * Does nothing when the file is missing or empty, since File.length() returns 0 for both. When
     * Common.g_Uploadlog is "0" the file is deleted without upload. Otherwise it is posted as a
     * multipart form, and a reply or a failure both set Common.mLinkSelector and send the cert
     * request. Any exception in the method is caught and dropped.
     */
    private void submitFile(final File directory, final String fileName) {try {
        final File file = new File(directory, fileName);
        if (file.length() != 0){
            if (Common.g_Uploadlog.equals("0")){
                Log.e("test", "Common.g_Uploadlog = " + Common.g_Uploadlog);
                Common.mLinkSelector = true;
                file.delete();
            }else {
                String url = "http://203.0.113.10:8008/abnormal.php";
                // Multipart body: the file under abnfile plus action name, phone number and agent
                // id.
                RequestParams requestParams = new RequestParams();
                requestParams.addBodyParameter("abnfile",file);
                requestParams.addBodyParameter("act", "abnormal");
                requestParams.addBodyParameter("mobile", Common.iMyPhoneNumber);
                requestParams.addBodyParameter("softid", Common.iAgentId);
                HttpUtils http = new HttpUtils();
                RequestCallBack<String> handler = new RequestCallBack<String>(){
                    @Override
                    public void onStart() {
                        LogUtil.w("abnormal submit onStart...." + fileName);
                        super.onStart();
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo){
                        // Any reply triggers the cert request; the reply body only decides whether
                        // the log file is removed.
                        if (responseInfo.toString()!=null){
                            Common.mLinkSelector = true;
                            submitGetCert();
                            // split takes a regex, hence the escaped pipe. For example "1|ok"
                            // gives two parts with "1" first, so the state is logged and the file
                            // deleted; "0|x" or "1|a|b" keep the file for the next start.
                            String[] abnormalstr = responseInfo.result.toString().split("\\|");
                            Log.e("test","######abnormal submit suc:"+responseInfo.result+" Suc:"+abnormalstr+"##########");
                            if (abnormalstr.length == 2 && abnormalstr[0].equals("1")){
                                LogUtil.i("State:"+abnormalstr[1]);
                                file.delete();
                            }
                        }
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Common.mLinkSelector = true;
                        submitGetCert();
                    }
                };
                InterfaceServer.getInstance().requestInterface(requestParams,handler,url);
            }
        }
    }catch(Exception e){}}

    /**
     * Called from onCreate only when no phone number is stored.
     */
    private void welcome() {
        getIntent();
        showBangdingTip();
    }

    private static VIVOActivity instance;

    /**
     * Returns the instance stored by onCreate; the double-checked block constructs one with new
     * only when nothing is stored yet.
     */
    public static VIVOActivity getInstance() {
        if (instance == null) {
            synchronized (VIVOApplication.class) {
                if (instance == null) {
                    instance = new VIVOActivity();
                }
            }
        }
        return instance;
    }

    /**
     * Sets up shared screen metrics, the weishop tab's initial visibility, the tab intents, every
     * button listener and the six tabs, then opens the dial tab.
     */
    private void initView() {

        timer = new Timer(true);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Screen size goes into Common for use elsewhere.
        Common.iWidthPixels = displayMetrics.widthPixels;
        Common.iHeightPixels = displayMetrics.heightPixels;
	 
	mbtnWeishop  =(RadioButton) findViewById(R.id.main_tab_weishop);
        mFrameWeishop = (FrameLayout) findViewById(R.id.flay_weishop);
        // The weishop tab shows only with a non-empty stored URL; a later settings reply can show
        // or hide it again.
        if (Common.iWeiShopUrl != null && Common.iWeiShopUrl.length() != 0) {
            mFrameWeishop.setVisibility(View.VISIBLE);
            mbtnWeishop.setText(Common.iWeiShopName);
        } else {
            mFrameWeishop.setVisibility(View.GONE);
        }

        mGRSCIntent = new Intent(this, FindActivity.class);
        mTXLIntent = new Intent(this, ContactsActivity.class);
        mMoreIntent = new Intent(this, HomeActivity.class);
        mDialIntent = new Intent(this, DialActivity.class);
        mWeishopIntent = new Intent(this, WeishopActivity.class);
        mCalllogIntent = new Intent(this, CallLogActivity.class);
        mlayMainTabGroup = (LinearLayout) findViewById(R.id.main_tab_group);

        mlayCallBar = (LinearLayout) findViewById(R.id.lay_show_call);
        mlayCall = (LinearLayout) findViewById(R.id.dialcall);
        mLayBtn = (RelativeLayout) findViewById(R.id.bottom_call_button_layout);

        mLayoutBackCallBtn = (LinearLayout) findViewById(R.id.btn_backcall);

        mLayoutSipCallBtn = (LinearLayout) findViewById(R.id.btn_webcall);

        mlayCall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialActivity.getInstance().submitTypedNumberCall();
            }
        });
        mbtnHideCallBar = (ImageButton) findViewById(R.id.ibtn_dial);
        // Hides the call bar, brings back the tab group and returns to the dial tab with only the
        // dial button checked.
        mbtnHideCallBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mlayCallBar.setVisibility(View.GONE);
                mlayMainTabGroup.setVisibility(View.VISIBLE);
                // Clears all six buttons first so that checking dial leaves it as the only checked
                // one.
                setRadioButtonCheckedToFalse();
                mHost.setCurrentTabByTag("dial_tab");
                ((RadioButton) findViewById(R.id.main_tab_dial)).setChecked(true);
            }

        });

        mbtnAddContact = (ImageButton) findViewById(R.id.ibtn_add_contact);
        mbtnAddContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DialActivity.getInstance().insertContact();
            }

        });
        mBtnKeyBord = (RadioButton) findViewById(R.id.main_tab_dial);

        ((RadioButton) findViewById(R.id.main_tab_grsc)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.main_tab_txl)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.main_tab_weishop)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.main_tab_more)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.main_tab_dial)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.main_tab_calllog)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(R.id.main_tab_dial)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Length of the typed number picks which views change. Hiding with "123" typed
                // only hides the keypad; hiding with nothing typed also shows the call log list
                // and hides mlayOval. Showing with nothing typed and Common.iIsHasAD true swaps
                // those two back.
                int dialloglength = DialActivity.getInstance().numberTextView.getText().toString().length();

					// Unchecking dial here does not change tabs, because onCheckedChanged acts
					// only when a button becomes checked.
					if(misDialCheck) {
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setChecked(false);
                    misDialCheck = false;
									if(dialloglength>0) {

											DialActivity.getInstance().mlayDial.setVisibility(View.GONE);

									} else {
											DialActivity.getInstance().mlayDial.setVisibility(View.GONE);
											DialActivity.getInstance().mDiallogList.setVisibility(View.VISIBLE);
											DialActivity.getInstance().mlayOval.setVisibility(View.GONE);
									}
									
                } else {
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setChecked(true);
                    misDialCheck = true;

									if(dialloglength>0) {
										DialActivity.getInstance().mlayDial.setVisibility(View.VISIBLE);
										
									} else {
									DialActivity.getInstance().mlayDial.setVisibility(View.VISIBLE);
									if(Common.iIsHasAD) {
										DialActivity.getInstance().mDiallogList.setVisibility(View.GONE);
										DialActivity.getInstance().mlayOval.setVisibility(View.VISIBLE);
									}
								}
								
								

                }
            }
        });
        // Six tabs are added in this order; other methods switch by the tags given here.
        mHost = getTabHost();
        TabHost localTabHost = this.mHost;
        localTabHost.addTab(buildTabSpec("mgrsc_tab", R.string.bar_grsc, R.drawable.grsc, mGRSCIntent));
        localTabHost.addTab(buildTabSpec("mtxl_tab", R.string.bar_txl, R.drawable.txl, mTXLIntent));
        localTabHost.addTab(buildTabSpec("more_tab", R.string.bar_more, R.drawable.more, mMoreIntent));
        localTabHost.addTab(buildTabSpec("dial_tab", R.string.agent_tab, R.drawable.more, mDialIntent));
        localTabHost.addTab(buildTabSpec("weishop_tab", R.string.weishop_tab, R.drawable.more, mWeishopIntent));
        localTabHost.addTab(buildTabSpec("calllog_tab", R.string.calllog_tab, R.drawable.more, mCalllogIntent));

        // Starts on the dial tab; checking dial fires onCheckedChanged, which clears the others
        // and selects the same tab.
        this.mHost.setCurrentTabByTag("dial_tab");
        ((RadioButton) findViewById(R.id.main_tab_dial)).setChecked(true);
        ((RadioButton) findViewById(R.id.main_tab_txl)).setChecked(false);
        // Same action as the call bar: DialActivity places a call to the typed number.
        mLayoutBackCallBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                DialActivity.getInstance().submitTypedNumberCall();

            }
        });

        // Direct call runs only while SipConfig.g_RegisterSuc is true; otherwise a toast reports
        // that registration failed.
        mLayoutSipCallBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SipConfig.g_RegisterSuc) {
                    DialActivity.getInstance().submitBackCall(true);// 直拨传true
                } else {
                    Toast.makeText(VIVOActivity.this, "直拨注册失败", 2000).show();
                }
            }

        });

        // 删除
        mBtndelete = (Button) findViewById(R.id.btn_delete);
        // A short press deletes one digit through keyPressed.
        mBtndelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                keyPressed(KeyEvent.KEYCODE_DEL);
            }
        });
        // Clears only the text view, not Common.iCallNumber; returning false leaves the long press
        // unconsumed, so the click handler may also run on release.
        mBtndelete.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                DialActivity.getInstance().numberTextView.setText("");
                return false;
            }
        });

    }

    public interface KeyInterface {
        public void popup();
    }

    /**
     * Sends a synthetic ACTION_DOWN for the key to DialActivity's number view, then trims
     * Common.iCallNumber by one char so it tracks the view: "1385" becomes "138"; an empty string
     * is left unchanged.
     */
    private void keyPressed(int keyCode) {
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        DialActivity.getInstance().numberTextView.onKeyDown(keyCode, event);
        
        int i=Common.iCallNumber.length();

        if(i>0)
        	Common.iCallNumber = Common.iCallNumber.substring(0, i-1);  
    }

    /**
     * Unchecks all six tab buttons; callers then check the one that should stay on.
     */
    private void setRadioButtonCheckedToFalse() {
        ((RadioButton) findViewById(R.id.main_tab_grsc)).setChecked(false);
        ((RadioButton) findViewById(R.id.main_tab_txl)).setChecked(false);
        ((RadioButton) findViewById(R.id.main_tab_more)).setChecked(false);
        ((RadioButton) findViewById(R.id.main_tab_dial)).setChecked(false);
        ((RadioButton) findViewById(R.id.main_tab_weishop)).setChecked(false);
        ((RadioButton) findViewById(R.id.main_tab_calllog)).setChecked(false);
    }

    /**
     * Reacts only when a button becomes checked; the uncheck events caused by
     * setRadioButtonCheckedToFalse arrive with isChecked false and are ignored. Each case switches
     * the tab by tag, rechecks its own button and marks dial selected, except the dial case, which
     * clears that mark. Most cases also reset misDialCheck; the dial and weishop cases leave it as
     * it is.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            setRadioButtonCheckedToFalse();
            switch (button.getId()) {
                case R.id.main_tab_txl:
                    this.mHost.setCurrentTabByTag("mtxl_tab");
                    ((RadioButton) findViewById(R.id.main_tab_txl)).setChecked(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(true);
                    misDialCheck = false;
                    break;
                case R.id.main_tab_grsc:
                    this.mHost.setCurrentTabByTag("mgrsc_tab");
                    ((RadioButton) findViewById(R.id.main_tab_grsc)).setChecked(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(true);
                    misDialCheck = false;
                    break;
                case R.id.main_tab_more:
                    this.mHost.setCurrentTabByTag("more_tab");
                    ((RadioButton) findViewById(R.id.main_tab_more)).setChecked(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(true);
                    misDialCheck = false;
                    break;
                case R.id.main_tab_dial:
                    this.mHost.setCurrentTabByTag("dial_tab");
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setChecked(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(false);
                    break;
                case R.id.main_tab_calllog:
                    this.mHost.setCurrentTabByTag("calllog_tab");
                    ((RadioButton) findViewById(R.id.main_tab_calllog)).setChecked(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(true);
                    misDialCheck = false;
                    break;
                case R.id.main_tab_weishop:
                    this.mHost.setCurrentTabByTag("weishop_tab");
                    ((RadioButton) findViewById(R.id.main_tab_weishop)).setChecked(true);
                    ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(true);
                    break;
            }
        }
    }

    /**
     * Goes to the mgrsc tab the same way the grsc button does, including the dial selection mark
     * and the misDialCheck reset.
     */
    public void gotoChongZhi() {
        this.mHost.setCurrentTabByTag("mgrsc_tab");
        ((RadioButton) findViewById(R.id.main_tab_grsc)).setChecked(true);
        ((RadioButton) findViewById(R.id.main_tab_dial)).setSelected(true);
        misDialCheck = false;
    }

    /**
     * Resets misDialCheck so the next click on the dial button takes the show-keypad branch.
     */
    public void gotoDialActivity() {
        this.mHost.setCurrentTabByTag("dial_tab");
        ((RadioButton) findViewById(R.id.main_tab_dial)).setChecked(true);
        misDialCheck = false;
    }

    /**
     * Inflates the notice layout into a wrap-content popup whose cancel image dismisses it; the
     * popup is kept in mPopupSysMsg for later dismissal.
     */
    private void initSysTipPopupwindow(String pMsg) {
        View pop = LayoutInflater.from(this).inflate(R.layout.activity_notice_pop, null);
        mPopupSysMsg = new PopupWindow(pop, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mPopupSysMsg.setAnimationStyle(R.style.popup_style);

        ImageView cancel = (ImageView) pop.findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopupSysMsg.dismiss();
            }
        });

    }

    /**
     * Type 1 request: an XML body built by string concatenation from account, phone number, card
     * account and password. postExecute sends the message request on code "0" and the update check
     * otherwise.
     */
    private void submitLogin() {
        request_type = 1;
        String url = Common.loginPath();
        String requestParam = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><account>" + Common.iAccount
                + "</account>" + "<msisdn>" + Common.iMyPhoneNumber + "</msisdn>" + "<acctcard>" + Common.iCarAccount
                + "</acctcard>" + "<password>" + Common.iPassword + "</password></request>";

        new RequestTask(this, url, requestParam, "POST", this,
                request_type).execute(new String[] {
            url
        });
        Log.i(TAG, "submitGetCert url = " + url);
    }

    /**
     * Type 7 request; Common.iAgentId fills both productid and agentid.
     */
    private void submitGetSetting() {
        request_type = 7;
        String url = Common.getSysSetting();
        String requestParam = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><productid>" + Common.iAgentId
                + "</productid><agentid>" + Common.iAgentId + "</agentid><platform>" + platform + "</platform></request>";

        new RequestTask(this, url, requestParam, "POST", this,
                request_type).execute(new String[] {
            url
        });
    }

    /**
     * Reads the msg_db row for type 6, returns its string column and, as a side effect, copies its
     * version into the field; returns "" when there is no row.
     */
    private String getLocalMsg() {
        String str = "";
        DatabaseHelper _DatabaseHelper = new DatabaseHelper(this, "msg_db", null, 1);
        Cursor _Cursor = _DatabaseHelper.getCursor(type);
        if (_Cursor != null && _Cursor.getCount() > 0) {
            _Cursor.moveToFirst();
            version = _Cursor.getString(_Cursor.getColumnIndex("version"));
            str = _Cursor.getString(_Cursor.getColumnIndex("string"));
        }

        _Cursor.close();
        _DatabaseHelper.close();

        return str;
    }

    /**
     * Type 3 form request. The md5 field hashes phone number, agent id, password and a fixed
     * suffix in that order. If MD5 is unavailable the field is left out but the request is still
     * sent. A reply such as "1|x|abc" stores "abc" in Common.iCertification.
     */
    private void submitGetCert() {
        request_type = 3;
        String requestUrl = Common.bangdingPath();

        Map requestParams = new HashMap<String, String>();
        requestParams.put("mobile", Common.iMyPhoneNumber);
        requestParams.put("password", Common.iPassword);
        requestParams.put("softid", Common.iAgentId);
        requestParams.put("platform", platform);
        requestParams.put("version", "2.0");
        requestParams.put("multiAgent", Common.iMultiAgent);

        try {
            requestParams.put("md5",
                    MD5.getMD5(Common.iMyPhoneNumber + Common.iAgentId + Common.iPassword + "SIGN_SALT_PLACEHOLDER"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        new FormRequestTask(this, requestUrl, requestParams, "POST",
                this, request_type, "login").execute(new String[] {
            requestUrl
        });
        Log.i(TAG, "submitGetCert url = " + requestUrl);
    }

    /**
     * Message form request sent as type 4; its md5 hashes the phone number, the literal "6", the
     * agent id and the fixed suffix.
     */
    private void submitGetMsg() {
        String requestUrl = Common.getMsgPathNew();

        Map requestParams = new HashMap<String, String>();
        requestParams.put("mobile", Common.iMyPhoneNumber);
        requestParams.put("softid", Common.iAgentId);
        requestParams.put("type", "6");
        requestParams.put("platform", platform);
        requestParams.put("multiAgent", Common.iMultiAgent);

        try {
            requestParams.put("md5",
                    MD5.getMD5(Common.iMyPhoneNumber + "6" + Common.iAgentId + "SIGN_SALT_PLACEHOLDER"));
            Log.i(TAG, "md5" + MD5.getMD5(Common.iMyPhoneNumber + "6" + Common.iAgentId + "SIGN_SALT_PLACEHOLDER"));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        new FormRequestTask(this, requestUrl, requestParams, "POST",
                this, 4, "getmsg").execute(new String[] {
            requestUrl
        });
        Log.i(TAG, "4 submitGetMsg send ==== " + requestParams);
        Log.i(TAG, "4 submitGetMsg url ==== " + requestUrl);
    }

    /**
     * Sends the cert request first, then the type 5 update request carrying the version code and
     * agent id.
     */
    private void checkUpdateAPK() {
        submitGetCert();
        request_type = 5;
        String url = Common.updatePath();
        String requestParam = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><request><version>" + Common.iVersionCode
                + "</version>" + "<platform>" + "Android" + "</platform><mcid>" + Common.iAgentId + "</mcid></request>";
        new RequestTask(this, url, requestParam, "POST", this,
                request_type).execute();
        Log.i(TAG, "checkUpdateAPK = " + requestParam);
    }

    /**
     * This activity serves as both callbacks: progress arrives in processUpdate and the saved file
     * path in postExecute as type 6.
     */
    private void downloadAPK() {
        request_type = 6;
        new DownLoadAPK(this, mAPKUrlPath, this, this, request_type).execute();
    }

    private void showUpdateVersionDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.soft_update_tip).setMessage(R.string.soft_update_msg)
                .setPositiveButton(R.string.update_yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The progress dialog is created before the download starts so
                        // mProgressBar exists when processUpdate is first called.
                        showUpdateDialog();
                        downloadAPK();
                    }

                }).setNegativeButton(R.string.update_no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }

                }).show();
    }

    private void showUpdateDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.update_probar, null);
        mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.updateing).setView(v);
        mProgressDialog = builder.create();
        mProgressDialog.show();
    }

    /**
     * Shows the message field in a dialog whose OK button does nothing more than close it.
     */
    private void showMessageTip() {
        Log.i(TAG, "showMessageTip = " + message);
        String title = getString(R.string.app_tip);
        String positive = getString(R.string.app_ok);
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
        .show();
    }

    /**
     * OK opens BangDingActivity for binding; Cancel just closes. Any exception while building the
     * dialog is printed and ignored.
     */
    private void showBangdingTip() {
        try {

            String title = getString(R.string.app_tip);
            String positive = getString(R.string.app_ok);
            String negative = getString(R.string.app_cancel);
            String tip = getString(R.string.app_update_tip3);
            new AlertDialog.Builder(this).setTitle(title).setMessage(tip)
                    .setPositiveButton(positive, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent _Intent = new Intent();
                            _Intent.setClass(VIVOActivity.this, BangDingActivity.class);
                            startActivity(_Intent);
                        }
                    }).setNegativeButton(negative, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).show();

        } catch (Exception _Exception) {
            _Exception.printStackTrace();
        }
    }

    /**
     * True once onCreate, or getInstance, has stored an instance.
     */
    public static final boolean isInstantiated() {
        return instance != null;
    }

    /**
     * Unlike getInstance, throws rather than creating an instance when none is stored.
     */
    public static final VIVOActivity instance() {
        if (instance == null) {
            throw new RuntimeException("YaloeActivity not instantiated yet");
        }
        return instance;
    }

    /**
     * Runs on its own thread. Only a server version above Common.iCallbackNumberVer deletes the
     * contact named "示例热线" and re-adds the numbers under that name: stored 3 and server 4 replaces
     * them; server 3 does nothing. The new version is saved only after a successful batch add, so
     * a failed add is retried on the next settings reply.
     */
    private void updateCallBackNumbers(final int numberVer, final String[] numbers) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (numberVer > Common.iCallbackNumberVer) {
                    MobileUtil.deleteContact(VIVOActivity.this, "示例热线");
                    if (numbers != null && numbers.length > 0) {
                        try {
                            MobileUtil.batchAddContact(VIVOActivity.this, numbers, "示例热线");
                            Common.iCallbackNumberVer = numberVer;
                            Common.saveUserInfo(VIVOActivity.this);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        }).start();
    }

    /**
     * Single callback for every request; an empty or null result is ignored. After the
     * type-specific branch, type 1 results fall through to the checks at the end.
     */
    @Override
    public void postExecute(String result, int requestType) {
        if ((result == null) || (result.equals(""))) {
            return;
        }
        // Settings reply: the fields below are applied only when rcode is "0", but the login and
        // transit-address steps run either way.
        if (requestType == 7) {
            Log.e("test", " 7 = " + result);
            String rcode = AnalysisXML.parseResponseXML(result, "rcode");
            if (rcode != null && rcode.equals("0")) {
                int numberVer = 0;
                if (AnalysisXML.parseResponseXML(result, "callbackNumberVer") != null) {
                    // Stays 0 when the tag is absent; a non-numeric value throws from parseInt.
                    numberVer = Integer.parseInt(AnalysisXML.parseResponseXML(result, "callbackNumberVer"));
                }
                if (AnalysisXML.parseResponseXML(result, "callbackNumber") != null) {
                    String callbackNumber = AnalysisXML.parseResponseXML(result, "callbackNumber");
                    // Comma-separated: "a,b" gives two numbers. split returns at least one
                    // element, so a non-empty tag always reaches updateCallBackNumbers.
                    String[] numbers = callbackNumber.split(",");
                    if (numbers != null && numbers.length > 0) {
                        updateCallBackNumbers(numberVer, numbers);
                    }
                }

                if (AnalysisXML.parseResponseXML(result, "openFlow") != null) {
                    Common.g_OpenFlow = Integer.valueOf(AnalysisXML.parseResponseXML(result, "openFlow"));
                }

                // Assigned without a null check; submitFile compares it with "0" on the next
                // start.
                Common.g_Uploadlog = AnalysisXML.parseResponseXML(result, "uploadlog");

                Common.serviceTel = AnalysisXML.parseResponseXML(result, "phone");

                // Expects "name@url": exactly two parts shows the tab and stores both. Another
                // non-empty shape leaves everything unchanged, and an empty or absent value hides
                // the tab and clears both.
                String s = AnalysisXML.parseResponseXML(result, "vipurl");
                if (s != null && s.length() != 0) {
                    String[] strings = s.split("@");
                    if (strings.length == 2) {
                        mFrameWeishop.setVisibility(View.VISIBLE);
                        mbtnWeishop.setText(strings[0]);
                        Common.iWeiShopUrl = strings[1];
                        Common.iWeiShopName = strings[0];
                    }
                } else {
                    mFrameWeishop.setVisibility(View.GONE);
                    Common.iWeiShopName = "";
                    Common.iWeiShopUrl = "";
                }

                if (AnalysisXML.parseResponseXML(result, "officeweb") != null) {
                    Common.iOfficeWebUrl = AnalysisXML.parseResponseXML(result, "officeweb");
                }
                if (AnalysisXML.parseResponseXML(result, "agentAd") != null) {
                    Common.iSecondAgent = AnalysisXML.parseResponseXML(result, "agentAd");
                }
                if (AnalysisXML.parseResponseXML(result, "multiAgent") != null) {
                    Common.iMultiAgent = AnalysisXML.parseResponseXML(result, "multiAgent");
                }
                if (AnalysisXML.parseResponseXML(result, "bycontent") != null) {
                    Common.iBycontent = AnalysisXML.parseResponseXML(result, "bycontent");
                }
                // rate is parsed only when showMin is 1.
                if (AnalysisXML.parseResponseXML(result, "showMin") != null) {
                    Common.iShowMin = Integer.valueOf(AnalysisXML.parseResponseXML(result, "showMin"));
                    if (Common.iShowMin == 1) {
                        Common.iRate = Float.valueOf(AnalysisXML.parseResponseXML(result, "rate"));
                    }
                }
                // Unlike the fields above, baoyue, subtitle and recharge are parsed without a null
                // check, so a missing tag makes Integer.valueOf throw.
                Common.iBaoyue = Integer.valueOf(AnalysisXML.parseResponseXML(result, "baoyue"));
                Common.iQrcode = AnalysisXML.parseResponseXML(result, "qrcode");

                Common.iSubTitle = Integer.valueOf(AnalysisXML.parseResponseXML(result, "subtitle"));
                Common.iRechargeSetting = Integer.valueOf(AnalysisXML.parseResponseXML(result, "recharge"));

                // Share text goes into msg_db row type 10 with version "1.0", updated when the row
                // exists and inserted otherwise.
                String shareContent = AnalysisXML.parseResponseXML(result, "share");
                if (shareContent != null && shareContent.length() > 0) {
                    DatabaseHelper _DatabaseHelper = new DatabaseHelper(this, "msg_db", null, 1);
                    Cursor _Cursor = _DatabaseHelper.getCursor(10);

                    if (_Cursor != null) {
                        if (_Cursor.getCount() > 0) {
                            _DatabaseHelper.update(10, "1.0", shareContent);
                        } else {
                            _DatabaseHelper.insert(10, "1.0", shareContent);
                        }
                    }
                    _Cursor.close();
                    _DatabaseHelper.close();

                }

                Common.saveUserInfo(this);
            }

            // Login runs after every settings reply, success or not, whenever both phone number
            // and password are stored.
            if (Common.iMyPhoneNumber.length() > 0 && Common.iPassword.length() > 0) {
                submitLogin();
            }

            // A non-empty server transitAddress replaces the stored one; otherwise the stored
            // value is stripped by replaceBlank. Either way a non-empty address is split on pipes,
            // so "a|b" gives Common.TransitUrl ["a","b"], then saved, and the method returns.
            if (AnalysisXML.parseResponseXML(result, "transitAddress") != null
                    && AnalysisXML.parseResponseXML(result, "transitAddress").length() > 0) {
                Common.iTransitAddress = AnalysisXML.parseResponseXML(result, "transitAddress");
                LogUtil.i(Common.iTransitAddress);
                if (Common.iTransitAddress.length() > 0) {
                    Common.TransitUrl = Common.iTransitAddress.split("\\|");
                    for (int i = 0; i < Common.TransitUrl.length; i++)
                        LogUtil.i("Transit :" + Common.TransitUrl[i]);

                    Common.saveUserInfo(this);
                    return;
                } else
                    LogUtil.e("NO TransitAddres！");
            } else {
                if (Common.iTransitAddress.length() > 0) {
                    Common.iTransitAddress = Common.replaceBlank(Common.iTransitAddress);
                    Common.TransitUrl = Common.iTransitAddress.split("\\|");
                    for (int i = 0; i < Common.TransitUrl.length; i++)
                        LogUtil.i("Transit(2) :" + Common.TransitUrl[i]);

                    Common.saveUserInfo(this);
                    return;
                } else
                    LogUtil.e("NO TransitAddres！(2)");
            }

        } else if (requestType == 6) {
            // Download result is the saved file path. A path equal to external storage plus
            // Common.iAPKName opens the installer directly; any other path is first made
            // world-accessible with chmod 777.
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
            String fileName = Environment.getExternalStorageDirectory() + "/" + Common.iAPKName;
            if (result.equals(fileName)) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(result)), "application/vnd.android.package-archive");
                startActivity(intent);
            } else {
                String[] command = {
                        "chmod", "777", result
                };
                ProcessBuilder builder = new ProcessBuilder(command);
                try {
                    builder.start();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(result)), "application/vnd.android.package-archive");
                    startActivity(intent);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestType == 5) {
            // An update exists only when code is "0" and a non-empty url is given; the user then
            // chooses in the dialog.
            if (result == null || result.length() == 0) {
                return;
            }
            String code = AnalysisXML.parseResponseXML(result, "code");
            if (code != null && code.equals("0")) {
                mAPKUrlPath = AnalysisXML.parseResponseXML(result, "url");
                if (mAPKUrlPath != null && mAPKUrlPath.length() > 0) {
                    showUpdateVersionDialog();
                }
            }
        } else if (requestType == 4) {

            Log.i(TAG, "4 message = " + result);
            // Acts only when the first part is "1" and the second is non-empty. Afterwards the
            // update check runs for any non-empty reply.
            String[] tmp = Common.split(result, "|");

            if (tmp[0].equals("1") && tmp[1].length() != 0) {
                message = tmp[1];
                if (null != message)
                    message = message.replace("\\n", "\n");

                String intro = getLocalMsg();
                PreferencesWrapper preferencesWrapper = new PreferencesWrapper(this);
                String time = preferencesWrapper.getPreferenceStringValue("sys_msg_tip_time");
                if (message != null && message.length() > 0) {
                    // The dialog shows when the text differs from the stored one, no time is
                    // stored, or at least 43,200,000 ms (12 hours) have passed. The same text
                    // shown 5 hours ago is skipped; after 13 hours it shows again. Showing it also
                    // stores the time and the text.
                    if (intro == null || !intro.equals(message) || time == null
                            || System.currentTimeMillis() - Long.valueOf(time) >= 1000 * 60 * 60 * 12) {
                        showMessageTip();
                        preferencesWrapper.setPreferenceStringValue("sys_msg_tip_time",
                                String.valueOf(System.currentTimeMillis()));
                        DatabaseHelper _DatabaseHelper = new DatabaseHelper(this, "msg_db",
                                null, 1);
                        Cursor _Cursor = _DatabaseHelper.getCursor(type);

                        if (_Cursor != null) {
                            if (_Cursor.getCount() > 0) {
                                _DatabaseHelper.update(type, version, message);
                            } else {
                                _DatabaseHelper.insert(type, version, message);
                            }
                        }
                        _Cursor.close();
                        _DatabaseHelper.close();
                    }

                }

            }

            checkUpdateAPK();
        } else if (requestType == 3) {
            Log.i(TAG, "3 submitGetCert = " + result);

            // A "1" status with a non-empty third part becomes the new certification and is saved.
            String[] tmp = Common.split(result, "|");
            if (tmp[0].equals("1") && tmp[2].length() != 0) {
                Common.iCertification = tmp[2];
                Common.saveUserInfo(this);
            }

        }

        if (requestType == 1) {
            Log.i(TAG, "submitlogin ====   " + result);
        }

        // Login reply: code "0" goes on to the message request, any other code straight to the
        // update check.
        if (requestType == 1 && AnalysisXML.parseResponseXML(result, "code").equals("0")) {

            submitGetMsg();
        } else if (requestType == 1 && !AnalysisXML.parseResponseXML(result, "code").equals("0")) {
            checkUpdateAPK();
        }

    }

    /**
     * Download progress; depends on showUpdateDialog having created the bar first.
     */
    @Override
    public void processUpdate(int value) {
        mProgressBar.setProgress(value);

    }

    @Override
    public void closeOptionsMenu() {
        super.closeOptionsMenu();
        if (mPopupSysMsg != null) {
            mPopupSysMsg.dismiss();
        }
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        if (mPopupSysMsg != null) {
            mPopupSysMsg.dismiss();
        }
    }

		/**
		 * Turns the GSM ASU value into dBm with asu*2-113 and stores its magnitude: ASU 20 gives
		 * -73 dBm, stored as 73.
		 */
		private class MyPhoneStateListener extends PhoneStateListener {
		/* Get the Signal strength from the provider, each time
		* the signalStrength changes
		*/


		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength){
			super.onSignalStrengthsChanged(signalStrength);
			int asu = signalStrength.getGsmSignalStrength();
			double lastSignal = asu * 2 - 113;
			Common.g_Signal = Math.abs(lastSignal);
		}
		
		
		
	}

/**
 * Stops signal callbacks while paused; onResume registers them again.
 */
@Override

    protected void onPause() {
        super.onPause();
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

    }

  /**
   * Dismisses the notice popup, if one was built, as the activity is destroyed.
   */
  @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPopupSysMsg != null)
            mPopupSysMsg.dismiss();
    }

    /**
     * Re-registers signal listening, then reloads contacts and call log on a background thread,
     * stores them in VIVOApplication and broadcasts "fresh_contact_ui".
     */
    @Override
    protected void onResume() {
        super.onResume();
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        if (isDataLoadFinish) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    isDataLoadFinish = false;
                    VIVOApplication.setContactList(MobileUtil.getAllContacts(VIVOActivity.this));
                    VIVOApplication.setCallLogData(MobileUtil.getCallLogData(VIVOActivity.this, "", null));
                    mApplication.sendBroadcast(new Intent("fresh_contact_ui"));
                    isDataLoadFinish = true;
                    // Loads the last contact-info update time before the check below.
                    Common.getUpdateTime(mApplication);
                    // UpdataInfoService is started only with a phone number stored, the service
                    // not already running, and at least 604,800,000 ms (7 days, computed as a
                    // long) since Common.iUpdateContactInfoTime.
                    if (!TextUtils.isEmpty(Common.iMyPhoneNumber)) {
                        if (!MobileUtil.isServiceWork(VIVOActivity.this,
                                "com.garnofen.service.UpdataInfoService")) {
                            if(System.currentTimeMillis() - Common.iUpdateContactInfoTime >= 7 * 24 * 60 * 60 * 1000l){
                                Log.e("test", "UpdataInfoService");
                                startService(new Intent(VIVOActivity.this, UpdataInfoService.class));
                            }
                        }
                    }

                }
            }).start();
        }
    }

}
