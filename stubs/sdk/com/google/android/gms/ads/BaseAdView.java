// Stand-in for Google Mobile Ads: only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONObject;

/**
 * The view of a banner or express ad. A click on a loaded ad (performClick) opens it and leaves
 * the app, which the listener hears as onAdOpened and onAdLeftApplication.
 */
public class BaseAdView extends FrameLayout {
    String adUnitId;
    AdSize adSize;
    AdListener listener;
    boolean loaded;

    BaseAdView(Context context) {
        super(context);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded && listener != null) {
                    listener.onAdOpened();
                    listener.onAdLeftApplication();
                }
            }
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * There is no check that the unit id and size are set. Google Mobile Ads throws
     * IllegalStateException then; this stub fetches anyway.
     */
    public void loadAd(AdRequest request) {
        request.fetch(adUnitId, new AdRequest.FillCallback() {
            @Override
            public void onFill(JSONObject fill, int errorCode) {
                if (fill != null) {
                    loaded = true;
                    BaseAdView.this.onFill(fill);
                }
                if (listener == null) {
                    return;
                }
                if (fill != null) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    /**
     * Keeps what a subclass needs of the fill.
     */
    void onFill(JSONObject fill) {
    }

    public void destroy() {
        listener = null;
    }
}
