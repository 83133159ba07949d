package ad.policy;

import android.app.Application;

/**
 * The app identity that Facebook requests present: the app's own until a policy item names
 * another (setupPackageInfo).
 */
public final class AppPackageInfo {
    static Application application;
    static String packageName;
    static String versionName;
    static String appLabel;
    static int versionCode;
    static String keyHash;

    private AppPackageInfo() {
    }

    public static void init(Application app) {
        application = app;
        packageName = app.getPackageName();
    }

    /**
     * False, leaving the identity as it was, while init has not run.
     */
    public static synchronized boolean setupPackageInfo(String packageName_, String versionName_, String appLabel_, int versionCode_, String keyHash_) {
        if (application == null) {
            return false;
        }
        packageName = packageName_;
        versionName = versionName_;
        appLabel = appLabel_;
        versionCode = versionCode_;
        keyHash = keyHash_;
        return true;
    }
}
