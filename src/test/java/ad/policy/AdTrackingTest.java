/*
 * Loads ads through SdkTestBase from the server's inventory, shows them or records them, and
 * checks what reached AdReporter and the "interval" preferences. show attaches a Facebook native
 * ad to a real activity's view and idles the main looper so that its setup runs. broadcast idles
 * the looper after each send so that registered receivers have run before the asserts. The tests
 * cover an impression with repeated clicks and the install that follows, ads from placements 54
 * and 55 whose records carry their own ids, and a click made under a secure lock screen.
 */
package ad.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

/**
 * Impressions, clicks, the install they lead to, and a click under a secure lock.
 */
public class AdTrackingTest extends SdkTestBase {
    /** Shows the Facebook ad in an activity; returns its clickable title. */
    private static View show(AdInstance ad) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout frame = new FrameLayout(activity);
        TextView title = new TextView(activity);
        frame.addView(title);
        activity.setContentView(frame);
        ((NativeAd) ad.nativeAd).registerViewForInteraction(frame, Collections.singletonList(title));
        // Runs what the view setup posted to the main looper before the caller clicks the title.
        shadowOf(Looper.getMainLooper()).idle();
        return title;
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void impressionAndClickAreRecordedOnceAndTheInstallIsReported() throws Exception {
        AdInstance ad = loadOne(53);
        int[] clicks = {0};
        ad.clickListener = () -> clicks[0]++;
        View title = show(ad);
        // One impression updates the show-rule state that canShow reads: last placement 53, a
        // daily count of 1, and a time stored under the placement's own key.
        ad.recordImpression();
        SharedPreferences prefs = PreferencesCache.getInstance().getPreferences(app, "interval");
        assertEquals(53, prefs.getInt("lp", 0));
        assertEquals(1, prefs.getInt("scd", 0));
        assertTrue(prefs.getLong("53", 0) > 0);
        // The counts are exact, so any second report of the same impression in any of these kinds
        // would fail here.
        assertEquals(1, count(EventNames.adShowEvent, null, null));
        assertEquals(1, count("adRecords", "eventType", "1"));
        assertEquals(1, count("fbRecords", "eventType", "53"));
        assertEquals(1, count("fbRecords", "eventType", "51"));
        assertEquals(3, count(EventNames.adLoadEvent, null, null));

        // Both clicks reach the ad's listener, yet the click event and its adRecords entry are
        // reported only once.
        title.performClick();
        title.performClick();
        assertEquals(2, clicks[0]);
        assertEquals(1, count(EventNames.adClickEvent, null, null));
        assertEquals(1, count("adRecords", "eventType", "2"));

        // The install of an unrelated package adds no record; only com.example.fbgame, the package
        // tied to this ad, yields an install record (eventType 3) that carries the ad's placement
        // id.
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fbgame")));
        assertEquals(1, count("adRecords", "eventType", "3"));
        assertEquals("com.example.fbgame", last("adRecords").get("pkgName"));
        assertEquals("fb-53", last("adRecords").get("fbPlacementId"));
    }

    @Test
    public void offerAndAdMobAdsRecordTheirOwnIds() throws Exception {
        // Placement 54 gives an ad whose events go to afRecords and keep its appId; the click also
        // stores an install record for com.example.offer with its second id.
        AdInstance offer = loadOne(54);
        offer.recordImpression();
        offer.recordClick();
        assertEquals(1, count("afRecords", "eventType", "73"));
        assertEquals("offer-1", last("adRecords").get("appId"));
        assertEquals("offer-ps-1", InstallCache.loadInstallRecord("com.example.offer").getString(AdEventKeys.appIdPs));

        // Placement 55's nativeAd is itself a View, so clicking it directly records a click that
        // carries the ad unit id.
        AdInstance banner = loadOne(55);
        banner.recordImpression();
        ((View) banner.nativeAd).performClick();
        assertEquals(1, count("amRecords", "eventType", "63"));
        assertEquals("2", last("adRecords").get("eventType"));
        assertEquals("am-banner", last("adRecords").get("adMobUnitId"));
    }

    @Test
    public void clickUnderASecureLockOpensItsLinkOnUnlock() throws Exception {
        AdInstance ad = loadOne(56);
        KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // With a secure keyguard in restricted input mode, the click holds its link instead of
        // starting an activity.
        shadowOf(keyguard).setinRestrictedInputMode(true);
        shadowOf(keyguard).setIsKeyguardSecure(true);
        show(ad).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        // The first unlock opens the held link; a second unlock finds nothing pending, so the link
        // opens only once.
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals("https://example.org/land", shadowOf(app).getNextStartedActivity().getDataString());
        broadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
