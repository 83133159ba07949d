/*
 * Sets up the SDK from an Application and holds its shared static state. initialize stores the
 * application context, which SdkPolicyRefreshTask and PolicyChangeListener read, so it must run
 * before either of them. It then queues a policy refresh on the worker pool and registers
 * PolicyChangeListener with AdPolicyManager. It also hands the context to helper classes and
 * registers a USER_PRESENT receiver. The other methods expose or replace single static values
 * without any synchronization.
 */
package ad.policy;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

public final class SdkInitializer {
    static Context context;
    private static boolean enabled = true;
    private static String appKey;
    private static AccountInfo policy;

    public static void initialize(Application application) {
        context = application.getApplicationContext();
        TaskExecutors.getWorkerPool().execute(new SdkPolicyRefreshTask());
        AdPolicyManager adPolicyManager = AdPolicyManager.getInstance(context);
        PolicyChangeListener listener = new PolicyChangeListener();
        adPolicyManager.listeners.add(listener);
        RequestQueueHolder.context = context.getApplicationContext();
        ImageLoaderHolder.context = context;
        AppPackageInfo.init(application);
        AppUtils.init(context);
        // From here on, every tracker LinkResolver creates is a ResolveTracker built from the
        // given context and link.
        LinkResolver.getInstance(context).trackerFactory = new TrackerFactory() {
            @Override
            public final BaseTracker createTracker(Context context, String refLink) {
                return new ResolveTracker(context, refLink);
            }
        };
        DownloadObserver.register(application);
        // The static receiver field guards against registering a second receiver if initialize is
        // called again.
        if (PendingClickRedirect.clickReceiver == null) {
            PendingClickRedirect.clickReceiver = new PendingClickRedirect.ClickRedirectReceiver();
            IntentFilter userPresentFilter = new IntentFilter();
            userPresentFilter.addAction("android.intent.action.USER_PRESENT");
            context.registerReceiver(PendingClickRedirect.clickReceiver, userPresentFilter);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static Context getContext() {
        return context;
    }

    public static void setEventListener(EventReporter eventTracker) {
        AdReporter.getInstance().listener = eventTracker;
    }

    public static String getAppKey() {
        return appKey;
    }

    /**
     * Setting the key also runs FileLogger.init(), so logging setup always follows a key change.
     */
    public static void setAppKey(String appKey_) {
        appKey = appKey_;
        FileLogger.init();
    }

    public static AccountInfo getPolicy() {
        return policy;
    }

}
