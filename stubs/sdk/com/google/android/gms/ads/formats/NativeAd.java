// Stand-in for Google Mobile Ads: only the members this app calls.
package com.google.android.gms.ads.formats;

import android.net.Uri;


import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad, read from its fill's keys: headline, body, callToAction, images (urls), icon or
 * logo (url).
 */
public abstract class NativeAd {
    final JSONObject fill;

    NativeAd(JSONObject fill) {
        this.fill = fill;
    }

    public CharSequence getHeadline() {
        return fill.optString("headline", null);
    }

    public CharSequence getBody() {
        return fill.optString("body", null);
    }

    public CharSequence getCallToAction() {
        return fill.optString("callToAction", null);
    }

    public List<Image> getImages() {
        List<Image> images = new ArrayList<>();
        JSONArray urls = fill.optJSONArray("images");
        for (int i = 0; urls != null && i < urls.length(); i++) {
            images.add(new Image(Uri.parse(urls.optString(i))));
        }
        return images;
    }

    Image image(String key) {
        return fill.has(key) ? new Image(Uri.parse(fill.optString(key))) : null;
    }

    public static class Image {
        private final Uri uri;

        Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
