package com.daltedex.adservice.web;

import android.content.DialogInterface;

import java.util.ArrayList;

class PhoneNumberClickListener implements DialogInterface.OnClickListener {

    final CTWebPageActivity activity;
    final ArrayList phoneNumbers;

    PhoneNumberClickListener(CTWebPageActivity activity, ArrayList phoneNumbers) {
        this.activity = activity;
        this.phoneNumbers = phoneNumbers;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.contactNumber = (String) phoneNumbers.get(which);
        activity.controller.navigateTo("javascript:" + activity.controller.getSearchKeyword() +
                "(\"" + escapeJsString(activity.contactNumber) +
                "\", \"" + escapeJsString(activity.contactName) + "\")");
    }

    private static String escapeJsString(String value) {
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
}
