// Stand-in for the Facebook Audience Network SDK: only the members this app calls. It keeps no
// ads: a load asks the stand-in server for https://ads.stand-in.example/fill/facebook/<placementId>
// (a 404 is no fill) and serves what that answers.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.internal.adapters.l;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumSet;
import java.util.List;

/**
 * A native ad. The fill's JSON keys: title, subtitle, body, callToAction, icon, coverImage (image
 * urls), video, carousel (array), clickUri (the click target, e.g. fbad://open_link?link=... or
 * market://details?store_id=...).
 */
public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;
    /** The loaded ad; null until a fill arrives. */
    private l a;
    private boolean impressionLogged;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loadAd(EnumSet.noneOf(MediaCacheFlag.class));
    }

    /**
     * Fetches the fill off the main thread and tells the listener on the main thread.
     */
    public void loadAd(EnumSet<MediaCacheFlag> flags) {
        // The flags are ignored, so onAdLoaded comes with nothing cached, whereas the Audience
        // Network SDK first caches the media the flags ask for.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdError error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL("https://ads.stand-in.example/fill/facebook/" + placementId).openConnection();
                    if (connection.getResponseCode() == 404) {
                        error = new AdError(1001, "No Fill");
                    } else {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        in.close();
                        a = new l(new JSONObject(out.toString("UTF-8")));
                    }
                } catch (Exception e) {
                    error = new AdError(1000, "Network Error");
                }
                final AdError result = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        if (result != null) {
                            listener.onError(NativeAd.this, result);
                        } else {
                            listener.onAdLoaded(NativeAd.this);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * With no fill yet, a is null and these getters throw NullPointerException; the Audience
     * Network SDK returns null before a load.
     */
    public String getAdTitle() {
        return a.fill.optString("title");
    }

    public String getAdSubtitle() {
        return a.fill.optString("subtitle");
    }

    public String getAdBody() {
        return a.fill.optString("body");
    }

    public String getAdCallToAction() {
        return a.fill.optString("callToAction");
    }

    public Image getAdIcon() {
        return a.fill.has("icon") ? new Image(a.fill.optString("icon")) : null;
    }

    public Image getAdCoverImage() {
        return a.fill.has("coverImage") ? new Image(a.fill.optString("coverImage")) : null;
    }

    /**
     * Clicks on the given views (the view itself when the list is null) go to onAdClicked; the
     * impression is logged once, when the view is first on a window.
     */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        };
        if (clickableViews == null) {
            view.setOnClickListener(click);
        } else {
            for (View v : clickableViews) {
                v.setOnClickListener(click);
            }
        }
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!impressionLogged && listener != null) {
                    impressionLogged = true;
                    listener.onLoggingImpression(NativeAd.this);
                }
            }
        });
    }

    /**
     * This does nothing in this stub, so the click listeners set above stay on the views; the SDK
     * removes them.
     */
    public void unregisterView() {
    }

    public void destroy() {
        listener = null;
    }

    public enum MediaCacheFlag {
        NONE, ICON, IMAGE;

        public static final EnumSet<MediaCacheFlag> ALL = EnumSet.allOf(MediaCacheFlag.class);
    }

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
