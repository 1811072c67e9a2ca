package com.daltedex.adservice.util;

import android.app.ActionBar;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts the library's title bar into an activity's action bar. Call it before setContentView; the
 * activity's theme must have an action bar.
 */
public class ActionBarHelper {

    /**
     * Layout of the title bar; 0 means the library's own daltedex_comp_titlebar.
     */
    public static int titleBarLayoutId;

    /**
     * @param titleBar the view to show as title bar, or null to inflate it from titleBarLayoutId
     */
    public static void setupTitleBar(Activity activity, String title, View titleBar) {
        activity.setTitle(title);
        ActionBar actionBar = activity.getActionBar();
        if (titleBar == null) {
            int layoutId = titleBarLayoutId != 0 ? titleBarLayoutId
                    : ResourceHelper.getLayoutId(activity, "daltedex_comp_titlebar");
            titleBar = activity.getLayoutInflater().inflate(layoutId, null);
        }
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(titleBar, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
