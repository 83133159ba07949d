package ad.policy;

import com.ps.theme.pro.model.ThemeItem;

import java.util.List;

/**
 * The home screen as HomeLoader sees it.
 */
public interface ThemeView {

    /**
     * What the home screen is told: the theme list's load, the home ad's load, and which way the
     * apply button goes.
     */
    interface Callback {
        void showLoading();

        /**
         * HomeLoader follows it with onLoadFinished; a null list gets onLoadFailed instead.
         */
        void onThemesLoaded(List<ThemeItem> items);

        void onLoadFinished();

        void onLoadFailed();

        /**
         * HomeLoader follows it with onAdLoadFinished.
         */
        void onAdsLoaded(List<AdInstance> ads);

        void onAdLoadFinished();

        void onAdLoadFailed();

        void promptDownload();

        void promptInstall();

        void proceedToApply();
    }
}
