/*
 * Activity that hosts a WebSearchUi controller and feeds results from other screens back into the
 * page as "javascript:" URLs. onCreate builds the page from intent extras. onActivityResult turns
 * QR scans, yes/no outcomes, chosen files and picked contacts into calls on page-defined
 * functions. The controller also handles the back key, a new intent, resume (which calls on_resume
 * in the page) and destroy. Through ValueProvider, other code can get the controller even before
 * the page is built.
 */
package com.daltedex.adservice.web;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.widget.LinearLayout;

import com.daltedex.adservice.util.ActionBarHelper;
import com.daltedex.adservice.util.AdLog;
import com.daltedex.adservice.util.ResourceHelper;

import java.util.ArrayList;

public class CTWebPageActivity extends FragmentActivity implements
        ValueProvider {
    public static final String KEY_IDENTIFIER = "EXTRA_IDENTIFIER";
    public static final String KEY_FROM = "EXTRA_FROM";
    public static final String KEY_DIRECT_LAUNCH = "EXTRA_DIRECT_LAUNCH";
    public static final String KEY_DATAPATH = "EXTRA_DATAPATH";
    public static final String KEY_NUMBER = "EXTRA_NUMBER";
    /**
     * Read when the page is built and again in onNewIntent, where it is loaded into the existing
     * controller.
     */
    public static final String KEY_URL_STRING = "EXTRA_URL_STRING";
    public static final String KEY_TARGET_INTENT = "TARGET_INTENT";

    public static final String KEY_SHOW_BACK_ON_MAIN_PAGE =
            "EXTRA_SHOW_BACK_ON_MAIN_PAGE";
    public static final String KEY_SHOW_TAB_BAR = "EXTRA_SHOW_TAB_BAR";

    public static final String KEY_NEED_RIGHT_TOP_MORE =
            "EXTRA_NEED_RIGHT_TOP_MORE";
    public static final String KEY_ONLINE_URL = "EXTRA_ONLINE_URL";
    public static final String KEY_SERVICE_ID = "EXTRA_SERVICE_ID";
    public static final String KEY_EXTERNAL = "EXTRA_EXTERNAL";
    public static final String KEY_TITLE = "EXTRA_TITLE";
    public static final String KEY_START_ACTIVITY_FOR_RESULT =
            "EXTRA_START_ACTIVITY_FOR_RESULT";
    /**
     * Request codes matched in onActivityResult; any other code is ignored.
     */
    public static final int REQUEST_SCAN_QR = 1;
    public static final int REQUEST_JS_CALLBACK = 2;
    public static final int REQUEST_FILE_CHOOSER = 3;
    public static final int REQUEST_PICK_CONTACT = 4;
    private static final String LOG_TAG = "TouchLifePageActivity";
    private static String cachedUrl;
    private static String cachedTitle;
    /**
     * Package-private so that PhoneNumberClickListener can call into the page. It is created by
     * whichever of initPage or getValue runs first.
     */
    WebSearchUi controller;
    /**
     * Both fields start empty and are written by the contact pick; escapeJsString of "" is "", so
     * an empty value reaches the page as an empty string.
     */
    String contactName = "";
    String contactNumber = "";

    @SuppressLint("SetJavaScriptEnabled")
    private void initPage() {

        Intent extra = getIntent();
        // If getValue created the controller first, that instance is kept, and the result flag
        // read here is not applied to it.
        if (controller == null) {
            boolean startActivityForResult = extra.getBooleanExtra(KEY_START_ACTIVITY_FOR_RESULT, false);
            controller = new WebSearchUi(CTWebPageActivity.class.getSimpleName(), startActivityForResult);
            // titlePaddingEnabled is static on WebSearchUi, which WebSearchWebView.goBack also
            // writes, setting it back to true.
            controller.titlePaddingEnabled = false;
        }

        controller.setActivity(this);
        ActionBarHelper.setupTitleBar(this, "", null);
        // The layout and view are looked up by name at runtime. The layout must contain a
        // LinearLayout with id "root", or the cast fails.
        setContentView(ResourceHelper.getLayoutId(this, "daltedex_activity_websearch_container"));
        LinearLayout root = (LinearLayout) findViewById(ResourceHelper.getViewId(this, "root"));

        String searchUrl = extra.getStringExtra(KEY_URL_STRING);
        String serviceID = extra.getStringExtra(KEY_SERVICE_ID);
        String onlineUrl = extra.getStringExtra(KEY_ONLINE_URL);
        String title = extra.getStringExtra(KEY_TITLE);
        boolean isExternal = extra.getBooleanExtra(KEY_EXTERNAL, false);
        // Absent string extras arrive as null; isExternal defaults to false.
        controller.setupViews(root, searchUrl, onlineUrl, title, serviceID, isExternal);
        controller.initTitleBar(searchUrl);
        controller.updateBackButtonVisibility();
        controller.onOffsetChanged(8);
    }

    @Override
    public Object getValue() {
        if (controller == null) {
            controller = new WebSearchUi(CTWebPageActivity.class.getSimpleName());
        }
        return controller;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SCAN_QR:
                if (resultCode == RESULT_OK) {
                    // Assumes data is non-null whenever the result is RESULT_OK.
                    String result = data.getStringExtra("result");
                    controller.navigateTo(String.format("javascript:scan_QR_cb(\"%s\")", escapeJsString(result)));
                }
                break;
            case REQUEST_JS_CALLBACK:
                // The home url is used as a JavaScript function name. For example, a value "cb"
                // leads to "javascript:cb(true)" or "javascript:cb(false)". If it is empty,
                // nothing is called.
                if (!TextUtils.isEmpty(controller.getHomeUrl())) {

                    if (resultCode == RESULT_OK) {
                        controller.navigateTo("javascript:" + controller.getHomeUrl() + "(true)");
                    } else {
                        controller.navigateTo("javascript:" + controller.getHomeUrl() + "(false)");
                    }
                }
                break;
            case REQUEST_FILE_CHOOSER:
                // The callback is called even on cancel, with a null uri, so the page's pending
                // chooser is completed. It is then cleared so that it fires only once.
                if (controller.getFileChooserCallback() != null) {
                    Uri uri = null;
                    if (data != null && resultCode == RESULT_OK) {
                        uri = data.getData();
                    }
                    controller.getFileChooserCallback().onReceiveValue(uri);
                    controller.setFileChooserCallback((ValueCallback<Uri>) null);
                }
                break;
            case REQUEST_PICK_CONTACT:
                // The search keyword serves as the name of the page function that receives the
                // number and name.
                if (resultCode == RESULT_OK && !TextUtils.isEmpty(controller.getSearchKeyword())) {
                    Uri contactData = data.getData();
                    ContentResolver cr = getContentResolver();
                    Cursor cur = cr
                            .query(contactData, new String[]{ContactsContract.Contacts._ID,
                                            ContactsContract.Contacts.DISPLAY_NAME},
                                    null, null, null);
                    // Stays -1 if the first query returns no row; the phone lookup is then skipped
                    // and the number becomes "".
                    long contactId = -1;
                    if (cur != null) {
                        try {
                            if (cur.getCount() > 0) {
                                if (cur.moveToFirst()) {
                                    contactId = cur.getLong(0);
                                    contactName = cur.getString(1);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (cur != null) {
                                try {
                                    cur.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    ArrayList<String> phones = new ArrayList<String>();
                    if (contactId > 0) {
                        // Gets the DATA1 column of every phone-type data row for that contact id.
                        Cursor c = cr.query(ContactsContract.Data.CONTENT_URI,
                                new String[]{ContactsContract.Data.DATA1},
                                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                                new String[]{String.valueOf(contactId),
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
                                null);
                        try {
                            if (c != null) {
                                if (c.getCount() > 0) {
                                    if (c.moveToFirst()) {
                                        do {
                                            String number = c.getString(0);
                                            phones.add(number);
                                        } while (c.moveToNext());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (c != null) {
                                try {
                                    c.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // Exactly one number is used at once. Several numbers open a chooser, and no
                    // number sends an empty string.
                    if (phones != null && phones.size() > 0) {
                        if (phones.size() == 1) {
                            contactNumber = phones.get(0);
                        } else {
                            int size = phones.size();
                            String[] items = new String[size];
                            for (int i = 0; i < size; i++) {
                                items[i] = phones.get(i);
                            }
                            new AlertDialog.Builder(this).setTitle(ResourceHelper.getStringId
                                    (CTWebPageActivity.this, "daltedex_recharge_select_phonenumber"))
                                    .setItems(items,
                                            new PhoneNumberClickListener(this, phones)).create()
                                    .show();
                            break; // the number the user picks is passed on by the dialog
                        }
                    } else {
                        contactNumber = "";
                    }
                    controller.navigateTo("javascript:" + controller.getSearchKeyword() + "(\"" + escapeJsString(contactNumber) + "\", \"" +
                            escapeJsString(contactName) + "\")");
                }
                break;
            default:
        }
    }

    static String escapeJsString(String value) {
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getStringExtra(CTWebPageActivity.KEY_FROM);
        // Sets the window to a translucent pixel format before the content is built.
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        initPage();
    }

    @Override
    protected void onDestroy() {
        // The controller is released before the activity's own teardown.
        controller.release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is always consumed here; the controller decides whether to go back in the
        // page or close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            controller.onBackClicked(false, true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Loads the new intent's url into the existing page. setIntent then makes later getIntent
        // calls see the new extras.
        if (controller != null) {
            AdLog.info(LOG_TAG, "onNewIntent url: " + intent.getStringExtra(KEY_URL_STRING));
            controller.navigateTo(intent.getStringExtra(KEY_URL_STRING));
        }
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Tells the page about every resume; an exception here is printed and does not stop
            // the resume.
            controller.navigateTo("javascript:on_resume()");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
