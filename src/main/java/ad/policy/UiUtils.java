package ad.policy;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * UI helpers of the home screen, with the install dialog's two buttons.
 */
public final class UiUtils {

    /** The companion app that applies the themes. */
    static final String COMPANION_PACKAGE = "com.lbe.parallel.intl";

    private UiUtils() {
    }

    /**
     * Runs the runnable once the view has been laid out: at once if it already is, else after its
     * next layout pass.
     */
    public static void runWhenLaidOut(final View view, final Runnable runnable) {
        // Checked first so an already laid-out view doesn't wait for a layout pass that may never
        // come.
        if (ViewCompat.isLaidOut(view)) {
            runnable.run();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first: global layout fires on every pass, and the runnable must run
                // once.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                runnable.run();
            }
        });
    }

    /**
     * Opens the companion app's store page, where it can be installed or updated. A non-null
     * referrer is passed on to the store.
     */
    public static void openDownloadPage(Context context, String referrer) {
        String url = "https://play.google.com/store/apps/details?id=" + COMPANION_PACKAGE;
        if (referrer != null) {
            // Uri.encode keeps the referrer one parameter: "a=b&c" becomes "a%3Db%26c".
            url += "&referrer=" + Uri.encode(referrer);
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The install dialog's negative button: it closes the dialog.
     */
    public static class DismissListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is ignored; the dialog is only closed.
            dialog.dismiss();
        }
    }

    /**
     * The install dialog's positive button: it opens the companion app's download page, where the
     * version that supports themes is had.
     */
    public static class OpenDownloadPageListener implements DialogInterface.OnClickListener {
        private final Activity activity;

        public OpenDownloadPageListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Passes no referrer, so the store link carries no referrer parameter.
            openDownloadPage(activity, null);
        }
    }
}
