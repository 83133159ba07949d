package ad.policy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Facts about this app's install and the device's network.
 */
public final class AppUtils {
    private static Context context;

    private AppUtils() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    /**
     * When the app was first installed, in wall-clock milliseconds; 0 when unknown.
     */
    public static long getInstallTime(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0L;
        }
    }

    public static int getVersionCode(Context ctx) {
        return PackageUtils.getVersionCode(ctx, ctx.getPackageName());
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager manager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
