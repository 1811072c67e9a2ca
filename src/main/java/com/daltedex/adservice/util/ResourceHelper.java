package com.daltedex.adservice.util;

import android.content.Context;

/**
 * Looks resources up by name in the host app's package, so the library needs no R class.
 * An unknown name gives 0.
 */
public class ResourceHelper {

    private static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getViewId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getAnimId(Context context, String name) {
        return getIdentifier(context, name, "anim");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    /**
     * @return the text of the string resource
     */
    public static String getString(Context context, String name) {
        return context.getString(getStringId(context, name));
    }

    /**
     * @return the dimen id
     */
    public static int getDimenId(Context context, String name) {
        return getIdentifier(context, name, "dimen");
    }
}
