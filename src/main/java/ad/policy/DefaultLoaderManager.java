package ad.policy;

import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * A support LoaderManager that runs the one loader of a screen, so the loader id and the (empty)
 * arguments are folded in.
 */
public class DefaultLoaderManager {

    static final int LOADER_ID = 0;

    final LoaderManager loaderManager;

    public DefaultLoaderManager(LoaderManager loaderManager) {
        this.loaderManager = loaderManager;
    }

    public Loader<?> getLoader() {
        return loaderManager.getLoader(LOADER_ID);
    }

    public <D> Loader<D> initLoader(LoaderManager.LoaderCallbacks<D> callbacks) {
        return loaderManager.initLoader(LOADER_ID, null, callbacks);
    }

    public <D> Loader<D> restartLoader(LoaderManager.LoaderCallbacks<D> callbacks) {
        return loaderManager.restartLoader(LOADER_ID, null, callbacks);
    }
}
