/*
 * Initializes the Mobile Ads SDK on the main thread with the given app id, aiming for a single
 * successful initialization per process. The synchronized outer check only decides whether to
 * post; the flag is set later, on the main thread. Several calls can therefore queue runnables
 * before it flips, and the inner check turns the extra runnables into no-ops. An exception from
 * MobileAds.initialize is printed and leaves the flag false, so the next call tries again.
 */
package ad.policy;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.MobileAds;

public final class AdMobInitializer {
    private static volatile boolean initialized = false;
    public static String unitKey = "key_admob_unit";
    public static String widthKey = "key_admob_width";
    public static String heightKey = "key_admob_height";
    public static synchronized void initialize(final Context context, final String appId) {
        if (!initialized) {
            // postAtFrontOfQueue runs this ahead of messages already waiting on the main looper.
            new Handler(Looper.getMainLooper()).postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    if (!initialized) {
                        try {
                            // With an empty app id a fixed id is used and initialized stays
                            // false, so a later call with a real id still initializes.
                            if (TextUtils.isEmpty(appId)) {
                                MobileAds.initialize(context.getApplicationContext(), "ca-app-pub-0000000000000000~0000000000");
                            } else {
                                MobileAds.initialize(context.getApplicationContext(), appId);
                                initialized = true;
                            }
                        } catch ( Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }
    }

}
