/*
 * Listens for package installs. When a newly installed package has an install record saved in
 * InstallCache from an ad click, the receiver parses it into an AdRecord. It then sends that
 * record as an event under its category and logs it.
 */
package ad.policy;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.taltevel.ads.track.business.AdRecord;

import org.json.JSONObject;

/**
 * Watches package installs: when a package whose ad was clicked (InstallCache) is installed, its
 * install record is sent.
 */
public final class DownloadObserver extends BroadcastReceiver {
    private DownloadObserver() {
    }

    /**
     * The receiver is registered on the application, so it stays active for the life of the
     * process and not just one screen.
     */
    public static void register(Application application) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // PACKAGE_ADDED intents carry a "package:" data URI. A filter with no data scheme would
        // not match them.
        filter.addDataScheme("package");
        application.registerReceiver(new DownloadObserver(), filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For a URI such as "package:com.example.app", the scheme-specific part is
        // "com.example.app", which is the key InstallCache is looked up by.
        JSONObject clicked = InstallCache.loadInstallRecord(intent.getData().getSchemeSpecificPart());
        // A null result means no clicked ad led to this install, so nothing is sent.
        if (clicked != null) {
            AdRecord record = AdRecordParser.parseAdRecord(clicked);
            if (record != null) {
                AdEventSender.sendEvent(record.getCategory(), record.toHashMap());
                FileLogger.logDebug("bs_track", record.getCategory() + ": " + record.toString());
            }
        }
    }
}
