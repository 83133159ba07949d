/*
 * Holds one shared cached thread pool for background work, created when the class loads and not
 * shut down here.
 */
package ad.policy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background threads.
 */
public final class TaskExecutors {
    private static final ExecutorService workerPool = Executors.newCachedThreadPool();

    private TaskExecutors() {
    }

    public static ExecutorService getWorkerPool() {
        return workerPool;
    }
}
