/*
 * Wraps Activity calls whose platform methods differ by API level, calling the newer method when
 * Build.VERSION.SDK_INT is high enough and an older equivalent otherwise. On API 23 and up,
 * permission requests go to the activity itself. Below 23, results are only delivered when the
 * activity implements PermissionResultCallback. They arrive later on the main thread and carry the
 * grant state PackageManager reports at that moment. Extending ContextCompat lets its static
 * helpers also be called through this class name.
 */
package ad.policy;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public final class ActivityPermissionCompat
extends ContextCompat {
    /**
     * On API 16 and up this finishes the activity together with the activities below it in the
     * task that share its affinity. Older versions only finish the given activity.
     */
    public static void finishAffinityCompat(Activity activity) {
        if (Build.VERSION.SDK_INT >= 16) {
            activity.finishAffinity();
        } else {
            activity.finish();
        }
    }

    /**
     * Below API 23, an activity that does not implement PermissionResultCallback gets no result at
     * all. When it does, the result is posted rather than delivered inline, so the callback always
     * runs after this method returns, even though the answer is already known.
     */
    public static void requestPermissionsCompat(final Activity activity, final String[] permissions, final int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            // A validating activity is handed the request code before the request is made.
            if (activity instanceof ActivityCompat.RequestPermissionsRequestCodeValidator) {
                ((ActivityCompat.RequestPermissionsRequestCodeValidator) activity).validateRequestPermissionsRequestCode(requestCode);
            }
            activity.requestPermissions(permissions, requestCode);
        } else if (activity instanceof PermissionResultCallback) {
            // Below API 23 permissions are granted at install time, so report the current state
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    // grantResults matches permissions index by index, and each entry is whatever
                    // checkPermission returns for that name. An empty permissions array still
                    // triggers the callback, with an empty results array.
                    int[] grantResults = new int[permissions.length];
                    PackageManager packageManager = activity.getPackageManager();
                    String packageName = activity.getPackageName();
                    int index = 0;
                    while (index < permissions.length) {
                        grantResults[index] = packageManager.checkPermission(permissions[index], packageName);
                        ++index;
                    }
                    ((PermissionResultCallback) activity).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            });
        }
    }

    /**
     * Below API 23 this is always false, because no runtime prompt exists there that could need a
     * rationale.
     */
    public static boolean shouldShowRationale(Activity activity, String permission) {
        boolean show = false;
        if (Build.VERSION.SDK_INT >= 23) {
            show = activity.shouldShowRequestPermissionRationale(permission);
        }
        return show;
    }

    /**
     * Below API 16 the options bundle is silently dropped and only the intent and request code are
     * used.
     */
    public static void startActivityForResultCompat(Activity activity, Intent intent, int requestCode, Bundle bundle) {
        if (Build.VERSION.SDK_INT >= 16) {
            activity.startActivityForResult(intent, requestCode, bundle);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * As with startActivityForResultCompat, the options bundle is ignored below API 16. A
     * SendIntentException from the activity call propagates unchanged on either path.
     */
    public static void startIntentSenderForResultCompat(Activity activity, IntentSender intentSender, int requestCode, Intent fillInIntent, int flagsMask, int flagsValues, int extraFlags, Bundle bundle) throws IntentSender.SendIntentException {
        if (Build.VERSION.SDK_INT >= 16) {
            activity.startIntentSenderForResult(intentSender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags, bundle);
        } else {
            activity.startIntentSenderForResult(intentSender, requestCode, fillInIntent, flagsMask, flagsValues, extraFlags);
        }
    }

    /**
     * Only the pre-23 path in requestPermissionsCompat calls this. On API 23 and up, results reach
     * the activity through the platform's own callback instead.
     */
    public static interface PermissionResultCallback {
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

}
