/*
 * Holds one click destination captured while the device was securely locked, and opens it when
 * ClickRedirectReceiver gets a broadcast. AdInstance.recordClick writes pendingUrl; the receiver
 * reads it and then clears it. A stored URL is therefore opened at most once, and a later click
 * replaces one not yet opened.
 */
package ad.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public final class PendingClickRedirect {
    public static String pendingUrl;
    public static BroadcastReceiver clickReceiver;

    public static final class ClickRedirectReceiver extends BroadcastReceiver {
        ClickRedirectReceiver() {}

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(pendingUrl)) {
                String url = pendingUrl;
                if (!TextUtils.isEmpty(url)) {
                    try {
                        // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's Context is not an
                        // Activity.
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setData(Uri.parse(url));
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(viewIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Cleared even when startActivity throws, so a failing URL is not retried on the
                // next broadcast.
                pendingUrl = null;
            }
        }
    }
}
