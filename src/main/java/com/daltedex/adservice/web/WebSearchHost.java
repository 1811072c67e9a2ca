/*
 * Calls that web page controllers make on the hosting search UI: moving between pager pages by
 * offset, history, refresh marks, back handling, page info and shared data. In WebSearchUi the
 * offset moves, history pops and resets are posted to the UI thread.
 */
package com.daltedex.adservice.web;

import android.app.Activity;

import org.json.JSONArray;

public interface WebSearchHost {

    public void setSearchKeyword(String keyword);

    public void setHomeUrl(String url);

    public String getPageInfoJson();

    public void setImageList(JSONArray imageList);

    public void switchPageOffset(int i, boolean keepScrollPosition);

    public int getStartIndex();

    public void markPageForRefresh(int i);

    public void resetToFirstPage();

    public boolean isLoading();

    public Activity getActivity();

    public boolean isFullscreen();

    public void addHistoryUrl(String url);

    public void popHistoryTo(String url);

    public void handleBack();

    public void handleRefreshBack(boolean showAsToast);
}
