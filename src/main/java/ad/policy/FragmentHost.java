package ad.policy;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;

/**
 * Keeps an activity's root loader manager, after the support library's FragmentHostCallback.
 */
public class FragmentHost {

    final FragmentActivity activity;
    public DefaultLoaderManager loaderManager;
    public boolean checkedForLoaderManager;
    public boolean loadersStarted;

    public FragmentHost(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * The activity's loader manager. The support library starts and stops its loaders with the
     * activity, so who and started are not needed; create is always honoured.
     */
    public DefaultLoaderManager getLoaderManager(String who, boolean started, boolean create) {
        return new DefaultLoaderManager(LoaderManager.getInstance(activity));
    }
}
