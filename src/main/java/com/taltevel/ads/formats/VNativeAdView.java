package com.taltevel.ads.formats;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.ads.NativeAd;

import ad.policy.AdInstance;
import ad.policy.VolleyQueues;

/**
 * Shows one native ad in the views a screen hands it.
 */
public class VNativeAdView extends FrameLayout {
    public ViewGroup containerView;
    public TextView titleView;
    public ImageView iconView;
    public VMediaView mediaView;
    public ImageView imageView;
    public TextView bodyView;
    public TextView ctaView;
    public VShimmerLayout shimmerLayout;

    public VNativeAdView(Context context) {
        super(context);
    }

    /**
     * Puts containerView inside this view and fills the views that are set. A Facebook ad reports
     * its impression and clicks through registerViewForInteraction; any other ad is recorded as
     * shown here, and a click on one of its views records a click.
     */
    public void setNativeAd(final AdInstance ad) {
        // Added only when it has no parent. A view that already has a parent cannot be added
        // again.
        if (containerView.getParent() == null) {
            addView(containerView);
        }
        // Any of these views may be null; the helpers skip them. containerView must be set.
        setText(titleView, ad.adTitle);
        setText(bodyView, ad.bodyText);
        setText(ctaView, ad.callToAction);
        loadImage(iconView, ad.iconUri);
        loadImage(imageView, ad.coverImageUri);
        // A new cover view is added on every call, on top of any added before.
        if (mediaView != null && ad.hasAdContent()) {
            ImageView cover = new ImageView(getContext());
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mediaView.addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loadImage(cover, ad.coverImageUri);
        }
        if (!(ad.nativeAd instanceof NativeAd)) {
            // Recorded on every call to setNativeAd for a non-Facebook ad.
            ad.recordImpression();
            OnClickListener onClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.recordClick();
                }
            };
            // Null views are skipped. A listener set here replaces any earlier listener on that
            // view.
            for (View view : new View[]{titleView, bodyView, ctaView, imageView, iconView, mediaView}) {
                if (view != null) {
                    view.setOnClickListener(onClick);
                }
            }
        }
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    private static void loadImage(ImageView view, Uri uri) {
        if (view != null && uri != null) {
            // Each call gets a new loader with no memory cache. Resource id 0 sets neither a
            // default image nor an error image.
            VolleyQueues.getImageLoader().get(uri.toString(), ImageLoader.getImageListener(view, 0, 0));
        }
    }
}
