package com.daltedex.adservice.ads.entity;

import com.daltedex.adservice.util.JsonFieldReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad server (union) or news server answer: {"s":"<session>", "davincis":[{Davinci}, ...]}.
 * In a news page each dummy item marks a place for an ad. Its layout becomes the index of that ad
 * in the feed's whole ad list: the dummies of this page count up from offset, the number of ads
 * the feed already holds. The number of dummies is the page's total of following ads.
 */
public class DavinciData {
    private String s;
    private List<Davinci> davincis = new ArrayList<>();
    private int totalFollowAdNum;

    public DavinciData(JSONObject json, boolean isAd, int offset) throws AdException, JSONException {
        s = JsonFieldReader.getString(json, "s", true, true);
        JSONArray array = new JSONArray(JsonFieldReader.getString(json, "davincis", false, false));
        for (int i = 0; i < array.length(); i++) {
            Davinci davinci = new Davinci(array.getJSONObject(i));
            if (!isAd && davinci.isDummy()) {
                davinci.layout = offset + totalFollowAdNum;
                totalFollowAdNum++;
            }
            davincis.add(davinci);
        }
    }

    public List<Davinci> getDavincis() {
        return davincis;
    }

    public String getS() {
        return s;
    }

    public int getTotalFollowAdNum() {
        return totalFollowAdNum;
    }
}
