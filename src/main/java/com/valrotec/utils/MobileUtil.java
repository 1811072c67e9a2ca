/*
 * Static phone helpers: classifying a mobile number into a carrier code by its leading digits or
 * by a remote lookup, reading contacts and the recent call log into app data objects with pinyin
 * keys, adding or deleting a contact through batched ContentProvider operations, resolving a
 * host's IP, appending debug lines to a private file, and checking for a running service. The
 * methods share no state beyond the carrier constants. getMobileType and getMobileTypeByTaoBao
 * return codes that getMobileTypeByInt turns into display labels, and getCallLogData relies on
 * analysePhoneNumber to normalise numbers before merging duplicates.
 */
package com.valrotec.utils;

import android.app.ActivityManager;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.RemoteException;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.valrotec.CallLogData;
import com.valrotec.Common;
import com.valrotec.VIVOApplication;
import com.valrotec.contacts.HanziToPinyin;
import com.valrotec.contacts.KaguPhones;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.json.JSONArray;
import org.json.JSONObject;

public class MobileUtil {
	/**
	 * Carrier codes returned by the classifiers; UNKNOWN (-1) means no prefix or label matched.
	 */
	public final static int CMCC = 0;
	public final static int TELECOM = 1;
	public final static int UNICOM = 2;
	public final static int UNKNOWN = -1;

	/**
	 * Character.isDigit also accepts non-ASCII digits, and an empty string returns true because
	 * the loop never runs.
	 */
	private static boolean isNum(String phoneNum) {  
		for (int i = 0; i < phoneNum.length(); i++) {  
			if (!Character.isDigit(phoneNum.charAt(i))) {  
				return false;  
			}  
		}  
		return true;  
	}  

	/**
	 * 方法描述：判断是中国移定还是电信或者联通 
	 * 输出结果为：
	 * CMCC：0
	 * TELECOM：1
	 * UNICOM：2
	 */
	public static int getMobileType(String phone) {
		// Stays UNKNOWN when the trimmed input is shorter than 11 characters, when the remainder
		// is not exactly 11 characters, when it contains a non-digit, or when its prefix is not
		// listed.
		int type = UNKNOWN;
		// 得到输入的号码
		String phoneNumber = phone.trim();
		// 判断是否为空白
		if (phoneNumber == null || phoneNumber.length() < 11)// 长度不够
			System.out.println("length<11");
		else {
			// One leading + and then one leading 86 are removed, so +8613812345678 becomes
			// 13812345678, which has 11 digits and goes on to the prefix checks.
			if (phoneNumber.startsWith("+"))
				phoneNumber = phoneNumber.substring(1);
			// 以86开头的号码需要去掉86
			if (phoneNumber.startsWith("86"))
				phoneNumber = phoneNumber.substring(2);
			// 去掉后剩下11位号码
			if (phoneNumber.length() == 11) {
				// 判断是否全为数字
				if (isNum(phoneNumber)) {
					boolean cmcctemp3 = false;
					boolean cmcctemp4 = false;
					// The three-digit prefix decides most cases; the four-digit prefix covers the
					// 134 block, where only 1340 to 1348 give CMCC, so a number starting 1349
					// stays UNKNOWN.
					String tempSection = phoneNumber.substring(0, 3);
					String tempSection4 = phoneNumber.substring(0, 4);

					if (tempSection.equals("135") || tempSection.equals("136")
							|| tempSection.equals("137")
							|| tempSection.equals("138")
							|| tempSection.equals("139")
							|| tempSection.equals("147")
							|| tempSection.equals("150")
							|| tempSection.equals("151")
							|| tempSection.equals("152")
							|| tempSection.equals("157")
							|| tempSection.equals("158")
							|| tempSection.equals("159")
							|| tempSection.equals("182")
							|| tempSection.equals("187")
							|| tempSection.equals("188")) {
						cmcctemp3 = true;
					}

					if (tempSection4.equals("1340")
							|| tempSection4.equals("1341")
							|| tempSection4.equals("1342")
							|| tempSection4.equals("1343")
							|| tempSection4.equals("1344")
							|| tempSection4.equals("1345")
							|| tempSection4.equals("1346")
							|| tempSection4.equals("1347")
							|| tempSection4.equals("1348")) {
						cmcctemp4 = true;
					}

					// Example: 13012345678 has prefix 130, misses both CMCC lists and matches the
					// second list, giving UNICOM.
					if (cmcctemp3 || cmcctemp4) { // 如果是移动
						type = CMCC;
					} else if (tempSection.equals("130")
							|| tempSection.equals("131")
							|| tempSection.equals("132")
							|| tempSection.equals("145")
							|| tempSection.equals("155")
							|| tempSection.equals("156")
							|| tempSection.equals("185")
							|| tempSection.equals("186")) { // 如果是联通号段
						type = UNICOM;
					} else if (tempSection.equals("133")||tempSection.equals("153")
							||tempSection.equals("180")||tempSection.equals("189")) { // 如果是电信号段
						type = TELECOM;
					}

				} else {
					System.out.println(" not num");
				}
			} else {
				System.out.println("not = 11");
			}
		}
		return type;
	}

	/**
	 * 方法描述：判断是中国移定还是电信或者联通 
	 * 输出结果为：
	 * CMCC：中国移动
	 * TELECOM：中国电信
	 * UNICOM：中国联通
	 */
	public static String getMobileTypeByInt(int type) {
		// Any code not listed below, including UNKNOWN, keeps this default label.
		String typeStr = "未知";
		switch (type) {
		case CMCC:
			typeStr = "中国移动";
			break;
		case TELECOM:
			typeStr = "中国电信";
			break;
		case UNICOM:
			typeStr = "中国联通";
			break;
		}

		return typeStr;
	}

	/**
	 * Fetches the number's segment data over HTTP, decodes the response as GB2312, turns it into a
	 * one-element JSON array and maps its catName field to a carrier code by matching the same
	 * labels that getMobileTypeByInt produces.
	 */
	public static int getMobileTypeByTaoBao(String mobileNumber) throws Exception {
		String urlString = "http://tcc.taobao.com/cc/json/mobile_tel_segment.htm?tel=" + mobileNumber;
		StringBuffer temp = new StringBuffer();
		java.net.URL url = new java.net.URL(urlString);
		JSONObject jsonObject = null;
		try {
			InputStream in = url.openStream();
			BufferedReader buffer = new BufferedReader(new InputStreamReader(in, "gb2312"));
			String line = null;
			while ((line = buffer.readLine()) != null) {
				temp.append(line);
			}
			in.close();
			buffer.close();

			// Replaces a leading token of one underscore, fourteen word characters and a run of
			// underscores, spaces or equals signs with an opening bracket; the appended closing
			// bracket completes an array that JSONArray can parse.
			String jsonString = temp.toString().replaceAll("^[__]\\w{14}+[_ = ]+", "[");
			jsonString += "]";
			JSONArray jsonRootObject = new JSONArray(jsonString);
			jsonObject = jsonRootObject.getJSONObject(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String result = jsonObject.getString("catName");
		int type = UNKNOWN;
		if(result.equals("中国移动")) {
			type = CMCC;
		} else if(result.equals("中国电信")) {
			type = TELECOM;
		} else if(result.equals("中国联通")) {
			type = UNICOM;
		}

		return type;
	}

	/**
	 * Reads every phone-number data row, one row per number, so a contact with two numbers yields
	 * two entries, ordered by localized sort key. Each entry gets the number with dashes and
	 * spaces removed, a full pinyin sort key and a token-based pinyin string; no photo is loaded.
	 */
	public static List<KaguPhones> getAllContacts(Context context) {
		List<KaguPhones> mList = new ArrayList<KaguPhones>();
		Cursor phone = null;
		// 指定获取的列，display_name即为姓名
		String[] projection = new String[] {
				Phone._ID,
				Phone.DISPLAY_NAME,
				Phone.NUMBER,
				Phone.SORT_KEY_PRIMARY,
				Phone.PHOTO_ID,
				Phone.CONTACT_ID
		};
		try {
			// 根据Uri查询相应的ContentProvider，cursor为获取到的数据集
			phone = context.getContentResolver().query(Phone.CONTENT_URI, projection, null,
					null, "sort_key COLLATE LOCALIZED asc");
			if (phone == null || phone.getCount() == 0) {
				return mList;
			}
			if (phone != null && phone.getCount() > 0) {
				ContentResolver resolver = context.getContentResolver();
				for (int index = 0; index < phone.getCount(); index++) {
					phone.moveToPosition(index);
					String caller_id = phone.getString(phone.getColumnIndex(Phone._ID));
					String str_name = phone.getString(phone.getColumnIndex(Phone.DISPLAY_NAME));
					if (str_name == null) {
						str_name = "";
					}
					String str_datal = phone.getString(phone.getColumnIndex(Phone.NUMBER));
					if (str_datal != null) {
						str_datal = str_datal.replace("-", "").replace(" ", "");
					} else {
						str_datal = "";
					}
					String str_sortKey = getPinYin(str_name);
					Long contact_id = phone.getLong(phone.getColumnIndex(Phone.CONTACT_ID));
					Bitmap _Bitmap = null;
					KaguPhones _KaguPhones = new KaguPhones(str_name, contact_id + "", str_datal,
							str_sortKey, getFirstPinYin(str_name), _Bitmap);
					_KaguPhones.setLast_update_time(0L);
					_KaguPhones.setWorttel(str_datal);
					// One fixed display name is left out of the result.
					if (!str_name.equals("心语通讯专线")) {
						mList.add(_KaguPhones);
					}
				}
			}
		} catch (Exception ex) {
		} finally {
			if (phone != null && !phone.isClosed()) {
				phone.close();
			}
		}
		return mList;
	}

	/**
	 * Produces lowercase toneless pinyin with ü written as v and no separator between syllables;
	 * the final true argument keeps characters that have no pinyin as they are. On a bad format
	 * combination the input is returned unchanged.
	 */
	public static String getPinYin(String src) throws NoSuchMethodError {
		HanyuPinyinOutputFormat outFormat = new HanyuPinyinOutputFormat();
		outFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		outFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		outFormat.setVCharType(HanyuPinyinVCharType.WITH_V);

		try {
			src = PinyinHelper.toHanYuPinyinString(src, outFormat, "", true);
		} catch (BadHanyuPinyinOutputFormatCombination e1) {
			e1.printStackTrace();
		}
		return src;
	}

	/** Joins the pinyin of Chinese tokens with the source text of all other tokens. */
	private static String getFirstPinYin(String pString) {
		if (pString == null) {
			return null;
		}
		ArrayList<HanziToPinyin.Token> _TokenArray = HanziToPinyin.getInstance().get(pString);
		StringBuilder _StringBuilder = new StringBuilder();
		if (_TokenArray != null && _TokenArray.size() > 0) {
			for (HanziToPinyin.Token _Token : _TokenArray) {
				// type 2: pinyin token
				if (2 == _Token.type) {
					_StringBuilder.append(_Token.target);
				} else {
					_StringBuilder.append(_Token.source);
				}
			}
		}
		return _StringBuilder.toString();
	}

	/**
	 * Queries the call log with the given selection and sort order, newest first when the order is
	 * null, and returns one CallLogData per distinct normalised number in order of first
	 * appearance; each later row with the same number only increments that entry's times.
	 */
	public static List<CallLogData> getCallLogData(Context context, String pCondition, String pQuery) {
		ArrayList<CallLogData> mCallLogList = new ArrayList<CallLogData>();
		String _Query = pQuery;
		if (_Query == null) {
			// 按照日期倒序
			_Query = "date DESC";
		}
		Cursor _Cursor = context.getContentResolver().query(
				Calls.CONTENT_URI,
				new String[] {
						Calls.DATE, Calls.NUMBER, Calls.CACHED_NAME,
						Calls.TYPE }, pCondition, null, _Query);
		try {
			mCallLogList.clear();
			if (_Cursor == null || _Cursor.getCount() == 0) {
				return mCallLogList;
			}
			// The 30 != index bound limits the scan to rows 0 to 29, so merged duplicates leave
			// fewer than 30 entries.
			for (int index = 0; (index < _Cursor.getCount())
					&& (30 != index); index++) {
				_Cursor.moveToPosition(index);
				CallLogData _CallLogData = new CallLogData();

				String _Number;
				_Number = _Cursor.getString(_Cursor
						.getColumnIndex(Calls.NUMBER));

				if (_Number != null) {
					_Number = _Number.replace("-", "").replace(" ", "");
				} else {
					_Number = "";
				}
				// Numbers of three characters or fewer, including empty ones, are dropped and
				// never counted.
				if (_Number.length() > 3) {
					// +86 and dialling prefixes stripped, so the same number merges in every form
					_Number = analysePhoneNumber(_Number);
					_CallLogData.setNumber(_Number);
					_CallLogData.setName(_Cursor.getString(_Cursor
							.getColumnIndex(Calls.CACHED_NAME)));
					_CallLogData.setDate(_Cursor.getString(_Cursor
							.getColumnIndex(Calls.DATE)));
					_CallLogData.setType(_Cursor.getString(_Cursor
							.getColumnIndex(Calls.TYPE)));
					_CallLogData.setItemType(0);
					// A row with no cached name sets In_Phone to 0; named rows leave it at the
					// CallLogData default.
					if (_CallLogData.getName() == null
							|| _CallLogData.getName().equals("")) {
						_CallLogData.setIn_Phone(0);
					}
					// merge repeated numbers, counting their occurrences
					boolean isNew = true;
					// A linear search over at most 30 entries; the first occurrence keeps its
					// name, date and type.
					for (int i = 0; i < mCallLogList.size(); i++) {
						if (mCallLogList.get(i).getNumber().equals(_Number)) {
							isNew = false;
							mCallLogList.get(i).setTimes(
									mCallLogList.get(i).getTimes() + 1);
							break;
						}
					}
					if (isNew) {
						mCallLogList.add(_CallLogData);
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (_Cursor != null && !_Cursor.isClosed()) {
				_Cursor.close();
			}
		}
		return mCallLogList;
	}

	/**
	 * After Common.replaceBlank, drops everything up to and including the first +86, then
	 * everything up to and including any remaining +, then one of five listed five-digit dialling
	 * prefixes when more than five characters remain. Example: +861795113812345678 becomes
	 * 1795113812345678, then 13812345678.
	 */
	public static String analysePhoneNumber(String paramString) {
		String number = Common.replaceBlank(paramString);
		int i = number.indexOf("+86");
		if (i != -1) {
			number = number.substring(i + 3);
		}

		int j = number.indexOf("+");
		if (j != -1) {
			number = number.substring(j + 1);
		}

		if (number.length() > 5) {
			String prefix = number.substring(0, 5);
			if ((prefix.equals("17951")) || (prefix.equals("12593")) || (prefix.equals("17911")) || (prefix.equals("10193")) || (prefix.equals("17909"))) {
				number = number.substring(5);
			}
		}
		return number;

	}

	/**
	 * Returns the resolved address as text, or an empty string on UnknownHostException, and logs
	 * the outcome to the debug file either way.
	 */
	public static String getInetAddress(String host) {
		String IPAddress = "";
		InetAddress address = null;
		try {
			address = InetAddress.getByName(host);
			IPAddress = address.getHostAddress();
			log("host|" + IPAddress);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			log("host|UnknownHostException");
		}
		return IPAddress;/*返回IP地址*/
	}

	/**
	 * Appends the message plus CRLF to test.txt in the files directory of the context held
	 * statically by VIVOApplication.
	 */
	public static void log(String msg) {
		java.io.File path = VIVOApplication.mContext.getFilesDir();
		WriterFile(path + "/test.txt", msg + "\r\n");
	}

	/**
	 * Opens or creates the file, seeks to its current length and writes there, so each call
	 * appends; writeBytes writes the low eight bits of each char.
	 */
	public static void WriterFile(String fileName, String content) {
		try {
			RandomAccessFile randomFile = null;
			LogUtil.i("WriteStream...");
			randomFile = new RandomAccessFile(fileName, "rw");
			long fileLength = randomFile.length();
			randomFile.seek(fileLength);
			randomFile.writeBytes(content);
			randomFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	//批量添加通讯录
	public static int batchAddContact(Context context, String[] mobile, String name) throws RemoteException, OperationApplicationException {
		// Builds one batch: a raw contact with no account, a structured-name row and one mobile
		// phone row per entry in mobile. Returns the number of results, e.g. 4 for two numbers, or
		// 0 when an IllegalArgumentException is caught.
		int length = 0;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();  
		// Index 0, the raw-contact insert; the name and phone rows back-reference it so they
		// receive the id generated for that insert.
		int rawContactInsertIndex = ops.size();  
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI) 
				.withValue(RawContacts.ACCOUNT_TYPE, null)  
				.withValue(RawContacts.ACCOUNT_NAME, null)  
				.build());  
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)  
				.withValueBackReference(  
						ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)  
						.withValue (ContactsContract.Data.MIMETYPE,CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)  
						.withValue (CommonDataKinds.StructuredName.DISPLAY_NAME, name)  
						.build());  

		if (mobile != null && !"".equals(mobile)) {
			for (int i = 0; i < mobile.length; i++) {  
				ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI) 
						.withValueBackReference(CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)  
						.withValue(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE)  
						.withValue(CommonDataKinds.Phone.NUMBER, mobile[i])  
						.withValue(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE)  
						.build());  
			}
		}

		if (ops != null) {
			//批量添加  
			try {
				// RemoteException and OperationApplicationException propagate to the caller; only
				// IllegalArgumentException is caught here.
				ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);  
				if (results != null) {
					length = results.length;
					for (ContentProviderResult result : results) {          
						Log.e("URI:" + result.uri, "count:" + result.count);  
					}
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();  
			}
		}

		return length;  
	}  

	/** 删除指定联系人*/
	public static String deleteContact(Context context, String name) {
		// Deletes every contact whose display name equals name exactly, removing its raw contacts
		// and data rows in one batch per match, and returns the last matched id, or "0" when none
		// matched.
		String id = "0";
		Cursor cur = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI,
				new String[] {ContactsContract.Contacts._ID},
				ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[] {name}, null);
		while (cur != null && cur.moveToNext()) {
			id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			ops.add(ContentProviderOperation
					.newDelete(ContactsContract.RawContacts.CONTENT_URI)//删除里面的联系人  
					.withSelection(ContactsContract.RawContacts.CONTACT_ID + "=" + id,  
							null).build());  
			ops.add(ContentProviderOperation  
					.newDelete(ContactsContract.Data.CONTENT_URI) //删除联系人所有的数据.  
					.withSelection(ContactsContract.Data.CONTACT_ID + "=" + id,  
							null).build());  
			try {
				context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
			} catch (Exception e) {  
				e.printStackTrace();  
			}
		}

		return id;
	}

	/**
	 * Compares the class names of at most 100 running services with serviceName exactly, so a
	 * fully qualified name is needed; on recent Android versions getRunningServices lists only the
	 * caller's own services.
	 */
	public static boolean isServiceWork(Context mContext, String serviceName) {
		boolean isWork = false;
		ActivityManager myManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myManager
				.getRunningServices(100);
		if (myList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName().toString();
			Log.e("test", "service name = " + mName);
			if (mName.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}
}
