/*
 * Tracking constants: a category and sub-category, plus an id and action-name pair for each
 * web-usage event (phone call, page loaded, slide back).
 */
package com.daltedex.adservice.web;

public class TrackingConst {


    public static final String CATEGORY = "adservice";
    public static final String SUB_CATEGORY = "web_usage";
    public static final int ID_PHONE_CALL = 12;
    public static final int ID_PAGE_LOADED = 29;
    public static final int ID_SLIDE_BACK = 89;
    public static final String ACTION_PHONE_CALL = "action_phone_call";
    public static final String ACTION_PAGE_LOADED = "action_page_loaded";
    public static final String ACTION_SLIDE_BACK = "action_slide_back";
}
