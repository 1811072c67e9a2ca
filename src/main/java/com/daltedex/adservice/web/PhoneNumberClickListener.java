package com.daltedex.adservice.web;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * Item handler for the phone-number chooser: "which" is the tapped row's index into the list. It
 * stores that number on the activity and calls the page function named by the search keyword with
 * the number and the contact name already found.
 */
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
                "(\"" + CTWebPageActivity.escapeJsString(activity.contactNumber) +
                "\", \"" + CTWebPageActivity.escapeJsString(activity.contactName) + "\")");
    }
}
