/*
 * A stand-in for the phone's contacts and call-log providers (authorities com.android.contacts and call_log), which
 * Robolectric doesn't have, written from the app's calls. Contacts, raw contacts, data rows and calls live in an
 * in-memory SQLite database; data/phones is the phone's joined view of them (display_name, number in data1,
 * sort_key, photo_id, contact_id). The selections, arguments and sort orders the app passes run as they are.
 * One class serves both authorities: register it once per authority, or once for "com.android.contacts;call_log".
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.text.TextUtils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Differs from the phone's providers in three ways: a contacts/lookup URI is matched by its
 * trailing id alone, contacts are joined only on an identical display name, and update and some
 * deletes are refused. Its tables hold only a handful of the phone's columns, so a projection
 * naming another column fails.
 */
public class PhoneProvider extends ContentProvider {

	private static final int CONTACTS = 1;
	private static final int CONTACT_ID = 2;
	private static final int CONTACT_LOOKUP_ID = 3;
	private static final int RAW_CONTACTS = 4;
	private static final int DATA = 5;
	private static final int PHONES = 6;
	private static final int CALLS = 7;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT_ID);
		MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/lookup/*/#", CONTACT_LOOKUP_ID);
		MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
		MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(CallLog.AUTHORITY, "calls", CALLS);
	}

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		// name null: an in-memory database, one per provider instance
		mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// contact ids are their own sequence (a joined raw contact's contact id is given again)
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT,"
						+ " sort_key TEXT, photo_id INTEGER, lookup TEXT)");
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " account_type TEXT, account_name TEXT)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
						+ " mimetype TEXT, data1 TEXT, data2 TEXT)");
				db.execSQL("CREATE VIEW view_data AS SELECT data._id AS _id, raw_contact_id,"
						+ " raw_contacts.contact_id AS contact_id, mimetype, data1, data2,"
						+ " contacts.display_name AS display_name, contacts.sort_key AS sort_key,"
						+ " contacts.photo_id AS photo_id, contacts.lookup AS lookup"
						+ " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id"
						+ " JOIN contacts ON contacts._id = raw_contacts.contact_id");
				db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
						+ " duration INTEGER, type INTEGER, new INTEGER, name TEXT, numbertype INTEGER,"
						+ " numberlabel TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor cursor;
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			cursor = db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case CONTACT_ID:
		case CONTACT_LOOKUP_ID:
			// The lookup key in the path is never read, so a stale key still finds the contact by
			// id. The phone's provider checks the key against the id and, on a mismatch, falls
			// back to the key alone.
			cursor = db.query("contacts", projection, and("_id=?", selection),
					args(uri.getLastPathSegment(), selectionArgs), null, null, sortOrder);
			break;
		case RAW_CONTACTS:
			cursor = db.query("raw_contacts", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case DATA:
			cursor = db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case PHONES:
			cursor = db.query("view_data", projection, and("mimetype=?", selection),
					args(Phone.CONTENT_ITEM_TYPE, selectionArgs), null, null, sortOrder);
			break;
		case CALLS:
			cursor = db.query("calls", projection, selection, selectionArgs, null, null,
					TextUtils.isEmpty(sortOrder) ? CallLog.Calls.DEFAULT_SORT_ORDER : sortOrder);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		long id;
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			// every new raw contact is its own aggregated contact
			id = db.insert("raw_contacts", "account_type", values);
			ContentValues contact = new ContentValues();
			contact.put("lookup", "0r" + id);
			long contactId = db.insert("contacts", null, contact);
			ContentValues link = new ContentValues();
			link.put("contact_id", contactId);
			db.update("raw_contacts", link, "_id=?", new String[] { String.valueOf(id) });
			break;
		case DATA:
			id = db.insert("data", null, values);
			if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
				// the contact takes its display name and sort key from the structured name
				String name = values.getAsString(StructuredName.DISPLAY_NAME);
				String[] rawId = { values.getAsString("raw_contact_id") };
				// Only an exact match of the whole display name joins two raw contacts here. The
				// phone's aggregator also joins similar names and raw contacts that share other
				// details.
				Cursor same = db.query("contacts", new String[] { "_id" }, "display_name=?", new String[] { name },
						null, null, null);
				if (same.moveToFirst()) {
					// as the phone's aggregator does, a raw contact of the same name joins that contact
					ContentValues joined = new ContentValues();
					joined.put("contact_id", same.getLong(0));
					db.delete("contacts", "_id IN (SELECT contact_id FROM raw_contacts WHERE _id=?)", rawId);
					db.update("raw_contacts", joined, "_id=?", rawId);
				} else {
					ContentValues named = new ContentValues();
					named.put("display_name", name);
					named.put("sort_key", sortKey(name));
					db.update("contacts", named, "_id IN (SELECT contact_id FROM raw_contacts WHERE _id=?)", rawId);
				}
				same.close();
			}
			break;
		case CALLS:
			id = db.insert("calls", null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		Uri result = ContentUris.withAppendedId(uri, id);
		getContext().getContentResolver().notifyChange(result, null);
		return result;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int count;
		switch (MATCHER.match(uri)) {
		case RAW_CONTACTS:
			// a raw contact goes with its data rows, and a contact with its last raw contact
			db.beginTransaction();
			try {
				db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts" + where(selection) + ")",
						selectionArgs);
				count = db.delete("raw_contacts", selection, selectionArgs);
				db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			break;
		case DATA:
			count = db.delete("data", "_id IN (SELECT _id FROM view_data" + where(selection) + ")", selectionArgs);
			break;
		case CALLS:
			count = db.delete("calls", selection, selectionArgs);
			break;
		// A contacts/<id> URI has no case here and throws. The phone's provider deletes that
		// contact together with its raw contacts.
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Throws for every URI, whereas the phone's providers update contacts, raw contacts, data
		// rows and calls.
		throw new UnsupportedOperationException("The app updates no contacts or calls: " + uri);
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return ContactsContract.Contacts.CONTENT_TYPE;
		case CONTACT_ID:
		case CONTACT_LOOKUP_ID:
			return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
		case RAW_CONTACTS:
			return ContactsContract.RawContacts.CONTENT_TYPE;
		case DATA:
			return ContactsContract.Data.CONTENT_TYPE;
		case PHONES:
			return Phone.CONTENT_TYPE;
		case CALLS:
			return CallLog.Calls.CONTENT_TYPE;
		default:
			return null;
		}
	}

	/** The phone's sort key for a name: each Chinese character's pinyin in capitals before it, e.g. "ZHANG 张 WEI 伟". */
	private static String sortKey(String name) {
		if (name == null) {
			return null;
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder key = new StringBuilder();
		for (char c : name.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// not thrown for this format
			}
			if (pinyin != null && pinyin.length > 0) {
				if (key.length() > 0) {
					key.append(' ');
				}
				key.append(pinyin[0]).append(' ').append(c);
			} else {
				key.append(c);
			}
		}
		return key.toString();
	}

	private static String where(String selection) {
		return TextUtils.isEmpty(selection) ? "" : " WHERE " + selection;
	}

	private static String and(String clause, String selection) {
		return TextUtils.isEmpty(selection) ? clause : clause + " AND (" + selection + ")";
	}

	private static String[] args(String first, String[] selectionArgs) {
		int n = selectionArgs == null ? 0 : selectionArgs.length;
		String[] all = new String[n + 1];
		all[0] = first;
		for (int i = 0; i < n; i++) {
			all[i + 1] = selectionArgs[i];
		}
		return all;
	}

	/**
	 * Adds four contacts with mobile numbers (张伟 from two raw contacts, the second with a landline, so contact
	 * and raw contact ids differ as on a phone) and a few incoming (1), outgoing (2) and missed (3) calls, one of
	 * them logged with +86.
	 */
	public static void seed(ContentResolver resolver) {
		String[][] contacts = { { "张伟", "138 0013 8001" }, { "张伟", "010-62123456" }, { "李娜", "139-1234-5678" },
				{ "王芳", "13512345678" }, { "刘洋", "18611112222" },
				{ "陈静", "+86 189 2222 3333" } };
		for (String[] c : contacts) {
			long rawId = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
			ContentValues name = new ContentValues();
			name.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
			name.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			name.put(StructuredName.DISPLAY_NAME, c[0]);
			resolver.insert(ContactsContract.Data.CONTENT_URI, name);
			ContentValues phone = new ContentValues();
			phone.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
			phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			phone.put(Phone.NUMBER, c[1]);
			phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
			resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
		}
		long now = System.currentTimeMillis();
		Object[][] calls = { { "13800138001", "张伟", CallLog.Calls.INCOMING_TYPE, 95, 2 },
				{ "13912345678", "李娜", CallLog.Calls.OUTGOING_TYPE, 300, 5 },
				{ "13800138001", "张伟", CallLog.Calls.OUTGOING_TYPE, 42, 26 },
				{ "02087654321", null, CallLog.Calls.MISSED_TYPE, 0, 30 },
				{ "+8613912345678", "李娜", CallLog.Calls.INCOMING_TYPE, 61, 40 },
				{ "18611112222", "刘洋", CallLog.Calls.MISSED_TYPE, 0, 50 } };
		for (Object[] c : calls) {
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.NUMBER, (String) c[0]);
			values.put(CallLog.Calls.CACHED_NAME, (String) c[1]);
			values.put(CallLog.Calls.TYPE, (Integer) c[2]);
			values.put(CallLog.Calls.DURATION, (Integer) c[3]);
			values.put(CallLog.Calls.DATE, now - (Integer) c[4] * 3600000L);
			values.put(CallLog.Calls.NEW, 0);
			resolver.insert(CallLog.Calls.CONTENT_URI, values);
		}
	}
}
