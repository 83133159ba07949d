package ad.policy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ps.theme.pro.App;
import com.taltevel.ads.AdException;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandInServer;

/**
 * Starts the stand-in server with the SDK tests' inventory, lets App start the SDK (which fetches
 * the policy) and records what the SDK reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestBase.TestApp.class)
// The server starts before the app does; with Conscrypt installed after that, the JDK's own TLS
// fails to initialise in its handshakes.
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class SdkTestBase {
    /** The app, with the SDK's process-wide state of the previous test dropped first. */
    public static class TestApp extends App {
        @Override
        public void onCreate() {
            // These statics outlive one test's app; clearing them lets each app start from no
            // policy, no show counts, no cached ads and no pending click.
            AdPolicyManager.instance = null;
            AdShowRules.instance = null;
            AdCache.getInstance().cache.clear();
            PendingClickRedirect.clickReceiver = null;
            PendingClickRedirect.pendingUrl = null;
            // Volley keeps the API list a day; each test class asks its own server.
            RequestQueueHolder.context = this;
            VolleyQueues.getQueue().getCache().clear();
            super.onCreate();
        }
    }

    /**
     * Static: one server serves every test of a class and counts all their requests.
     */
    static StandInServer server;
    Application app;
    /** What reached AdReporter: {name or category, params}. */
    final List<Object[]> events = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(new File(SdkTestBase.class.getResource("inventory.json").toURI()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set after the app has started, so only events reported from here on are collected.
        AdReporter.getInstance().listener = new EventReporter() {
            @Override
            public void recordEvent(String name, Map<String, String> params) {
                events.add(new Object[]{name, params});
            }

            @Override
            public void recordCategorizedEvent(String name, Map<String, String> params) {
                events.add(new Object[]{name, params});
            }
        };
        // Every test needs the policy that App's start fetches from the server.
        idleUntil(() -> AdPolicyManager.getInstance(app).getPolicy() != null);
    }

    /** Runs the main looper, letting time pass, until the condition holds. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; !condition.call(); i++) {
            // 3000 rounds of 10 ms looper time and a 5 ms sleep give up after about 15 s.
            assertTrue("timed out", i < 3000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The sleep lets network and worker threads run between idles.
            Thread.sleep(5);
        }
    }

    /** Requests the page's ads through AdLoader: what its listener got, the ads or the error. */
    Object load(int pageId) throws Exception {
        Object[] got = new Object[1];
        new AdLoader.Builder(app, pageId).setListener(new AdLoadListener() {
            @Override
            public void onAdsLoaded(List<AdInstance> ads) {
                got[0] = ads;
            }

            @Override
            public void onAdsFailed(AdException e) {
                got[0] = e;
            }
        }).loader.requestAds();
        idleUntil(() -> got[0] != null);
        return got[0];
    }

    @SuppressWarnings("unchecked")
    AdInstance loadOne(int pageId) throws Exception {
        // A failed load returns an AdException, so the cast throws.
        return ((List<AdInstance>) load(pageId)).get(0);
    }

    /** How many reported events of that name carry key=value (any, for a null key). */
    int count(String name, String key, String value) {
        int n = 0;
        for (Object[] e : events) {
            // With a key given, value must not be null.
            n += e[0].equals(name) && (key == null || value.equals(((Map<?, ?>) e[1]).get(key))) ? 1 : 0;
        }
        return n;
    }

    /** The params of the last reported event of that name. */
    Map<?, ?> last(String name) {
        Map<?, ?> params = null;
        for (Object[] e : events) {
            // Later matches replace earlier ones; null when none matched.
            params = e[0].equals(name) ? (Map<?, ?>) e[1] : params;
        }
        return params;
    }

    static int received(String path) {
        int n = 0;
        for (StandInServer.Received r : server.received()) {
            n += r.path.equals(path) ? 1 : 0;
        }
        return n;
    }
}
