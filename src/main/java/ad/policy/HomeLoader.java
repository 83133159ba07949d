package ad.policy;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.alibaba.fastjson.JSON;
import com.ps.theme.pro.model.ThemeItem;
import com.taltevel.ads.AdException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * The home screen's presenter: it loads the theme list and the home and exit ads, and hands the
 * results to the screen's ThemeView.Callback.
 */
public final class HomeLoader {
    /**
     * Page ids of the ad in the home header and of the exit ad shown before applying a theme.
     */
    static final int HOME_PAGE_ID = 54;
    static final int EXIT_PAGE_ID = 55;
    /**
     * The theme list that ships with the app.
     */
    static final String THEMES_ASSET = "themes.json";

    public final Context context;
    public final ThemeView.Callback callback;
    public final DefaultLoaderManager loaderManager;

    public final AdLoader.Builder adLoaderBuilder;
    public final AdLoader.Builder exitAdLoaderBuilder;
    public AdLoader adLoader;
    public AdLoader exitAdLoader;

    /**
     * The home ad goes to the screen.
     */
    public final AdLoadListener adListener = new AdLoadListener() {
        @Override
        public void onAdsLoaded(List<AdInstance> ads) {
            // onAdLoadFinished follows only a successful load; a failure gets onAdLoadFailed
            // alone.
            callback.onAdsLoaded(ads);
            callback.onAdLoadFinished();
        }

        @Override
        public void onAdsFailed(AdException e) {
            callback.onAdLoadFailed();
        }
    };

    /**
     * The exit ad is kept in AdManager until the apply button shows it.
     */
    public final AdLoadListener exitAdListener = new AdLoadListener() {
        @Override
        public void onAdsLoaded(List<AdInstance> ads) {
            // A null or empty result leaves any earlier exit ad in place.
            if (ads != null && !ads.isEmpty()) {
                AdManager.getInstance().exitAd = ads.get(0);
            }
        }

        // A failed load also leaves the earlier exit ad untouched.
        @Override
        public void onAdsFailed(AdException e) {
        }
    };

    public HomeLoader(Context context, ThemeView.Callback callback, DefaultLoaderManager loaderManager) {
        this.context = context;
        this.callback = callback;
        this.loaderManager = loaderManager;
        adLoaderBuilder = new AdLoader.Builder(context, HOME_PAGE_ID);
        adLoader = adLoaderBuilder.loader;
        exitAdLoaderBuilder = new AdLoader.Builder(context, EXIT_PAGE_ID);
        exitAdLoader = exitAdLoaderBuilder.loader;
        // Shared through AdManager, so a newer HomeLoader replaces the exit loader of an older
        // one.
        AdManager.getInstance().exitLoader = exitAdLoader;
    }

    /**
     * Loads the theme list in the background and reports it to the screen.
     */
    public final class ThemeLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<ThemeItem>> {
        private final Context appContext;

        public ThemeLoaderCallbacks(Context context) {
            // The application context keeps the loader from holding the screen's activity past its
            // life.
            appContext = context.getApplicationContext();
        }

        @Override
        public Loader<List<ThemeItem>> onCreateLoader(int id, Bundle args) {
            return new ThemeListLoader(appContext);
        }

        @Override
        public void onLoadFinished(Loader<List<ThemeItem>> loader, List<ThemeItem> themes) {
            // A null list means the asset could not be read or parsed.
            if (themes == null) {
                callback.onLoadFailed();
            } else {
                callback.onThemesLoaded(themes);
                callback.onLoadFinished();
            }
        }

        @Override
        public void onLoaderReset(Loader<List<ThemeItem>> loader) {
        }
    }

    /**
     * Reads the theme list asset; null when it can't be read.
     */
    static final class ThemeListLoader extends AsyncTaskLoader<List<ThemeItem>> {

        ThemeListLoader(Context context) {
            super(context);
        }

        @Override
        protected void onStartLoading() {
            // Reloads the asset on every start instead of delivering an earlier result.
            forceLoad();
        }

        @Override
        public List<ThemeItem> loadInBackground() {
            try (InputStream in = getContext().getAssets().open(THEMES_ASSET)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read never returns 0 for a non-empty buffer, so the loop ends only at -1.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                // The asset is decoded as UTF-8 before fastjson maps it onto ThemeItem.
                return JSON.parseArray(out.toString("UTF-8"), ThemeItem.class);
            } catch (Exception e) {
                // Any failure, missing asset or bad JSON alike, reaches the screen as
                // onLoadFailed.
                return null;
            }
        }
    }
}
