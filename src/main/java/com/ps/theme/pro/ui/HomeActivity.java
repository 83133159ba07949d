/*
 * Home screen showing a three-column grid of theme items under a header, which holds an apply
 * button and a native ad slot. Load results arrive through ThemeView.Callback. onCreate builds the
 * views, starts the theme loader of a HomeLoader presenter and, when canShow allows, its home and
 * exit ad loaders. onLoadFinished and onAdLoadFinished each add one to two counters, and the
 * progress bar and empty text hide when those reach 2. The apply button chooses download, install
 * or apply from the theme support state. Apply shows the exit ad screen when the AdManager holds
 * an exit ad.
 */
package com.ps.theme.pro.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.facebook.ads.NativeAd;
import com.ps.theme.pro.R;
import com.ps.theme.pro.model.ThemeItem;
import com.ps.theme.pro.ui.base.LBEActivity;
import com.taltevel.ads.formats.VNativeAdView;

import java.util.ArrayList;
import java.util.List;

import ad.policy.AdClickListener;
import ad.policy.AdInstance;
import ad.policy.AdManager;
import ad.policy.ConfigManager;
import ad.policy.DefaultLoaderManager;
import ad.policy.HomeLoader;
import ad.policy.OvershootCompatInterpolator;
import ad.policy.PackageUtils;
import ad.policy.SmoothInterpolator;
import ad.policy.ThemeAdapter;
import ad.policy.ThemeView;
import ad.policy.UiUtils;

public class HomeActivity extends LBEActivity implements ThemeView.Callback {

    private NestedScrollView scrollView;
    Button actionButton;
    RecyclerView recyclerView;
    ThemeAdapter adapter;
    List<ThemeItem> themeItems;
    private View headerView;
    private TextView emptyText, footerText;

    private ImageView adCoverImage, adImage, headerImage;

    private TextView adTitle, adCallToAction;

    private ProgressBar progressBar;

    private FrameLayout adContainer;
    private AppBarLayout appBarLayout;

    /**
     * Holds the loader manager, the callback and both ad loaders used here; onDestroy releases and
     * nulls its ad loaders.
     */
    private HomeLoader presenter;

    private List<ImageLoader.ImageContainer> imageRequests = null;

    /**
     * Each counter goes up once per onLoadFinished or onAdLoadFinished call. At exactly 2, the
     * empty text and the progress bar are hidden.
     */
    private int textLoadCount = 0, progressLoadCount = 0;

    GridLayoutManager layoutManager;
    /**
     * Checked before the pulse is built and before each re-post; while it is true, the pulse is
     * not rescheduled.
     */
    boolean isStopped;
    /**
     * The nested switch picks the action from the theme support state, each through the
     * presenter's callback. A state of 1 prompts a download, 2 prompts an install, and any other
     * value proceeds to apply.
     */
    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch ((view.getId())) {
                case R.id.apply_button:
                    switch (PackageUtils.getThemeSupportState(presenter.context)) {
                        case 1:
                            presenter.callback.promptDownload();
                            break;
                        case 2:
                            presenter.callback.promptInstall();
                            break;
                        default:
                            presenter.callback.proceedToApply();
                    }
            }

        }
    };
    Interpolator interpolatorIn = new SmoothInterpolator();
    /**
     * interpolatorIn eases the growth half of the pulse, and this one the return half; it is
     * chosen in the instance initializer below.
     */
    Interpolator interpolatorOut;
    /**
     * Restarts the pulse; it is posted on recyclerView 5000 ms after each run ends.
     */
    Runnable pulseRunnable = new Runnable() {
        @Override
        public void run() {
            if (pulseAnimator != null) {
                pulseAnimator.start();
            }
        }
    };
    AnimatorSet pulseAnimator;

    {
        // On API 21 and up, a cubic path whose second control point has y 1.46 overshoots past 1
        // before settling. Older versions use the compat overshoot interpolator.
        if (Build.VERSION.SDK_INT >= 21) {
            interpolatorOut = new PathInterpolator(.4f, 1.46f, .48f, 0.96f);
        } else {
            interpolatorOut = new OvershootCompatInterpolator();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // The toolbar is installed with its title cleared and then hidden, so the header title
        // view set below shows the formatted app name.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        getDelegate().setSupportActionBar(toolbar);
        getDelegate().getSupportActionBar().show();
        getDelegate().getSupportActionBar().setTitle("");
        getDelegate().getSupportActionBar().setDisplayShowTitleEnabled(false);

        getDelegate().getSupportActionBar().hide();

        TextView headerName = (TextView) findViewById(R.id.home_header_title);
        headerName.setText(getString(R.string.home_header_title, getString(R.string.app_name)));

        headerView = getLayoutInflater().inflate(R.layout.layout_home_header, null);
        emptyText = (TextView) headerView.findViewById(R.id.empty_text);

        actionButton = (Button) headerView.findViewById(R.id.apply_button);

        headerImage = (ImageView) findViewById(R.id.home_header_image);

        // scale the header image to the screen width, keeping its aspect ratio
        Bitmap headerOrg = BitmapFactory.decodeResource(getResources(), R.drawable.home_header);
        int bitmapWidth = headerOrg.getWidth();
        int bitmapHeight = headerOrg.getHeight();

        // Multiplying before dividing keeps integer precision. For example, a 720x360 bitmap on a
        // 1080 px wide screen gives 360 * 1080 / 720 = 540 px.
        int expectHeight = bitmapHeight * getResources().getDisplayMetrics().widthPixels / bitmapWidth;

        ViewGroup.LayoutParams headerParams = headerImage.getLayoutParams();
        headerParams.height = expectHeight;
        headerImage.setLayoutParams(headerParams);

        progressBar = (ProgressBar) findViewById(R.id.home_progress);

        recyclerView = (RecyclerView) findViewById(R.id.theme_grid);

        actionButton.setOnClickListener(onButtonClick);
        // Runs once the button has a size, since the pivot needs its width and height. The
        // animator set is built on the first call, and later calls only restart it.
        UiUtils.runWhenLaidOut(actionButton, new Runnable() {
            @Override
            public void run() {
                View button = actionButton;
                if (pulseAnimator == null) {
                    if (!isStopped) {
                        // The pivot sits at the bottom centre, so the button stretches up from its
                        // base. Y grows to 1.1 while X narrows to 0.95, then both return, each
                        // half taking 300 ms.
                        button.setPivotX((float) (button.getWidth() / 2));
                        button.setPivotY((float) button.getHeight());
                        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.1f);
                        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.95f);

                        ObjectAnimator up = ObjectAnimator.ofPropertyValuesHolder(button, scaleX, scaleY);
                        up.setDuration(300).setInterpolator(interpolatorIn);

                        scaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.1f, 1.0f);
                        scaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.95f, 1.0f);

                        ObjectAnimator down = ObjectAnimator.ofPropertyValuesHolder(button, scaleX, scaleY);
                        down.setDuration(300).setInterpolator(interpolatorOut);

                        pulseAnimator = new AnimatorSet();
                        pulseAnimator.playSequentially(up, down);
                        // When a run ends and the screen is not stopped, the next run is posted 5
                        // s later. That gives a 600 ms pulse every 5.6 s.
                        pulseAnimator.addListener(new AnimatorListenerAdapter() {
                            public void onAnimationEnd(Animator animation) {
                                if (!isStopped) {
                                    recyclerView.postDelayed(pulseRunnable, 5000);
                                }
                            }
                        });
                    } else {
                        // If already stopped before the first build, nothing is created or
                        // started.
                        return;
                    }
                }

                if (pulseAnimator != null) {
                    pulseAnimator.start();
                }
            }
        });

        scrollView = (NestedScrollView) findViewById(R.id.home_scroll);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        footerText = (TextView) findViewById(R.id.home_footer);
        footerText.setMovementMethod(LinkMovementMethod.getInstance());

        adContainer = (FrameLayout) headerView.findViewById(R.id.header_ad_container);

        adapter = new ThemeAdapter(this, headerView);

        imageRequests = new ArrayList<>();

        recyclerView.setAdapter(adapter);

        // Three columns; the span lookup below makes header positions take the whole row.
        layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);

        // Density is cast to int before the decoration gets it, so 2.625 becomes 2 and 1.5 becomes
        // 1.
        recyclerView.addItemDecoration(new ThemeAdapter.SpacingDecoration((int) getResources().getDisplayMetrics()
                .density));

        adapter.headerViews.add(headerView);
        adapter.notifyDataSetChanged();
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.isHeaderPosition(position)) {
                    return layoutManager.getSpanCount();
                }

                return 1;
            }
        });

        // The presenter must exist before the calls below, since loading, ad requests and
        // callbacks all go through its fields.
        DefaultLoaderManager root = new DefaultLoaderManager(getSupportLoaderManager());
        presenter = new HomeLoader(this, this, root);

        ConfigManager manager = ConfigManager.getInstance();
        // Counts home screen creations in ConfigManager, one per onCreate, recreations included.
        long homeCount = manager.getLong("show_home_count");
        manager.putLong("show_home_count", homeCount + 1);

        // Loading is shown first. A loader that already exists is restarted with new callbacks
        // rather than initialised again.
        presenter.callback.showLoading();
        if (presenter.loaderManager.getLoader() == null) {
            presenter.loaderManager.initLoader(presenter.new ThemeLoaderCallbacks(presenter.context));
        } else {
            presenter.loaderManager.restartLoader(presenter.new ThemeLoaderCallbacks(presenter.context));
        }
        // Each ad loader starts only when canShow() says so, with its listener attached before
        // requestAds(). A home ad that is not requested counts as finished.
        if (presenter.adLoader.canShow()) {
            presenter.adLoaderBuilder.setListener(presenter.adListener);
            presenter.adLoader.requestAds();
        } else {
            presenter.callback.onAdLoadFinished();
        }
        // The exit ad loader has no else branch, so skipping it leaves the load counters
        // untouched.
        if (presenter.exitAdLoader.canShow()) {
            presenter.exitAdLoaderBuilder.setListener(presenter.exitAdListener);
            presenter.exitAdLoader.requestAds();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // only allow dragging the app bar when there are more than 3 items
        if (hasFocus) {
            // The cast assumes the app bar's parent is a CoordinatorLayout. The drag callback is
            // set again on every focus gain and reads themeItems only when a drag starts, so a
            // list loaded later still counts.
            if (appBarLayout.getLayoutParams() != null) {
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout
                        .getLayoutParams();

                AppBarLayout.Behavior behavior =
                        (AppBarLayout.Behavior) layoutParams.getBehavior();
                if (behavior != null) {
                    behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                        @Override
                        public boolean canDrag(AppBarLayout appBarLayout) {
                            return (themeItems != null && themeItems.size() > 3);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onThemesLoaded(List<ThemeItem> themeItems) {
        // Kept for the app bar's drag check; updateGrid ignores a null or empty list.
        this.themeItems = themeItems;
        updateGrid(themeItems);
    }

    @Override
    public void promptDownload() {
        UiUtils.openDownloadPage(this, null);
    }

    @Override
    public void promptInstall() {
        String appName = "Parallel Space";
        // The dialog offers cancel, which dismisses it, or update, which opens the download page.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getString(R.string.install_dialog_message, appName);
        builder.setMessage(message);

        UiUtils.DismissListener negativeListener = new UiUtils.DismissListener();
        builder.setNegativeButton(R.string.install_dialog_cancel, negativeListener);

        UiUtils.OpenDownloadPageListener positiveListener = new UiUtils.OpenDownloadPageListener(this);
        builder.setPositiveButton(R.string.install_dialog_update, positiveListener);

        builder.show();
    }

    @Override
    public void proceedToApply() {
        // When the AdManager holds an exit ad, the exit ad screen opens, and its close button
        // starts the theme apply activity. Otherwise apply starts directly.
        AdManager adManager = AdManager.getInstance();
        boolean adReady = adManager.exitAd != null;

        if (adReady) {
            if (adManager.exitAd != null) {
                AppExitAdActivity.start(this, adManager.exitAd);
            }
        } else {
            PackageUtils.startThemeApplyActivity(this);
        }
    }

    @Override
    public void onLoadFailed() {
        // A failure hides the progress bar and shows the empty text at once without counting; a
        // later finish call still counts.
        progressBar.setVisibility(View.GONE);
        if (emptyText.getVisibility() == View.GONE) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFinished() {
        // Adds to the shared total. One call here plus one onAdLoadFinished reaches 2 and hides
        // both views, and so would two calls here alone.
        textLoadCount++;
        progressLoadCount++;
        hideEmptyText();
        hideProgress();
    }

    @Override
    public void onAdLoadFailed() {
        // Same handling as onLoadFailed: the progress bar goes away and the empty text appears,
        // without touching the counters.
        progressBar.setVisibility(View.GONE);
        if (emptyText.getVisibility() == View.GONE) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAdLoadFinished() {
        textLoadCount++;
        progressLoadCount++;
        hideEmptyText();
        hideProgress();
    }

    @Override
    public void onAdsLoaded(List<AdInstance> items) {

        // Only the first ad of a non-empty list is shown, and only if it is non-null. The progress
        // bar is then hidden at once, apart from the counters.
        if (items != null && items.size() > 0) {
            // show the first ad
            AdInstance item = items.get(0);

            if (item != null) {
                progressBar.setVisibility(View.GONE);
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                ViewGroup adLayout = (ViewGroup) inflater.inflate(R.layout.layout_ad_unit_home, null, false);
                adCoverImage = (ImageView) adLayout.findViewById(R.id.home_ad_cover);
                adImage = (ImageView) adLayout.findViewById(R.id.home_ad_image);
                adTitle = (TextView) adLayout.findViewById(R.id.home_ad_title);
                adCallToAction = (TextView) adLayout.findViewById(R.id.home_ad_cta);

                // 16:9 cover
                int deviceWidth = getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize
                        (R.dimen.home_ad_margin);
                // For example, 1080 px wide less a 48 px margin gives 1032 * 9 / 16 = 580 px
                // (580.5 truncated).
                int deviceMediaHeight = deviceWidth * 9 / 16;

                ViewGroup.LayoutParams adImageViewParams = adImage.getLayoutParams();
                adImageViewParams.height = deviceMediaHeight;
                adImage.setLayoutParams(adImageViewParams);

                // The ad view is bound with setNativeAd before it is added to the header's ad
                // container.
                VNativeAdView adView = new VNativeAdView(this);
                adView.containerView = adLayout;
                adView.titleView = adTitle;
                adView.ctaView = adCallToAction;
                adView.imageView = adImage;
                adView.setNativeAd(item);

                adContainer.addView(adView);

                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(adTitle);
                clickableViews.add(adImage);
                clickableViews.add(adCallToAction);

                // Click views are registered only when the raw ad is a com.facebook.ads.NativeAd.
                Object raw = item.nativeAd;
                if (raw instanceof NativeAd) {
                    ((NativeAd) raw).registerViewForInteraction(adView, clickableViews);
                }

                // The click listener does nothing, so unlike the exit screen, an ad click leaves
                // this screen open.
                item.clickListener = new AdClickListener() {
                    @Override
                    public void onAdClicked() {

                    }
                };
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Listeners are removed before cancel, since cancelling an AnimatorSet still calls
        // onAnimationEnd, which would post the next pulse.
        if (pulseAnimator != null) {
            pulseAnimator.removeAllListeners();
            pulseAnimator.cancel();
        }
        // A pulse already posted would otherwise start on this destroyed screen.
        recyclerView.removeCallbacks(pulseRunnable);

        // Each loader is released once and then nulled.
        if (presenter.exitAdLoader != null) {
            presenter.exitAdLoader.release();
            presenter.exitAdLoader = null;
        }
        if (presenter.adLoader != null) {
            presenter.adLoader.release();
            presenter.adLoader = null;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void hideEmptyText() {
        // The test is for exactly 2, so the hide happens on the call that reaches 2. An
        // onLoadFailed after that can show the text again, and no further finish call hides it.
        if (textLoadCount == 2) {
            emptyText.setVisibility(View.GONE);
        }
    }

    private void hideProgress() {
        if (progressLoadCount == 2) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void updateGrid(List<ThemeItem> list) {
        // A null or empty list leaves the current grid in place; otherwise the adapter's items are
        // replaced as a whole and redrawn.
        if (list != null && list.size() > 0) {
            adapter.items.clear();
            adapter.items.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }
}
