/*
 * Full-screen exit ad. start parks an ad object in the shared memory cache and launches this
 * activity, which reads it back in onCreate. It then sizes and shows either a media frame or two
 * image cards, binds the ad's views, and ends when the ad is clicked or the close button is
 * pressed. onDestroy clears the cache key and the AdManager's exit loader and exit ad. Any
 * exception while building the screen sends the user on to the theme apply activity, as the close
 * button does.
 */
package com.ps.theme.pro.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.facebook.ads.NativeAd;
import com.ps.theme.pro.R;
import com.ps.theme.pro.ui.base.LBEActivity;
import com.taltevel.ads.formats.VMediaView;
import com.taltevel.ads.formats.VNativeAdView;
import com.taltevel.ads.formats.VShimmerLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ad.policy.AdClickListener;
import ad.policy.AdInstance;
import ad.policy.AdManager;
import ad.policy.DeviceInfoUtil;
import ad.policy.MemoryCache;
import ad.policy.PackageUtils;
import ad.policy.SdkInitializer;
import ad.policy.VolleyQueues;

public class AppExitAdActivity extends LBEActivity {

    /**
     * Ad handed over through the memory cache by start; when it is null, nothing was stored and
     * the screen finishes at once.
     */
    private AdInstance nativeAd;

    /**
     * True only when the ad's source is 3, its raw native ad is non-null and it reports ad
     * content. It selects the 9:16 media height and the video frame over the image cards.
     */
    private boolean isFacebookAd;

    /**
     * Pending cover image loads, kept so onDestroy can cancel them and recycle their bitmaps.
     */
    private List<ImageLoader.ImageContainer> imageRequests = new ArrayList<>();

    private FrameLayout adContainer;
    private VMediaView mediaView;
    private VShimmerLayout shimmerLayout;
    private ImageView topImage, iconImage, coverImage, firstImage, closeButton;
    private TextView ctaText, titleText, subtitleText;
    private ViewGroup adLayout;
    private CardView firstCard, secondCard;
    private FrameLayout mediaFrame, imageFrame, videoFrame;

    /**
     * The ad travels through the in-memory cache rather than the intent, so onCreate must run in
     * the same process while the entry is still there. Passing 0, 0 suppresses the window
     * transition.
     */
    public static void start(Activity activity, AdInstance nativeAd) {
        MemoryCache.Holder.INSTANCE.put(AdManager.EXIT_AD_KEY, nativeAd);
        activity.startActivity(new Intent(activity, AppExitAdActivity.class));
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_exit_ad);

        // Reads back what start stored under the exit ad key; onDestroy removes it.
        nativeAd = (AdInstance) MemoryCache.Holder.INSTANCE.get(AdManager.EXIT_AD_KEY);
        if (nativeAd == null) {
            finish();
            return;
        }

        try {
            // Both checks must hold. Any other source, or a missing raw ad, takes the image-card
            // layout.
            if (nativeAd.source == 3 && nativeAd.nativeAd != null) {
                isFacebookAd = nativeAd.hasAdContent();
            } else {
                isFacebookAd = false;
            }

            adContainer = (FrameLayout) findViewById(R.id.exit_ad_container);
            topImage = (ImageView) findViewById(R.id.exit_top_image);
            closeButton = (ImageView) findViewById(R.id.exit_close);
            closeButton.setColorFilter(getResources().getColor(R.color.colorRed));
            // Closing goes on to the theme apply activity before finishing, the same path the
            // catch block takes.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackageUtils.startThemeApplyActivity(AppExitAdActivity.this);
                    finish();

                }
            });

            // The ad layout is inflated from the SDK's application context with no parent, so its
            // root layout params are dropped. Child params, such as the media frame's, are set
            // below.
            Context context = SdkInitializer.getContext();
            LayoutInflater inflater = LayoutInflater.from(context.getApplicationContext());
            adLayout = (ViewGroup) inflater.inflate(R.layout.layout_ad_unit_exit, null);
            titleText = (TextView) adLayout.findViewById(R.id.exit_ad_title);
            subtitleText = (TextView) adLayout.findViewById(R.id.exit_ad_subtitle);
            iconImage = (ImageView) adLayout.findViewById(R.id.exit_ad_icon);
            coverImage = (ImageView) adLayout.findViewById(R.id.exit_cover_image);
            firstImage = (ImageView) adLayout.findViewById(R.id.exit_first_image);
            mediaFrame = (FrameLayout) adLayout.findViewById(R.id.ad_media_frame);
            imageFrame = (FrameLayout) adLayout.findViewById(R.id.exit_image_frame);
            videoFrame = (FrameLayout) adLayout.findViewById(R.id.exit_video_frame);
            mediaView = (VMediaView) adLayout.findViewById(R.id.exit_media_view);
            firstCard = (CardView) adLayout.findViewById(R.id.exit_first_card);
            secondCard = (CardView) adLayout.findViewById(R.id.exit_second_card);
            shimmerLayout = (VShimmerLayout) adLayout.findViewById(R.id.exit_shimmer);
            ctaText = (TextView) adLayout.findViewById(R.id.exit_ad_cta);

            // Sizes follow the shorter screen side, so portrait and landscape give the same frame.
            // For example, 1080x1920 and 1920x1080 both give 1080.
            int deviceSmallerWidth = 0;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            if (metrics.heightPixels > metrics.widthPixels) {
                deviceSmallerWidth = metrics.widthPixels;
            } else {
                deviceSmallerWidth = metrics.heightPixels;
            }

            // Integer math, multiplied first: 1080 * 7 / 12 = 630 px, or 1080 * 9 / 16 = 607 px
            // (607.5 truncated) when isFacebookAd is true.
            int deviceMediaHeight = deviceSmallerWidth * 7 / 12;
            if (isFacebookAd) {
                deviceMediaHeight = deviceSmallerWidth * 9 / 16;
            }

            ViewGroup.LayoutParams mediaFrameParams = mediaFrame.getLayoutParams();
            mediaFrameParams.height = deviceMediaHeight;
            mediaFrame.setLayoutParams(mediaFrameParams);

            // Exactly one of the image and video frames is shown, matching the height picked
            // above.
            if (isFacebookAd) {
                imageFrame.setVisibility(View.GONE);
                videoFrame.setVisibility(View.VISIBLE);
                mediaView.setVisibility(View.VISIBLE);
            } else {
                imageFrame.setVisibility(View.VISIBLE);
                videoFrame.setVisibility(View.GONE);
                mediaView.setVisibility(View.GONE);

                // add image card height
                int imageCardHeight = (deviceSmallerWidth - DeviceInfoUtil.dpToPx(getApplicationContext(), 60)) / 2
                        + DeviceInfoUtil.dpToPx(getApplicationContext(), 12);
                // Both cards share the height computed just above: half the width left after
                // dpToPx(60), plus dpToPx(12). If those return 180 and 36 on a 1080 px side, (1080
                // - 180) / 2 + 36 = 486.
                ViewGroup.LayoutParams firstCardParams = firstCard.getLayoutParams();
                firstCardParams.height = imageCardHeight;
                firstCard.setLayoutParams(firstCardParams);

                ViewGroup.LayoutParams secondCardParams = secondCard.getLayoutParams();
                secondCardParams.height = imageCardHeight;
                secondCard.setLayoutParams(secondCardParams);
            }

            // The icon is cleared so no earlier bitmap shows until the ad view fills it.
            iconImage.setImageBitmap(null);
            topImage.setVisibility(View.VISIBLE);
            // Sources 4, 7 and 9 hide the media view even after the isFacebookAd branch made it
            // visible. Every other source keeps the visibility set above.
            switch (nativeAd.source) {
                case 4:
                    mediaView.setVisibility(View.GONE);
                    break;
                case 7:
                case 9:
                    mediaView.setVisibility(View.GONE);
                    break;

            }

            // Only the image layout loads a cover. The container Volley returns is kept in
            // imageRequests for cleanup in onDestroy.
            if (!isFacebookAd) {
                if (nativeAd != null && nativeAd.coverImageUri != null) {
                    String url = nativeAd.coverImageUri.toString();

                    if (!TextUtils.isEmpty(url)) {
                        imageRequests.add(VolleyQueues.getImageLoader().get(url, new ImageLoader.ImageListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                if (response != null && response.getBitmap() != null) {
                                    Bitmap bmp = response.getBitmap();

                                    if (bmp != null && !bmp.isRecycled()) {
                                        coverImage.setImageBitmap(bmp);
                                    }

                                }

                            }
                        }));
                    }
                }
            }

            // An ad click ends the screen without opening the theme apply activity, unlike the
            // close button.
            nativeAd.clickListener = new AdClickListener() {
                @Override
                public void onAdClicked() {
                    finish();
                }
            };

            // the more info and cta view set to clickable
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(titleText);
            clickableViews.add(subtitleText);
            clickableViews.add(mediaView);
            clickableViews.add(coverImage);
            clickableViews.add(iconImage);
            clickableViews.add(ctaText);

            // Every view slot is assigned before setNativeAd binds the ad to them.
            VNativeAdView adView = new VNativeAdView(SdkInitializer.getContext());
            adView.containerView = adLayout;
            adView.titleView = titleText;
            adView.bodyView = subtitleText;
            adView.imageView = firstImage;
            adView.iconView = iconImage;
            adView.mediaView = mediaView;
            adView.shimmerLayout = shimmerLayout;
            adView.ctaView = ctaText;
            adView.setNativeAd(nativeAd);
            // Only a raw com.facebook.ads.NativeAd gets the clickable views registered; other raw
            // ad types skip this step.
            Object raw = nativeAd.nativeAd;
            if (raw instanceof NativeAd) {
                ((NativeAd) raw).registerViewForInteraction(adView, clickableViews);
            }
            // The ad view joins the activity's container only after binding. An exception earlier
            // leaves the container empty and the catch block takes over.
            adContainer.addView(adView);

        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("e : ");
            sb.append(e.getMessage());
            Log.e("AppExitAdActivity", sb.toString(), e);
            // Back is ignored, so a screen left blank or half built goes on as its close button
            // would.
            PackageUtils.startThemeApplyActivity(this);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // back is ignored; the ad is closed with the close button
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // cancel pending image loads and recycle their bitmaps
        if (imageRequests.size() > 0) {
            // Each request is cancelled before its bitmap is recycled, so no late response can set
            // a recycled bitmap on the cover.
            for (Iterator<ImageLoader.ImageContainer> iterator = imageRequests.iterator(); iterator.hasNext(); ) {
                ImageLoader.ImageContainer container = iterator.next();
                container.cancelRequest();
                Bitmap bmp = container.getBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }

            imageRequests.clear();
        }

        // Releasing and nulling the shared exit loader and exit ad means
        // HomeActivity.proceedToApply, which checks exitAd, goes straight to the theme apply
        // activity until another exit ad is set.
        AdManager adManager = AdManager.getInstance();
        if (adManager.exitLoader != null) {
            adManager.exitLoader.release();
            adManager.exitLoader = null;
        }

        if (adManager.exitAd != null) {
            adManager.exitAd.scheduleDestroy();
            adManager.exitAd = null;
        }

        // Once the entry is gone, a relaunch that skips start finds nothing and finishes at once.
        MemoryCache.Holder.INSTANCE.remove(AdManager.EXIT_AD_KEY);
    }
}
