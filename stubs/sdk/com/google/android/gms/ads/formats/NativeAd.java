// Stand-in for Google Mobile Ads: only the members this app calls.
package com.google.android.gms.ads.formats;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A native ad, read from its fill's keys: headline, body, callToAction, images (urls), icon or
 * logo (url). A click on it (performClick, which the view showing it calls) opens it and leaves
 * the app, which the loader's listener hears as onAdOpened and onAdLeftApplication.
 */
public abstract class NativeAd {
    final JSONObject fill;
    private final AdListener listener;

    NativeAd(JSONObject fill, AdListener listener) {
        this.fill = fill;
        this.listener = listener;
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

    public void performClick(Bundle clickData) {
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdLeftApplication();
        }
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
