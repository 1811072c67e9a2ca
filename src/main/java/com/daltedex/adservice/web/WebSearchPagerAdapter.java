/*
 * Keeps two parallel lists, the page fragments and their URLs, which WebSearchUi and its runnables
 * trim and extend directly before calling notifyDataSetChanged. Each new page gets its URL, title
 * and position as fragment arguments, and its URL also serves as the page title. getItemPosition
 * lets the pager drop fragments no longer in the list, and setPrimaryItem tells the shown
 * controller it became primary.
 */
package com.daltedex.adservice.web;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.daltedex.adservice.util.PrefUtil;

import java.util.ArrayList;
import java.util.List;

class WebSearchPagerAdapter extends FragmentStatePagerAdapter {

    final WebSearchUi webSearchUi;
    List pages = new ArrayList();
    /**
     * Entry i is the URL of fragment i in pages; every trim shown cuts both lists to the same
     * length.
     */
    List titles = new ArrayList();
    private List externalUrls = new ArrayList();

    public WebSearchPagerAdapter(WebSearchUi webSearchUi, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.webSearchUi = webSearchUi;
    }

    public CharSequence getTitle(int position) {
        return (CharSequence) titles.get(position);
    }

    public void addPageByUrl(String url, String title) {
        // Pages opened by URL take the stored serviceId and no online URL, and are never marked
        // external.
        String serviceId = PrefUtil.getString("serviceId");
        addPage(url, (String) null, title, serviceId, false);
    }

    public void addPage(String url, String onlineUrl, String title, String serviceId, boolean isExternal) {
        WebSearchController fragment = new WebSearchController();
        Bundle argsBundle = new Bundle();
        argsBundle.putString("url", url);
        if (!TextUtils.isEmpty(onlineUrl)) {
            argsBundle.putString("onlineUrl", onlineUrl);
        }

        argsBundle.putString("title", title);
        // Positions are 1-based and counted before the URL is appended: the first page gets 1, the
        // second 2.
        argsBundle.putInt("pos", titles.size() + 1);
        argsBundle.putBoolean("slide", false);
        argsBundle.putString("serviceId", serviceId);
        argsBundle.putBoolean("external", isExternal);
        fragment.setArguments(argsBundle);
        pages.add(fragment);
        titles.add(url);
        if (!TextUtils.isEmpty(onlineUrl)) {
            externalUrls.add(onlineUrl);
        }

    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) pages.get(position);
    }

    @Override
    public int getItemPosition(Object obj) {
        for (int i = 0; i < pages.size(); i++) {
            if (((Fragment) pages.get(i)).equals(obj)) {
                return i;
            }
        }
        // After notifyDataSetChanged, fragments trimmed from pages are removed from the pager.
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object obj) {
        // Guards an empty list; otherwise the page at this position is told before the base class
        // updates the primary fragment.
        if (!pages.isEmpty()) {
            ((WebSearchController) pages.get(position)).onBecomePrimary();
        }

        super.setPrimaryItem(container, position, obj);
    }
}
