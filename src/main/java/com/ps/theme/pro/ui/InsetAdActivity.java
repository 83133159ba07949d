/*
 * Shows one native ad, handed over through the in-memory cache, as a full-screen inset on top of
 * whatever opened it. start stores the ad and its loader under two cache keys and launches the
 * screen. onCreate takes both out of the cache, builds the ad layout sized from the screen width,
 * fills image views from the cover image when it loads, and registers the clickable views. The
 * screen closes on a tap outside the ad, or two seconds after the ad reports a click; back does
 * nothing. onDestroy releases the loader, schedules the ad's destruction and cancels image loads
 * still pending.
 */
package com.ps.theme.pro.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.ads.NativeAd;
import com.ps.theme.pro.R;
import com.taltevel.ads.formats.VMediaView;
import com.taltevel.ads.formats.VNativeAdView;
import com.taltevel.ads.formats.VShimmerLayout;

import java.util.ArrayList;
import java.util.List;

import ad.policy.AdClickListener;
import ad.policy.AdInstance;
import ad.policy.AdLoader;
import ad.policy.DeviceInfoUtil;
import ad.policy.MarketLauncher;
import ad.policy.MemoryCache;
import ad.policy.VolleyQueues;

/**
 * Shows one loaded native ad as a full-screen inset. The ad and its loader are owned here from
 * onCreate until they are released in onDestroy.
 */
public class InsetAdActivity extends AppCompatActivity implements AdClickListener {

    private LinearLayout rootLayout;
    private TextView titleView;
    private ImageView closeView;
    private FrameLayout adContainer;
    private FrameLayout timerContainer;

    private AdInstance nativeAd;

    private AdLoader adLoader;

    /**
     * Holds every Volley image request started in onCreate, so that onDestroy can cancel each one.
     */
    private List<ImageLoader.ImageContainer> pendingRequests = new ArrayList<>();

    /**
     * Passing null clears the matching cache key, so onCreate never picks up an ad or loader
     * left over from an earlier launch.
     */
    public static void start(Context context, final AdInstance nativeAd, final AdLoader adLoader) {
        // With SINGLE_TOP, a launch while this screen is already on top reuses it instead of
        // stacking a second copy.
        Intent intent = new Intent(context, InsetAdActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The ad objects are handed over through the in-memory cache rather than intent extras
        if (nativeAd != null) {
            MemoryCache.Holder.INSTANCE.put("EXTRA_INSET_AD", nativeAd);
        } else {
            MemoryCache.Holder.INSTANCE.remove("EXTRA_INSET_AD");
        }
        if (adLoader != null) {
            MemoryCache.Holder.INSTANCE.put("EXTRA_INSET_PLACEMENT", adLoader);
        } else {
            MemoryCache.Holder.INSTANCE.remove("EXTRA_INSET_PLACEMENT");
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Passing 0 for both animations makes the inset appear without a transition.
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_inset_ad);

        rootLayout = (LinearLayout)findViewById(R.id.root_layout);
        titleView = (TextView)findViewById(R.id.title_view);
        closeView = (ImageView)findViewById(R.id.icon_view);
        // In a dark theme the close icon is swapped for its light version before the red tint
        // below is applied.
        if (MarketLauncher.isDarkTheme(this)) {
            closeView.setImageResource(R.drawable.ic_close_light);
        }
        closeView.setColorFilter(getResources().getColor(R.color.colorRed));
        adContainer = (FrameLayout)findViewById(R.id.ad_container);
        timerContainer = findViewById(R.id.timer_container);

        Object cachedAd = MemoryCache.Holder.INSTANCE.get("EXTRA_INSET_AD");
        if (cachedAd != null) {
            nativeAd = (AdInstance) cachedAd;
        }
        // With no ad in the cache there is nothing to show, so the screen closes at once.
        if (nativeAd == null) {
            finish();
            return;
        }

        // Registers this screen as the ad's AdClickListener; its onAdClicked callback is what
        // closes the screen.
        nativeAd.clickListener = this;

        adLoader = (AdLoader)MemoryCache.Holder.INSTANCE.get("EXTRA_INSET_PLACEMENT");

        // The keys are cleared right after reading, so a later launch without an ad finds nothing
        // and finishes.
        MemoryCache.Holder.INSTANCE.remove("EXTRA_INSET_AD");
        MemoryCache.Holder.INSTANCE.remove("EXTRA_INSET_PLACEMENT");

        VNativeAdView nativeAdView;
        nativeAdView = new VNativeAdView(this);
        Resources resource = getResources();
        int screenWidth = resource.getDisplayMetrics().widthPixels;
        // Cover height is 56% of the screen width, truncated: a width of 1080 px gives 604.8, so
        // 604 px.
        final int coverHeight = (int)(screenWidth * 0.56f);
        ViewGroup adLayout = (ViewGroup) LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_ad_unit_inset, null);
        ImageView xView = adLayout.findViewById(R.id.x_v);
        xView.setColorFilter(getResources().getColor(R.color.colorRed));
        final TextView title = adLayout.findViewById(R.id.title);
        TextView body = adLayout.findViewById(R.id.body);
        final VShimmerLayout shimmerLayout = adLayout.findViewById(R.id.shimmer_container_native);
        TextView cta = adLayout.findViewById(R.id.call_to_action);
        final CardView cardView = (CardView) adLayout.findViewById(R.id.image_container_card_view);
        final ImageView imageView = (ImageView)adLayout.findViewById(R.id.image_view);
        final ImageView iconView = adLayout.findViewById(R.id.icon1_view);
        final ImageView icon2View = adLayout.findViewById(R.id.icon2_view);
        VMediaView mediaView = adLayout.findViewById(R.id.media_view);
        ViewGroup.LayoutParams cardViewLayoutParams = cardView.getLayoutParams();
        // The card is the screen width minus 24 dp, so it sits inset from both edges while the
        // image keeps the full width.
        cardViewLayoutParams.width = screenWidth - DeviceInfoUtil.dpToPx(this, 24);
        cardViewLayoutParams.height = coverHeight;
        cardView.setLayoutParams(cardViewLayoutParams);
        ViewGroup.LayoutParams imageViewLayoutParams = imageView.getLayoutParams();
        imageViewLayoutParams.width = screenWidth;
        imageViewLayoutParams.height = coverHeight;
        imageView.setLayoutParams(imageViewLayoutParams);
        ViewGroup.LayoutParams iconViewLayoutParams = iconView.getLayoutParams();
        // The two decorative images are narrower still, each kept at the 0.56 ratio: if dpToPx
        // returns 156 for 52 dp on a 1080 px screen, the width is 924 and the height 517.
        iconViewLayoutParams.width = screenWidth - DeviceInfoUtil.dpToPx(this, 52);
        iconViewLayoutParams.height = (int)(iconViewLayoutParams.width * 0.56f);
        iconView.setLayoutParams(iconViewLayoutParams);
        final ViewGroup.LayoutParams iconView2LayoutParams = icon2View.getLayoutParams();
        iconView2LayoutParams.width = screenWidth - DeviceInfoUtil.dpToPx(this, 68);
        iconView2LayoutParams.height = (int)(iconView2LayoutParams.width * 0.56f);
        icon2View.setLayoutParams(iconView2LayoutParams);
        ViewGroup.LayoutParams mediaViewLayoutParams = mediaView.getLayoutParams();
        mediaViewLayoutParams.width = screenWidth;
        mediaViewLayoutParams.height = coverHeight;
        mediaView.setLayoutParams(mediaViewLayoutParams);
        if (nativeAd.coverImageUri != null) {
            ImageLoader imageLoader = VolleyQueues.getImageLoader();
            // Volley's ImageLoader calls onResponse at once with a null bitmap when the image is
            // not cached, then again once it arrives; the null check skips the first call.
            pendingRequests.add(imageLoader.get(nativeAd.coverImageUri.toString(), new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response != null && response.getBitmap() != null) {
                        coverBitmap = response.getBitmap();
                        imageView.setImageBitmap(coverBitmap);
                        // The second icon shows the cover under a translucent black layer; the
                        // first, below, shows a mirrored copy under a lighter one.
                        Drawable[] icon2Drawable = new Drawable[2];
                        icon2Drawable[0] = new BitmapDrawable(coverBitmap);
                        icon2Drawable[1] = new ColorDrawable(Color.parseColor("#33000000"));
                        LayerDrawable icon2LayerDrawable = new LayerDrawable(icon2Drawable);
                        icon2View.setImageDrawable(icon2LayerDrawable);

                        flippedBitmap = flipHorizontally(coverBitmap);
                        Drawable[] iconDrawable = new Drawable[2];
                        iconDrawable[0] = new BitmapDrawable(flippedBitmap);
                        iconDrawable[1] = new ColorDrawable(Color.parseColor("#1A000000"));
                        LayerDrawable iconLayerDrawable = new LayerDrawable(iconDrawable);
                        iconView.setImageDrawable(iconLayerDrawable);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }));
        }
        // When the ad has its own content, the media view replaces the card and the three cover
        // images.
        if (nativeAd.hasAdContent()) {
            cardView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
            icon2View.setVisibility(View.GONE);
            mediaView.setVisibility(View.VISIBLE);
        }
        nativeAdView.containerView = adLayout;
        nativeAdView.titleView = title;
        nativeAdView.bodyView = body;
        nativeAdView.ctaView = cta;
        nativeAdView.imageView = imageView;
        nativeAdView.shimmerLayout = shimmerLayout;
        nativeAdView.mediaView = mediaView;
        // The view holder is filled with the inflated layout and its parts before the ad is bound
        // to it.
        nativeAdView.setNativeAd(nativeAd);
        adContainer.addView(nativeAdView);
        List<View> clickView = new ArrayList<>();
        clickView.add(imageView);
        clickView.add(title);
        clickView.add(body);
        clickView.add(cta);
        clickView.add(mediaView);
        // Only a Facebook NativeAd has its views registered for clicks here; any other ad type
        // gets no registration in this screen.
        if (nativeAd.nativeAd instanceof NativeAd) {
            NativeAd ad = (NativeAd) nativeAd.nativeAd;
            ad.registerViewForInteraction(nativeAdView, clickView);
        }

        rootLayout.setFocusable(true);
        rootLayout.setClickable(true);
        // A tap on the root layout outside the ad closes the screen, which is the exit while back
        // is ignored.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onAdClicked() {
        // The delay is posted through the timer container's handler, so the screen stays up two
        // seconds after the click before closing.
        timerContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }

    /**
     * Mirrors the bitmap left to right by scaling x by -1, returning a new bitmap of the same size
     * with filtering on; a null bitmap throws at getWidth.
     */
    public static Bitmap flipHorizontally(Bitmap bmp) {
        Matrix matrix = new Matrix();
        float[] flipHorizontalMatrix = new float[] {
                -1,  0,  0,
                0,  1,  0,
                0,  0,  1
        };
        matrix.setValues(flipHorizontalMatrix);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * Last cover bitmap loaded and its mirrored copy, kept as fields because the load callback
     * sets them.
     */
    Bitmap coverBitmap;
    Bitmap flippedBitmap;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader is released and the ad's destruction is scheduled here because
        // SplashActivity hands both over and does not release them itself.
        if (adLoader != null) {
            adLoader.release();
            adLoader = null;
        }
        if (nativeAd != null) {
            nativeAd.scheduleDestroy();
            nativeAd = null;
        }
        // A cover still on its way is not delivered into this destroyed screen.
        for (ImageLoader.ImageContainer request : pendingRequests) {
            request.cancelRequest();
        }
        pendingRequests.clear();

        // Clearing the keys again covers the early finish in onCreate, which returns before they
        // are removed.
        MemoryCache.Holder.INSTANCE.remove("EXTRA_INSET_AD");
        MemoryCache.Holder.INSTANCE.remove("EXTRA_INSET_PLACEMENT");
    }
}
