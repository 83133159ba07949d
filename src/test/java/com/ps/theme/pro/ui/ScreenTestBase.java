package com.ps.theme.pro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import ad.policy.AdCache;
import ad.policy.AdManager;
import ad.policy.AdPolicyManager;
import ad.policy.AdShowRules;
import ad.policy.MemoryCache;
import ad.policy.VolleyQueues;
import standin.StandInServer;

/**
 * The screens as the app runs them: each subclass serves its inventory from the stand-in server
 * before the real App starts the ad SDK, and each test begins once the SDK has fetched its policy.
 * Conscrypt is off: with it installed the JDK's TLS, which the stand-in server uses, fails to start.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class ScreenTestBase {
    static StandInServer server;
    /** Policy fetches the server had when the previous test ended. */
    static int fetched;
    Application app;

    /**
     * Call once per class, before any App starts, so that the SDK begins without state from the
     * previous class and fetches from this server.
     */
    static void serve(String inventory) throws Exception {
        dropSdkState();
        // The previous class's count belonged to the old server, so the first test waits for any
        // policy fetch from the new one.
        fetched = 0;
        server = StandInServer.start(new File("src/test/resources/ui/" + inventory));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Each test waits for a policy fetch newer than any earlier test saw, so it never runs against
     * the previous test's policy.
     */
    @Before
    public void awaitPolicy() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Frames come only as the clock moves on, so that an idle does not run an animation to its end.
        ShadowChoreographer.setPaused(true);
        // Both inventories hold policy version 3.
        idleUntil(() -> received("/policy") > fetched && AdPolicyManager.getInstance(app).getVersion() == 3);
    }

    @After
    public void tearDown() {
        // Read before the state is dropped; awaitPolicy of the next test then needs at least one
        // more fetch than this.
        fetched = received("/policy");
        dropSdkState();
    }

    /**
     * The SDK keeps its policy, show rules, loaded ads and API list per process: the next App
     * start begins without them.
     */
    static void dropSdkState() {
        // Nulling the static instances lets the next App start build them again.
        ReflectionHelpers.setStaticField(AdPolicyManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AdShowRules.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getField(AdCache.getInstance(), "cache").clear();
        // The queue is null when no request has been made yet in this process.
        RequestQueue queue = ReflectionHelpers.getStaticField(VolleyQueues.class, "queue");
        if (queue != null) {
            queue.getCache().clear();
        }
        AdManager.getInstance().exitAd = null;
        MemoryCache.Holder.INSTANCE.remove("EXTRA_INSET_AD");
        MemoryCache.Holder.INSTANCE.remove(AdManager.EXIT_AD_KEY);
    }

    /** Installs the companion app, with support_ps_theme=1 in its meta-data when it supports themes. */
    void installCompanion(boolean supportsThemes) {
        PackageInfo info = new PackageInfo();
        // The same package name that assertApplyScreen and the download page expect.
        info.packageName = "com.lbe.parallel.intl";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Without theme support, metaData stays null rather than an empty Bundle.
        if (supportsThemes) {
            info.applicationInfo.metaData = new Bundle();
            info.applicationInfo.metaData.putInt("support_ps_theme", 1);
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The companion's apply screen, with the extras PackageUtils sets. */
    static void assertApplyScreen(Intent intent) {
        assertEquals("com.lbe.parallel.intl/com.lbe.parallel.ui.theme.ps.PsThemeApplyActivity",
                intent.getComponent().flattenToString());
        // Exact equality: any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
        assertEquals("SOURCE_PRO", intent.getStringExtra("SOURCE"));
        assertEquals("com.ps.theme.pro", intent.getStringExtra("PACKAGE_NAME"));
        assertEquals("1.0.3291", intent.getStringExtra("NEW_VERSION_CODE"));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs the main looper in step with the clock until the condition holds. The first policy
     * fetch of a class may wait 10 s for an API-list request that an earlier test class left.
     */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, not the looper's clock. The sleep gives background
        // threads real time to answer before the looper moves 5 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            idleFor(5);
        }
    }

    /** Lets the clock run on in steps, so that each frame is drawn in its turn. */
    static void idleFor(long millis) {
        // Steps of at most 5 ms; idleFor(12) runs 5, 5 and 2 ms.
        for (long t = 0; t < millis; t += 5) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(5, millis - t)));
        }
    }

    /**
     * Counts only exact path matches, over every request this class's server has had.
     */
    static int received(String path) {
        int n = 0;
        for (StandInServer.Received r : server.received()) {
            n += r.path.equals(path) ? 1 : 0;
        }
        return n;
    }
}
