package ad.policy;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * A thread with its own looper; work reaches it through handler.
 */
final class WorkerThread extends HandlerThread {
    Handler handler;

    WorkerThread(String name) {
        super(name);
    }

    /**
     * Builds handler on this thread's looper, once; waits for the looper if the thread is just
     * starting.
     */
    synchronized void ensureHandler() {
        if (handler == null) {
            // Call only after start(). On a thread that has not started, getLooper returns null.
            handler = new Handler(getLooper());
        }
    }

    void post(Runnable runnable) {
        ensureHandler();
        handler.post(runnable);
    }
}
