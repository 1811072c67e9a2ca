/*
 * Keeps the app's state in public static fields that any class reads and writes. Most of them are
 * persisted to the "userinfo" SharedPreferences file: getUserInfo copies stored values into the
 * fields, and saveUserInfo writes the same keys back. A field changed in memory is therefore lost
 * at the next process start unless saveUserInfo runs after the change. The request helpers build
 * server URLs from iServiceUrlNormalPRO, and small helpers check network state and strings.
 */
package com.valrotec;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.valrotec.utils.LogUtil;

import java.util.regex.Pattern;

/**
 * 全局数据: 用户与帐户信息、服务器设置、通话设置和运行状态, 以及各个服务器请求的地址.
 * 用户信息和设置由 getUserInfo/saveUserInfo 保存在 SharedPreferences 中.
 */
public class Common {

	/**
	 * getUserInfo, saveUserInfo and getUpdateTime must all use this name and the same key
	 * spellings for a value to survive a restart.
	 */
	private static final String PREFS_NAME = "userinfo";

	// 运营服务器
	public static String iServiceUrlNormalPRO = "http://203.0.113.10:8008";
	/** 当前使用的中转地址, 没有代理时请求发往 iUseUrl + "/proxy.php" */
	public static String iUseUrl = iServiceUrlNormalPRO;
	/** "0" 走代理(或中转), "1" 直连 */
	public static String iUseIpOrHost = "0";
	public static String iTransitAddress = "";
	/**
	 * Starts empty and is not among the saved fields.
	 */
	public static String[] TransitUrl = new String[0];
	/** 代理取自 JVM 的标准设置 http.proxyHost / http.proxyPort (Android 上即设备的代理), 不保存 */
	public static String g_ProxyIp = System.getProperty("http.proxyHost", "");
	/**
	 * Read once when the class loads; without a configured port the value is 80.
	 */
	public static int g_ProxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
	public static boolean g_IsOpenVPN = false;

	// 软件
	public static String iAgentId = "1001";
	public static String iMultiAgent = "0";
	public static int iVersionCode = 1;
	public static String iAPKName = "vivo.apk";
	public static String smsvalidate = "1";

	// 用户
	public static String iMyPhoneNumber = "";
	public static String iAccount = "";
	public static String iPassword = "";
	public static String iCarAccount = "";
	public static String iCertification = "";
	public static String iBalance = "";
	public static String iValid = "";

	// SIP 帐号
	public static String g_SipIp = "";
	public static String g_SipNum = "";
	public static String g_SipPwd = "";
	/**
	 * 0 until a port is stored or set.
	 */
	public static int g_SipPort = 0;

	// 服务器下发的设置
	public static String iBycontent = "";
	public static String iOfficeWebUrl = "";
	public static String iWeiShopUrl = "";
	public static String iWeiShopName = "";
	public static String iSecondAgent = "";
	public static String iQrcode = "";
	public static String serviceTel = "";
	public static String g_Uploadlog = "";
	public static int iBaoyue = 0;
	public static int iShowMin = 0;
	public static float iRate = 1f;
	public static int iSubTitle = 0;
	public static int iRechargeSetting = 0;
	public static int iCallbackNumberVer = 0;
	public static int g_OpenFlow = 0;

	// 通话设置 (0 = 开启)
	public static int iCallTip = 0;
	public static int iDesktopFloat = 1;
	public static int iDialerTipSound = 0;
	/** 0 隐藏本机号码, 1 显示 */
	public static int iShowOrHidePhone = 1;
	public static int iCallRecFont = 0;
	/** 0 自动, 1 询问, 2 只回拨, 3 只用网络电话 */
	public static int Call_Model = 0;
	public static String iZone = "";

	/** 上次上传联系人信息的时间 */
	public static long iUpdateContactInfoTime = 0;

	// 运行状态
	public static String iCallName = "";
	/**
	 * This and the other runtime fields in this group are never written by saveUserInfo, so each
	 * process starts from the declared values.
	 */
	public static String iCallNumber = "";
	public static String iIMSI = "";
	public static String iMac = "";
	public static String iModel = "";
	public static int iSIM_TYPE = 0;
	public static int iWidthPixels = 0;
	public static int iHeightPixels = 0;
	public static double g_Signal = 0;
	public static long iNowDate = 0;
	public static boolean iIsHasAD = false;
	public static boolean iIsCalling = false;
	public static boolean iEndCallUIFlag = false;
	public static boolean iShowAutoAnswer = false;
	public static boolean iIsRequestDaHao = false;
	public static boolean deleteCalllogFlag = false;
	public static boolean deleteContactFlag = false;
	public static boolean mLinkSelector = false;

	/**
	 * Copies every saved value into its field; a missing key gives the same value the field is
	 * declared with, so a fresh install behaves like the defaults above.
	 */
	public static void getUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		iMyPhoneNumber = sp.getString("phone", "");
		iAccount = sp.getString("account", "");
		iPassword = sp.getString("password", "");
		iCarAccount = sp.getString("card_account", "");
		iCertification = sp.getString("certification", "");
		iBalance = sp.getString("balance", "");
		iValid = sp.getString("valid", "");

		g_SipIp = sp.getString("sip_ip", "");
		g_SipNum = sp.getString("sip_num", "");
		g_SipPwd = sp.getString("sip_pwd", "");
		g_SipPort = sp.getInt("sip_port", 0);

		iUseIpOrHost = sp.getString("use_ip_or_host", "0");
		iUseUrl = sp.getString("use_url", iServiceUrlNormalPRO);
		iTransitAddress = sp.getString("transit_address", "");
		// Passing the field as its own default keeps whatever it already holds when nothing is
		// stored.
		iMultiAgent = sp.getString("multi_agent", iMultiAgent);
		iBycontent = sp.getString("bycontent", "");
		iOfficeWebUrl = sp.getString("office_web", "");
		iWeiShopUrl = sp.getString("weishop_url", "");
		iWeiShopName = sp.getString("weishop_name", "");
		iSecondAgent = sp.getString("second_agent", "");
		iQrcode = sp.getString("qrcode", "");
		serviceTel = sp.getString("service_tel", "");
		g_Uploadlog = sp.getString("uploadlog", "");
		iBaoyue = sp.getInt("baoyue", 0);
		iShowMin = sp.getInt("show_min", 0);
		iRate = sp.getFloat("rate", 1f);
		iSubTitle = sp.getInt("subtitle", 0);
		iRechargeSetting = sp.getInt("recharge", 0);
		iCallbackNumberVer = sp.getInt("callback_number_ver", 0);
		g_OpenFlow = sp.getInt("open_flow", 0);

		iCallTip = sp.getInt("call_tip", 0);
		iDesktopFloat = sp.getInt("desktop_float", 1);
		iDialerTipSound = sp.getInt("dialer_tip_sound", 0);
		iShowOrHidePhone = sp.getInt("show_or_hide_phone", 1);
		iCallRecFont = sp.getInt("call_rec_font", 0);
		Call_Model = sp.getInt("call_model", 0);
		iZone = sp.getString("zone", "");
		iUpdateContactInfoTime = sp.getLong("update_contact_info_time", 0);
	}

	/**
	 * Writes every persisted field at once, so the in-memory values replace all stored ones.
	 * commit blocks until the file is written, which is why UpdataInfoService calls this from its
	 * worker thread.
	 */
	public static void saveUserInfo(Context context) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString("phone", iMyPhoneNumber)
				.putString("account", iAccount)
				.putString("password", iPassword)
				.putString("card_account", iCarAccount)
				.putString("certification", iCertification)
				.putString("balance", iBalance)
				.putString("valid", iValid)
				.putString("sip_ip", g_SipIp)
				.putString("sip_num", g_SipNum)
				.putString("sip_pwd", g_SipPwd)
				.putInt("sip_port", g_SipPort)
				.putString("use_ip_or_host", iUseIpOrHost)
				.putString("use_url", iUseUrl)
				.putString("transit_address", iTransitAddress)
				.putString("multi_agent", iMultiAgent)
				.putString("bycontent", iBycontent)
				.putString("office_web", iOfficeWebUrl)
				.putString("weishop_url", iWeiShopUrl)
				.putString("weishop_name", iWeiShopName)
				.putString("second_agent", iSecondAgent)
				.putString("qrcode", iQrcode)
				.putString("service_tel", serviceTel)
				.putString("uploadlog", g_Uploadlog)
				.putInt("baoyue", iBaoyue)
				.putInt("show_min", iShowMin)
				.putFloat("rate", iRate)
				.putInt("subtitle", iSubTitle)
				.putInt("recharge", iRechargeSetting)
				.putInt("callback_number_ver", iCallbackNumberVer)
				.putInt("open_flow", g_OpenFlow)
				.putInt("call_tip", iCallTip)
				.putInt("desktop_float", iDesktopFloat)
				.putInt("dialer_tip_sound", iDialerTipSound)
				.putInt("show_or_hide_phone", iShowOrHidePhone)
				.putInt("call_rec_font", iCallRecFont)
				.putInt("call_model", Call_Model)
				.putString("zone", iZone)
				.putLong("update_contact_info_time", iUpdateContactInfoTime)
				.commit();
	}

	/** 读出上次上传联系人信息的时间 (iUpdateContactInfoTime, 由 saveUserInfo 保存) */
	public static void getUpdateTime(Context context) {
		// Reloads only this one value and leaves every other field as it is in memory.
		iUpdateContactInfoTime = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getLong("update_contact_info_time", 0);
	}

	/**
	 * Only the model is kept in a field; manufacturer and version are just logged.
	 */
	public static void androidOsInfo() {
		iModel = Build.MODEL;
		LogUtil.i("os: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
				+ " (SDK " + Build.VERSION.SDK_INT + ")");
	}

	/** 网络状态: 1 无网络, 2 正在连接, 3 已连接 */
	public static int isConnNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network at all gives 1.
		if (info == null) {
			return 1;
		}
		if (info.getState() == NetworkInfo.State.CONNECTED) {
			return 3;
		}
		// Connecting gives 2; any other state, such as disconnected or suspended, falls through to
		// 1.
		if (info.getState() == NetworkInfo.State.CONNECTING) {
			return 2;
		}
		return 1;
	}

	/** 去掉空格、制表符和换行 */
	public static String replaceBlank(String str) {
		// Only these four characters are removed; other whitespace, such as a full-width space,
		// stays.
		return str.replaceAll("[ \t\r\n]", "");
	}

	/** 按字面的分隔符拆分, 保留空字段 ("1||2" 拆成 "1", "", "2") */
	public static String[] split(String str, String separator) {
		// Pattern.quote makes the separator literal, so "|" or "." split as plain text, and the -1
		// limit keeps trailing empties: "1|2|" gives "1", "2", "".
		return str.split(Pattern.quote(separator), -1);
	}

	public static boolean isNumeric(String str) {
		// The whole string must be ASCII digits with at least one of them, so "" and "-5" both
		// give false.
		return str.matches("[0-9]+");
	}

	/** 中国大陆手机号: 1 开头的 11 位数字 */
	public static boolean isMobileNO(String str) {
		// The whole string must match, so "12345678901" passes while a "+86" prefix or embedded
		// spaces fail.
		return str.matches("1[0-9]{10}");
	}

	// 服务器请求地址
	public static String loginPath() {
		// These paths are all built from iServiceUrlNormalPRO, not from iUseUrl, so changing the
		// transit address does not move these requests.
		return iServiceUrlNormalPRO + "/api/login.php";
	}

	public static String getSysSetting() {
		return iServiceUrlNormalPRO + "/api/getsetting.php";
	}

	public static String bangdingPath() {
		return iServiceUrlNormalPRO + "/api/bangding.php";
	}

	public static String validatePath() {
		return iServiceUrlNormalPRO + "/api/validate.php";
	}

	public static String getMsgPathNew() {
		return iServiceUrlNormalPRO + "/api/getmsg.php";
	}

	public static String updatePath() {
		return iServiceUrlNormalPRO + "/api/update.php";
	}

	public static String chongZhiPathNew() {
		return iServiceUrlNormalPRO + "/api/chongzhi.php";
	}

	public static String queryBalancePath() {
		return iServiceUrlNormalPRO + "/api/balance.php";
	}

	public static String callPath() {
		return iServiceUrlNormalPRO + "/api/call.php";
	}

	public static String recom() {
		return iServiceUrlNormalPRO + "/api/recom.php";
	}

	public static String modifyPath() {
		return iServiceUrlNormalPRO + "/api/modipass.php";
	}

	public static String getpwdPath() {
		return iServiceUrlNormalPRO + "/api/getpass.php";
	}
}
