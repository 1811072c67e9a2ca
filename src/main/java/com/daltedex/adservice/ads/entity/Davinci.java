package com.daltedex.adservice.ads.entity;

import com.daltedex.adservice.util.JsonFieldReader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One ad (type 1) or news item (type 2) of an ad or news server answer; the JSON keys are the
 * field names below. A dummy news item is a place for an ad: its layout is set by DavinciData to
 * the index of that ad in the feed's ad list.
 */
public class Davinci {
    private String adid;
    private int type;
    private int interaction_type;
    private String clk_url;
    private String app_package;
    private int display_time;
    private int material_width;
    private int material_height;
    private List<String> img_src;
    private List<String> ed_monitor_urls;
    private List<String> clk_monitor_urls;
    int layout;
    private boolean dummy;
    private String title;
    private String source;
    private String timestamp;
    private List<String> tags;

    Davinci(JSONObject json) throws AdException, JSONException {
        adid = JsonFieldReader.getString(json, "adid", true, true);
        type = JsonFieldReader.getIntOrZero(json, "type", true, true);
        interaction_type = JsonFieldReader.getIntOrZero(json, "interaction_type", true, true);
        clk_url = JsonFieldReader.getString(json, "clk_url", true, true);
        app_package = JsonFieldReader.getString(json, "app_package", true, true);
        display_time = JsonFieldReader.getIntOrZero(json, "display_time", true, true);
        material_width = JsonFieldReader.getIntOrZero(json, "material_width", true, true);
        material_height = JsonFieldReader.getIntOrZero(json, "material_height", true, true);
        // No image list (a text-only item) stays null, which the feed reads as "no image".
        img_src = json.has("img_src") ? readList(json, "img_src") : null;
        ed_monitor_urls = readList(json, "ed_monitor_urls");
        clk_monitor_urls = readList(json, "clk_monitor_urls");
        layout = JsonFieldReader.getIntOrZero(json, "layout", true, true);
        dummy = json.optBoolean("dummy");
        title = JsonFieldReader.getString(json, "title", true, true);
        source = JsonFieldReader.getString(json, "source", true, true);
        timestamp = JsonFieldReader.getString(json, "timestamp", true, true);
        tags = readList(json, "tags");
    }

    /**
     * The strings of an array, empty when the key is missing or null.
     */
    private static List<String> readList(JSONObject json, String key) throws JSONException {
        List<String> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    public String getAdid() {
        return adid;
    }

    public int getType() {
        return type;
    }

    public int getInteraction_type() {
        return interaction_type;
    }

    public String getClkUrl() {
        return clk_url;
    }

    public String getApp_package() {
        return app_package;
    }

    public int getDisplay_time() {
        return display_time;
    }

    public int getMaterial_width() {
        return material_width;
    }

    public int getMaterial_height() {
        return material_height;
    }

    public List<String> getImg_src() {
        return img_src;
    }

    public List<String> getEdMonitorUrls() {
        return ed_monitor_urls;
    }

    public List<String> getClkMonitorUrls() {
        return clk_monitor_urls;
    }

    public int getLayout() {
        return layout;
    }

    public boolean isDummy() {
        return dummy;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public List<String> getTags() {
        return tags;
    }
}
