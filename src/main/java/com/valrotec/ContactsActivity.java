/*
 * Shows the phone's contacts as a letter-sectioned list with search, a side letter bar and a
 * button to add a contact. On each resume, getPhoneContacts or getFreshPhoneContacts rebuilds
 * mContactList, with the service-number entry first when Common.serviceTel is set, and setAdapter
 * installs a ListAdapter on it. Each new ListAdapter recomputes mAlphaIndexer and mSections from
 * the list it shows. LetterListViewListener uses those to jump to a section and flash the overlay
 * letter. Typing filters into mSearchList, and tapping a row hands its name and number to
 * ContactDetail through static fields of Common.
 */
package com.valrotec;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrotec.contacts.HanziToPinyin;
import com.valrotec.contacts.KaguPhones;
import com.valrotec.contacts.MyLetterListView;
import com.garnofen.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ContactsActivity extends Activity {

	/**
	 * 查询联系人电话时使用的列
	 */
	private static final String[] PHONES_PROJECTION = { "_id",
			"display_name", "data1", "sort_key", "photo_id", "contact_id" };

	private String TAG = "ContactsActivity";
	private long mLastSystime;
	private ListView mListView;
	/**
	 * Master list the adapter usually shows; ListAdapter keeps this same reference, so clearing
	 * and refilling it changes the rows of an already installed adapter.
	 */
	private List<KaguPhones> mContactList = new ArrayList<KaguPhones>();
	/**
	 * Reused buffer that getSearchUser clears and refills on each non-empty search.
	 */
	private List<KaguPhones> mSearchList;
	private BaseAdapter mAdapter;
	private MyLetterListView mLetterListView;

	/**
	 * Maps a section letter (or "★") to the row where that section starts in the list currently
	 * shown; rebuilt by every ListAdapter constructor.
	 */
	private HashMap<String, Integer> mAlphaIndexer;
	/**
	 * Same length as the shown list; holds a letter only at rows that start a section, and null
	 * everywhere else.
	 */
	private String[] mSections;
	private Handler mHandler;
	private OverlayThread mOverlayThread;
	private TextView mOverLay;
	private TextView mCenterTextView;
	private VIVOApplication mApplication;
	private ProgressDialog mProgressDialog;
	/**
	 * 联系人查询
	 */
	private EditText metSearchContact;
	/**
	 * 新增联系人按钮所在的图层
	 */
	private View mlyAddPerson;
	/**
	 * 是否已经添加联系人
	 */
	private boolean mAddContactPerson = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts);

		// initView must run before initListener, because the listeners are attached to the views
		// it looks up.
		initView();
		initVariable();
		initListener();

		mHandler = new Handler();
		mApplication = (VIVOApplication) getApplication();

	}

	/**
	 * 获取联系人电话
	 */
	private void getPhoneContacts() {
		// Rebuilds from the contacts already held in VIVOApplication.contactList rather than
		// querying the phone again.
		mContactList.clear();
		if (Common.serviceTel != null && Common.serviceTel.length() > 0) {
			KaguPhones kefuPhones = new KaguPhones();
			kefuPhones.setDisplayName("客服电话");
			kefuPhones.setPinYin(getFirstPinYin(kefuPhones.getDisplayName()));
			kefuPhones.setPhoneNum(Common.serviceTel);
			mContactList.add(kefuPhones);
		}
		// Cached entries are appended after the service entry, so the service entry always stays
		// at row 0 when present.
		if (VIVOApplication.contactList != null
				&& VIVOApplication.contactList.size() > 0) {
			mContactList.addAll(VIVOApplication.contactList);
		}
	}

	/**
	 * 获取最新的联系人电话
	 */
	private void getFreshPhoneContacts() {

		// Same service-entry prefix as getPhoneContacts, but the rest comes from a live query of
		// the phone's contact numbers.
		mContactList.clear();
		if (Common.serviceTel != null && Common.serviceTel.length() > 0) {
			KaguPhones kefuPhones = new KaguPhones();
			kefuPhones.setDisplayName("客服电话");
			kefuPhones.setPinYin(getFirstPinYin(kefuPhones.getDisplayName()));
			kefuPhones.setPhoneNum(Common.serviceTel);
			mContactList.add(kefuPhones);
		}

		// Rows come back in localized sort-key order, which is what lets ListAdapter group
		// sections by comparing each row only with the previous one.
		Cursor phoneCursor = getContentResolver().query(
				Phone.CONTENT_URI, PHONES_PROJECTION, null, null,
				"sort_key COLLATE LOCALIZED asc");
		// The activity takes over the cursor's lifecycle, so it is not closed here.
		startManagingCursor(phoneCursor);

		if (phoneCursor != null && phoneCursor.getCount() > 0) {

			ContentResolver cr = getContentResolver();
			// Each phone row becomes its own entry, so a contact with two numbers appears twice.
			for (int i = 0; i < phoneCursor.getCount(); i++) {
				phoneCursor.moveToPosition(i);
				// 得到ID
				String str_id = phoneCursor.getString(phoneCursor
						.getColumnIndex(Phone._ID));
				// 得到姓名
				String str_name = phoneCursor.getString(phoneCursor
						.getColumnIndex(Phone.DISPLAY_NAME));
				if (str_name == null) {
					str_name = "";
				}
				// 得到手机号码
				String str_number = phoneCursor.getString(phoneCursor
						.getColumnIndex(Phone.NUMBER));
				if (str_number != null) {
					// Dashes and spaces are stripped so that a search for digits can match, e.g.
					// "138-0000 1111" becomes "13800001111".
					str_number = str_number.replace("-", "").replace(" ", "");
				} else {
					str_number = "";
				}

				String str_sortKey = phoneCursor.getString(phoneCursor
						.getColumnIndex(Phone.SORT_KEY_PRIMARY));
				if (str_sortKey == null) {
					str_sortKey = "";
				}
				Long id = phoneCursor.getLong(phoneCursor
						.getColumnIndex(Phone.PHOTO_ID));
				Long contactId = phoneCursor.getLong(phoneCursor
						.getColumnIndex(Phone.CONTACT_ID));

				String area = "";
				// 将联系人插入集合
				KaguPhones _KaguPhones = new KaguPhones(str_name, str_id,
						str_number, str_sortKey, getFirstPinYin(str_name), null,
						area);
				mContactList.add(_KaguPhones);
			}
			// The adapter is only replaced when at least one phone row exists; otherwise the list
			// keeps whatever adapter it had.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					setAdapter(mContactList);
				}
			});
		}
		// Runs in every case, so a showing progress dialog is dismissed even when the query
		// returned nothing.
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Pinyin tokens contribute their target text and all other tokens their source text, and
	 * the result is lower-cased. A null name gives null and an empty name gives "".
	 */
	private String getFirstPinYin(String pString) {
		if (pString == null) {
			return null;
		}
		ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance()
				.get(pString);
		StringBuilder sb = new StringBuilder();
		if (tokens != null && tokens.size() > 0) {
			for (HanziToPinyin.Token token : tokens) {
				if (HanziToPinyin.Token.PINYIN == token.type) {
					sb.append(token.target);
				} else {
					sb.append(token.source);
				}
			}
		}
		return sb.toString().toLowerCase();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addView in initView; the overlay lives in its own window and has to be
		// removed before the activity goes away.
		getWindowManager().removeView(mOverLay);
		super.onDestroy();
	}

	/**
	 * 设置Adapter
	 * 
	 * @param pList
	 */
	private void setAdapter(List<KaguPhones> pList) {
		// A new adapter is built on every call so the section index is recomputed for whichever
		// list, full or filtered, is being shown.
		mAdapter = new ListAdapter(pList);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 初始化变量
	 */
	private void initVariable() {
		mSearchList = new ArrayList<KaguPhones>();
		mHandler = new Handler();
		mOverlayThread = new OverlayThread();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		mListView = (ListView) findViewById(R.id.contactsView);
		mListView.setDividerHeight(0);
		// The overlay is created once here and reused for each letter touch; it stays attached
		// until onDestroy.
		mOverLay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay, null);
		// the big letter floats over the list in a window of its own that takes no touch or focus
		getWindowManager().addView(mOverLay, new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT));

		// init contact serach
		metSearchContact = (EditText) findViewById(R.id.ev_search);
		mlyAddPerson = findViewById(R.id.contact_title_add);

		mLetterListView = (MyLetterListView) findViewById(R.id.MyLetterListView01);
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		mListView.setOnItemClickListener(new OnContactItemClickListener());

		mLetterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		metSearchContact.addTextChangedListener(new OnSearchTextChanged());

		mlyAddPerson.setOnClickListener(new OnAddContactClickListener());
	}

	/**
	 * The private-number label shows a toast instead of opening details; otherwise name and number
	 * travel to ContactDetail through static Common fields, not intent extras.
	 */
	public void switchToDetail(String pCallName, String pCallNumber) {
		if (pCallNumber.equals(this.getString(R.string.number_private))) {
			Toast.makeText(ContactsActivity.this, getString(R.string.app_net_tip1), Toast.LENGTH_LONG).show();
			return;
		}
		Common.iCallName = pCallName;
		Common.iCallNumber = pCallNumber;
		Intent _Intent = new Intent();
		_Intent.setClass(this, ContactDetail.class);
		startActivity(_Intent);
	}

	private class ListAdapter extends BaseAdapter {

		private List<KaguPhones> list;
		private LayoutInflater inflater;

		public ListAdapter(List<KaguPhones> pList) {
			list = pList;
			inflater = LayoutInflater.from(ContactsActivity.this);

			// A section starts wherever getAlpha differs from the previous row. For sort keys
			// "An", "Bo", "Bai" and "Chen", this records A→0, B→1, C→3, with mSections null at row
			// 2; if a letter reappears later, the map keeps the later index.
			mAlphaIndexer = new HashMap<String, Integer>();
			mSections = new String[list.size()];

			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					// 当前汉语拼音首字母
					KaguPhones _KaguPhones = list.get(i);
					String _Alpha = getAlpha(_KaguPhones.getSort_key());
					if (i == 0) {
						mSections[0] = _Alpha;
						mAlphaIndexer.put(_Alpha, i);
					} else {
						_KaguPhones = list.get(i - 1);
						// 上一个汉语拼音首字母，如果不存在为“★”
						String _PrevAlpha = getAlpha(_KaguPhones.getSort_key());
						if (!_Alpha.equals(_PrevAlpha)) {
							mSections[i] = _Alpha;
							mAlphaIndexer.put(_Alpha, i);
						}
					}
				}
			}
		}

		@Override
		public int getCount() {
			// Consistency check only: the constructor has already called list.size(), so the list
			// cannot be null by the time this runs.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder _Holder = null;
			if (convertView == null) {
				_Holder = new Holder();
				convertView = inflater.inflate(R.layout.contact_item, null);
				_Holder.tvAlpha = (TextView) convertView
						.findViewById(R.id.tv_letters);
				_Holder.ivPhone = (ImageView) convertView
						.findViewById(R.id.iv_image);
				_Holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				_Holder.tvPhoneNumber = (TextView) convertView
						.findViewById(R.id.tv_number);
				_Holder.rltAlpha = convertView
						.findViewById(R.id.linearLayout8);
				_Holder.tvArea = (TextView) convertView
						.findViewById(R.id.tv_area);

				convertView.setTag(_Holder);
			} else {
				_Holder = (Holder) convertView.getTag();
			}

			KaguPhones _KaguPhones = (KaguPhones) getItem(position);
			// Recycled rows may carry a header from an earlier position, so it is hidden first and
			// shown again only where a section starts.
			_Holder.rltAlpha.setVisibility(View.GONE);

			String _CurAlpha = getAlpha(_KaguPhones.getSort_key());
			boolean Ishow = false;
			if (position > 0) {
				KaguPhones _PreKaguPhones = (KaguPhones) getItem(position - 1);
				String _PreSortKey = getAlpha(_PreKaguPhones.getSort_key());
				if (_PreSortKey.equals(_CurAlpha)) {
					Ishow = false;
				} else {
					Ishow = true;
				}
			}
			// Uses the same previous-row comparison as the constructor, so the headers drawn match
			// the rows stored in mAlphaIndexer.
			if (Ishow || 0 == position) {
				_Holder.rltAlpha.setVisibility(View.VISIBLE);
				((TextView) _Holder.rltAlpha.findViewById(R.id.tv_letters))
						.setText(_CurAlpha);
			}

			_Holder.tvName.setText(_KaguPhones.getDisplayName());
			_Holder.ivPhone.setImageResource(R.drawable.icon_contacts_head);

			if (_KaguPhones.getDisplayName().equals("客服电话")) {
				_Holder.ivPhone.setImageResource(R.drawable.yaloeka);
			}
			_Holder.tvPhoneNumber.setText(_KaguPhones.getPhoneNum());
			// The number is still set on the hidden view because the click listener reads it back
			// from this holder.
			_Holder.tvPhoneNumber.setVisibility(View.GONE);
			return convertView;
		}

	}

	private class Holder {
		TextView tvAlpha;
		ImageView ivPhone;
		TextView tvName;
		TextView tvPhoneNumber;
		View rltAlpha;
		TextView tvArea;
	}

	private class OnContactItemClickListener implements
			AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			// Name and number are read from the row's views, not from the adapter list, so they
			// match whatever getView last bound to this row.
			Holder _Holder = (Holder) v.getTag();
			if (_Holder == null || _Holder.tvName == null
					|| _Holder.tvPhoneNumber == null) {
				return;
			}
			String _Name = _Holder.tvName.getText().toString();
			String _PhoneNumber = _Holder.tvPhoneNumber.getText().toString();
			switchToDetail(_Name, _PhoneNumber);
		}
	}

	/**
	 * Takes the first character after trimming and returns it upper-cased if it is an ASCII
	 * letter; null, blank or any other character gives "★". For example, " wang" gives "W" and
	 * "3abc" gives "★".
	 */
	private String getAlpha(String pAlpha) {
		if (pAlpha == null) {
			return "★";
		} else if (pAlpha.trim().length() == 0) {
			return "★";
		} else {
			String c = pAlpha.trim().substring(0, 1);
			// 正则表达式
			Pattern p = Pattern.compile("^[A-Za-z]+$");
			if (p.matcher(c).matches()) {
				return c.toUpperCase();
			} else {
				return "★";
			}
		}
	}

	private void getSearchUser(CharSequence pCharSequence) {
		String _DisplayName, _PhoneNumber, _PinYin;
		if (pCharSequence == null || this.mContactList == null
				|| pCharSequence.length() == 0) {
			return;
		}

		String _inputStr = pCharSequence.toString().toLowerCase();
		mSearchList.clear();
		KaguPhones _KaguPhones;
		// 搜索姓名 和 电话号码
		for (int i = 0; i < mContactList.size(); i++) {
			_KaguPhones = mContactList.get(i);
			_DisplayName = _KaguPhones.getDisplayName().toLowerCase();
			_PhoneNumber = _KaguPhones.getPhoneNum().toLowerCase();
			_PinYin = _KaguPhones.getPinYin().toLowerCase();

			// 判断首字母是否相同
			String firstChr = Character.toString(_inputStr.charAt(0));

			if (_DisplayName.contains(_inputStr)
					|| _PhoneNumber.contains(_inputStr)
					|| (_PinYin.contains(firstChr) && _PinYin
							.contains(_inputStr))) {
				mSearchList.add(_KaguPhones);
			}
		}
	}

	private class OnAddContactClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent _Intent = new Intent(Intent.ACTION_INSERT,
					ContactsContract.Contacts.CONTENT_URI);
			// Records that the system insert screen was opened; the new contact only reaches this
			// list through a later resume.
			mAddContactPerson = true;
			startActivity(_Intent);
		}
	}

	private class OnSearchTextChanged implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Empty text, or a search with no hits, falls back to the full list rather than
			// showing an empty one.
			if (s.length() > 0) {
				getSearchUser(s.toString());
				if (mSearchList.size() > 0) {
					setAdapter(mSearchList);
				} else {
					setAdapter(mContactList);
				}
			} else {
				setAdapter(mContactList);
			}
		}
	}

	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			if (s != null) {
				if (mAlphaIndexer == null || mAlphaIndexer.size() <= 0) {
					return;
				}
				// Letters with no section in the current list are ignored, so touching "Q" with no
				// Q rows does nothing.
				Integer _index = mAlphaIndexer.get(s);
				if (_index == null) {
					return;
				}
				if (mSections[_index] != null) {
					mListView.setSelection(_index);
					mOverLay.setText(mSections[_index]);
					mOverLay.setVisibility(View.VISIBLE);
					// Removing the pending hide first means each touch restarts the 1.5-second
					// timer, so the overlay stays up while the finger moves across letters.
					mHandler.removeCallbacks(mOverlayThread);
					mHandler.postDelayed(mOverlayThread, 1500);
				}
			}
		}
	}

	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			if (mOverLay != null) {
				mOverLay.setVisibility(View.GONE);
			}
		}
	}

	private Runnable run = new Runnable() {

		@Override
		public void run() {
			getFreshPhoneContacts();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed and sends the user to the dial screen instead of finishing this
			// activity.
			VIVOActivity.getInstance().gotoDialActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// The list is rebuilt on every resume from VIVOApplication.contactList as it is at that
		// moment; after ContactDetail deleted a contact that list is still being reread, so the
		// phone's contacts are read here.
		super.onResume();
		// The flag is cleared before reloading so that only the first resume after it was set does
		// a live query; getFreshPhoneContacts installs its own adapter, so setAdapter is skipped
		// here.
		if (Common.deleteContactFlag) {
			Common.deleteContactFlag = false;
			getFreshPhoneContacts();
			return;
		}
		getPhoneContacts();
		setAdapter(mContactList);
	}
}
