/*
 * Drives one AdLoader for placement 53 through its show rules by writing rule state straight into
 * the "interval" preferences and into the package's install time, and checks canShow after each
 * change. Each step keeps what the earlier steps wrote, so every pass or refusal depends on the
 * keys already in place.
 */
package ad.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import org.junit.Test;

/**
 * canShow against the show rules of placement 53 (60 s between placements, 2
 * shows a day, 10 minutes between its own shows, nothing in the first hour after the install).
 */
public class AdShowRulesTest extends SdkTestBase {
    @Test
    public void canShowRefusesWithinTheIntervalsPastTheDailyCapAndForNewUsers() {
        AdLoader loader = new AdLoader.Builder(app, 53).loader;
        SharedPreferences prefs = PreferencesCache.getInstance().getPreferences(app, "interval");
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        long now = System.currentTimeMillis();
        // Installed two hours ago (7,200,000 ms), which is past the first-hour block, and there is
        // no show history yet, so the first check passes.
        info.firstInstallTime = now - 7_200_000L;
        assertTrue(loader.canShow());

        // Another placement (54) showed 10 s ago, which is inside the 60 s gap between placements;
        // moving that show to 120 s ago clears the gap.
        prefs.edit().putInt("lp", 54).putLong("st", now - 10_000L).commit();
        assertFalse(loader.canShow());
        prefs.edit().putLong("st", now - 120_000L).commit();
        assertTrue(loader.canShow());

        // Two shows recorded under today's date reach the daily cap of 2.
        prefs.edit().putLong("std", now).putInt("scd", 2).commit();
        assertFalse(loader.canShow());
        // A stored day 25 hours old makes canShow reset the count from 2 to 0 and allow the show
        // again, which the next assert reads back.
        prefs.edit().putLong("std", now - 25 * 3_600_000L).commit();
        assertTrue(loader.canShow());
        assertEquals(0, prefs.getInt("scd", -1));

        // The placement's own last show is kept under its id as key: 10 s ago is inside the
        // 10-minute gap, and 700,000 ms (about 11.7 minutes) is past it.
        prefs.edit().putLong("53", now - 10_000L).commit();
        assertFalse(loader.canShow());
        prefs.edit().putLong("53", now - 700_000L).commit();
        assertTrue(loader.canShow());

        // An install only one minute ago falls within the first hour, so a state that otherwise
        // passes is refused.
        info.firstInstallTime = now - 60_000L;
        assertFalse(loader.canShow());
    }
}
