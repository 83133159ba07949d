/*
 * Loader base that keeps its last result in data, redelivers it on each start, and reloads in the
 * background only when content changed or nothing is cached; subclasses supply loadInBackground.
 */
package ad.policy;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class ResultLoader<D> extends AsyncTaskLoader<D> {
    D data;

    public ResultLoader(Context context) {
        super(context);
    }

    @Override
    public final void deliverResult(D data) {
        // The result is kept even while stopped, so the next start can deliver it without
        // reloading.
        this.data = data;
        if (isStarted()) {
            super.deliverResult(this.data);
        }
    }

    @Override
    protected final void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        // take and clear the content-changed flag
        boolean changed = takeContentChanged();

        // A cached result is shown first and then refreshed if content changed meanwhile.
        if (changed || data == null) {
            forceLoad();
        }
    }

    @Override
    protected final void onReset() {
        super.onReset();

        if (data != null) {
            data = null;
        }
    }

    @Override
    protected final void onStopLoading() {
        super.onStopLoading();

        // Stopping also cancels any background load in progress.
        cancelLoad();
    }
}
