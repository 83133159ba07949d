package com.taltevel.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The frame in which VNativeAdView shows an ad's media: its cover image.
 */
public class VMediaView extends FrameLayout {

    /**
     * The two-argument constructor lets layouts inflate it from XML.
     */
    public VMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
