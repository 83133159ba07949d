/*
 * Drives ad loading in the environment set up by SdkTestBase. One test runs a six-ad waterfall on
 * placement 60, then follows the ads through the cache to their expiry and destruction. Another
 * checks that a higher network that may still fill keeps the one below it from being asked. A
 * third maps failed placements and a missing network to AdException codes. Request counts from
 * received are read before each load and compared after, so requests from other tests don't affect
 * the assertions.
 */
package ad.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.taltevel.ads.AdException;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;

/**
 * The waterfall over every network kind, its errors, and the cache.
 */
public class AdLoadingTest extends SdkTestBase {
    @Test
    public void waterfallLoadsEachNetworkKindThenServesFromCacheUntilExpiry() throws Exception {
        AdPolicyManager manager = AdPolicyManager.getInstance(app);
        int fbFills = received("/fill/facebook/fb-53");
        int noFills = received("/fill/admob/am-none");
        // loadAds runs on the worker pool, leaving the test thread free to idle the main looper
        // until the future completes.
        Future<List<AdInstance>> loading = TaskExecutors.getWorkerPool().submit(
                () -> new WaterfallLoader(app, manager.getVersion(), manager.getPlacement(60)).loadAds(6, -1, -1));
        idleUntil(loading::isDone);
        List<AdInstance> ads = loading.get();
        int[] sources = new int[ads.size()];
        String[] packages = new String[ads.size()];
        for (int i = 0; i < ads.size(); i++) {
            sources[i] = ads.get(i).source;
            packages[i] = ads.get(i).packageName;
        }
        // Sources and packages are listed in waterfall order; the last two ads carry no package
        // name.
        assertEquals("[3, 4, 7, 10, 11, 12]", Arrays.toString(sources));
        assertEquals("[com.example.fbgame, com.example.amgame, com.example.offer, com.example.express, null, null]",
                Arrays.toString(packages));
        assertEquals("Fb ad", ads.get(0).adTitle);
        // The unit without fill was asked and its failure recorded.
        assertEquals(noFills + 1, received("/fill/admob/am-none"));
        assertEquals(1, count("amRecords", "eventType", "61"));
        assertEquals(7, count(EventNames.adLoadEvent, "result", "true"));
        assertEquals(1, count(EventNames.adLoadEvent, "result", "false"));

        // A second request takes the Facebook ad from the cache.
        assertSame(ads.get(0), loadOne(60));
        // fbFills + 1 means the cache hit sent no fill request beyond the one from the first load.
        assertEquals(fbFills + 1, received("/fill/facebook/fb-53"));

        // Past their 30 minutes the ads leave the cache and are destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        assertTrue(new AdLoader.Builder(app, 60).loader.loadCachedAds().isEmpty());
        // This extra idle runs any main-looper work the expiry left behind, before destroyed is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ads.get(0).destroyed.get());
        assertEquals(1, count("fbRecords", "eventType", "54"));
        assertEquals(1, count("afRecords", "eventType", "74"));
    }

    @Test
    public void aNetworkThatMayStillFillHoldsBackTheOnesBelowIt() throws Exception {
        int below = received("/fill/admob/am-inter");
        // Loads as on a device that has been up a while.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // Source 3 is the value the Facebook ad carried in the first test.
        assertEquals(3, loadOne(59).source);
        int[] idled = {0};
        // The hundred idles act as a bound. After them, the lower unit's request count must be
        // unchanged.
        idleUntil(() -> ++idled[0] > 100);
        assertEquals(below, received("/fill/admob/am-inter"));
    }

    @Test
    public void errorsOfTheLoad() throws Exception {
        // Placements 99 and 57 fail with the policy code, and 58 fails with the general one.
        assertEquals(20000, ((AdException) load(99)).errorCode);
        assertEquals(20000, ((AdException) load(57)).errorCode);
        assertEquals(30000, ((AdException) load(58)).errorCode);
        // Removing the active network lasts for the rest of the test, so this step comes after the
        // other loads.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(10000, ((AdException) load(53)).errorCode);
        // canShow is false for placement 99, whose load failed with the policy code.
        assertFalse(new AdLoader.Builder(app, 99).loader.canShow());
    }
}
