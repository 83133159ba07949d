// Stand-in for the Facebook Audience Network SDK's internal ad adapter: only the members this app
// calls or reads by reflection (FbAdUtils).
package com.facebook.ads.internal.adapters;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The loaded ad behind a NativeAd: its fill JSON and its click target d.
 */
public class l {
    public final JSONObject fill;
    private final Uri d;

    public l(JSONObject fill) {
        this.fill = fill;
        this.d = Uri.parse(fill.optString("clickUri"));
    }

    /**
     * The video url, "" when the ad has none.
     */
    public String w() {
        return fill.optString("video");
    }

    /**
     * The carousel cards, null when the ad has none.
     */
    public List<Object> A() {
        JSONArray cards = fill.optJSONArray("carousel");
        if (cards == null) {
            return null;
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < cards.length(); i++) {
            list.add(cards.opt(i));
        }
        return list;
    }
}
