package ad.policy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Same-package copy of the support library's Loader and AsyncTaskLoader pattern. loadInBackground
 * runs on a worker thread and its result reaches deliverResult on the main thread, unless the load
 * was cancelled or a newer one replaced it meanwhile.
 */
public abstract class BaseLoader<D> {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnLoadCompleteListener<D> listener;
    /**
     * The running load; a result whose load is no longer this one is dropped.
     */
    private Object currentLoad;
    boolean started;
    /**
     * Set by onContentChanged while stopped, taken by the next start.
     */
    boolean contentChanged;
    /**
     * True while a load for a taken content change runs: cleared when its result arrives, put back
     * into contentChanged when it is cancelled.
     */
    boolean processingChange;

    public BaseLoader(Context context) {
    }

    public abstract D loadInBackground();

    public void registerListener(OnLoadCompleteListener<D> listener) {
        this.listener = listener;
    }

    public void deliverResult(D data) {
        if (listener != null) {
            listener.onLoadComplete(this, data);
        }
    }

    public final void startLoading() {
        started = true;
        onStartLoading();
    }

    public final void stopLoading() {
        started = false;
        onStopLoading();
    }

    public final void reset() {
        onReset();
        started = false;
        contentChanged = false;
        processingChange = false;
        currentLoad = null;
    }

    /**
     * Loads again at once while started, else remembers the change for the next start.
     */
    public void onContentChanged() {
        if (started) {
            forceLoad();
        } else {
            contentChanged = true;
        }
    }

    void forceLoad() {
        final Object load = new Object();
        currentLoad = load;
        TaskExecutors.getWorkerPool().execute(new Runnable() {
            @Override
            public void run() {
                final D data = loadInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentLoad == load) {
                            currentLoad = null;
                            processingChange = false;
                            deliverResult(data);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns false when no load was running.
     */
    boolean cancelLoad() {
        if (currentLoad == null) {
            return false;
        }
        currentLoad = null;
        if (processingChange) {
            processingChange = false;
            contentChanged = true;
        }
        return true;
    }

    protected void onStartLoading() {
    }

    protected void onStopLoading() {
    }

    protected void onReset() {
    }

    public interface OnLoadCompleteListener<D> {
        void onLoadComplete(BaseLoader<D> loader, D data);
    }
}
