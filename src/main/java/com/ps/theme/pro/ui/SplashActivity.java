/*
 * Runs a splash screen whose five-second progress bar hides a native ad request and then opens the
 * home screen. onCreate waits until the logo is laid out, starts the bar through the listener's
 * onAdUnavailable callback, and only sends a request when the loader says it can show. onAdLoaded
 * keeps the ad and loader and sets the bar's duration; the bar's end listener runs homeLauncher,
 * which opens Home and, if an ad was kept, the inset ad screen. onDestroy releases the loader only
 * when the ad was not handed over.
 */
package com.ps.theme.pro.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ps.theme.pro.App;
import com.ps.theme.pro.R;
import com.ps.theme.pro.ui.base.LBEActivity;

import ad.policy.AdCallbackHolder;
import ad.policy.AdInstance;
import ad.policy.AdLoader;
import ad.policy.CallbackAdListener;
import ad.policy.ConfigManager;
import ad.policy.UiUtils;

public class SplashActivity extends LBEActivity implements AdCallbackHolder.AdCallback {

    private ImageView logoView;

    TextView messageView;

    private TextView titleView;

    private Handler handler;

    ProgressBar progressBar;
    private ValueAnimator progressAnimator;

    private AdLoader adLoader;
    private AdInstance nativeAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.activity_splash, null);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(contentView);

        handler = new Handler(Looper.getMainLooper());

        logoView = findViewById(R.id.splash_logo);
        messageView = findViewById(R.id.splash_loading_message);
        titleView = (TextView)findViewById(R.id.splash_logo_text);
        titleView.setText(getResources().getString(R.string.app_splash_logo_show_name_format_2, getResources().getString(R.string.app_name_short)));
        progressBar = contentView.findViewById(R.id.action_scanning_progress);
        adListener = new CallbackAdListener(this, this);

        // Deferred until the logo has been laid out, so the bar starts and the request goes out
        // once the screen is drawn.
        UiUtils.runWhenLaidOut(logoView, new Runnable() {
            @Override
            public void run() {
                CallbackAdListener listener = adListener;
                listener.callback.onAdUnavailable();
                // The loader is built from the application context so it does not hold this splash
                // screen.
                AdLoader.Builder builder = new AdLoader.Builder(App.getContext(), 53);
                builder.setListener(listener);
                // The listener keeps the loader so that onDestroy can release it even when no ad
                // ever arrives.
                listener.adLoader = builder.loader;
                if (listener.adLoader.canShow()) {
                    // The request time is saved only when a request is actually sent.
                    ConfigManager.getInstance().putLong("last_load_home_ad_time", System.currentTimeMillis());
                    listener.adLoader.requestAds();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {

    }

    private CallbackAdListener adListener;

    @Override
    public void onAdUnavailable() {
        // The bar receives values from 0 to 1000 over five seconds, easing in and out, and its end
        // opens Home.
        ValueAnimator animator = ValueAnimator.ofInt(0, 1000);
        animator.setDuration(5000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = ((int)animation.getAnimatedValue());
                progressBar.setProgress(animProgress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (homeLauncher != null) {
                    homeLauncher.run();
                }
            }
        });
        progressAnimator = animator;
        progressAnimator.start();

        // Earlier pending messages are cleared first; if the screen is still open after five
        // seconds, the loading text changes to the slow-request tip.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    messageView.setText(getString(R.string.launch_time_request_too_long_tips));
                }
            }
        }, 5000);
        // Read by onAdLoaded to measure how long the ad took to arrive.
        startTime = System.currentTimeMillis();
    }

    private long startTime;

    @Override
    public void onAdLoaded(AdInstance ad, AdLoader adLoader) {
        // An ad that comes once the bar has run out and Home has opened is not kept, so that
        // onDestroy releases the loader.
        if (isFinishing()) {
            return;
        }
        nativeAd = ad;
        this.adLoader = adLoader;
        long elapsed = (System.currentTimeMillis() - startTime);
        // The clamp yields 1000 ms for any elapsed time: elapsed 300 gives min 300, then max 1000;
        // elapsed 4000 gives min 1000, then max 1000.
        progressAnimator.setDuration(Math.max(1000, Math.min(1000, elapsed)));
    }

    private Runnable homeLauncher = new Runnable() {
        @Override
        public void run() {
            // Home is started before the inset, so the inset screen opens above it.
            startActivity(new Intent(SplashActivity.this, HomeActivity.class));
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();

            // The ad and its loader pass to InsetAdActivity, which releases them, and the home page
            // is told not to show its own ad.
            if (nativeAd != null) {
                ConfigManager.getInstance().putBoolean("show_home_page_ad", false);
                InsetAdActivity.start(SplashActivity.this, nativeAd, adLoader);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The loader is released here unless the bar ran out with an ad, which then went with its
        // loader to InsetAdActivity.
        if (nativeAd == null || progressAnimator.isStarted()) {
            // The listener's loader is the one built in onCreate, released even if no ad ever
            // loaded into this screen.
            if (adListener.adLoader != null) {
                adListener.adLoader.release();
            }
        }

        if (progressAnimator != null) {
            // Cancel ends the animation: without its listener Home is not opened from this
            // destroyed screen.
            progressAnimator.removeAllListeners();
            progressAnimator.cancel();
        }
    }
}
