/*
 * Runs ApiUrlResolver.getApiUrl against a StandInServer started from a JSON fixture and checks the
 * URL it gives for a name. getApiUrl is called on a separate thread while the main looper keeps
 * being idled, because Volley delivers its answer there. setUp points the request queue at the
 * Robolectric application and clears Volley's cache before each test, and tearDown stops the
 * server that the test started.
 */
package ad.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.StandInServer;

/**
 * ApiUrlResolver against the stand-in server (whose AES is javax.crypto's).
 */
@RunWith(RobolectricTestRunner.class)
public class ApiUrlResolverTest {
    private StandInServer server;

    @Before
    public void setUp() {
        RequestQueueHolder.context = RuntimeEnvironment.getApplication();
        // The list is cached for a day; each test asks its own server.
        VolleyQueues.getQueue().getCache().clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void signedListNamesTheUrl() throws Exception {
        server = StandInServer.start(new File("src/test/resources/net/apis.json"));

        // A name in the list gives its URL, a name absent from it gives null, and the list itself
        // is fetched from /getapis/proto.
        assertEquals("https://api.policy-service.example/report", resolve("affReport"));
        assertNull(resolve("adOffers"));
        assertEquals("/getapis/proto", server.received().get(0).path);
    }

    @Test
    public void badSignatureGivesNone() throws Exception {
        server = StandInServer.start(new File("src/test/resources/net/bad-signature.json"));

        // A list that fails its signature check gives an empty string for a name that the valid
        // list does hold, not null.
        assertEquals("", resolve("affReport"));
    }

    /**
     * getApiUrl on a background thread while this thread idles the main looper, where Volley
     * delivers.
     */
    static String resolve(final String apiName) throws InterruptedException {
        final Context context = RuntimeEnvironment.getApplication();
        final String[] url = new String[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                url[0] = ApiUrlResolver.getApiUrl(context, apiName);
            }
        });
        thread.start();
        // join(10) bounds each wait so the main looper keeps being idled while getApiUrl waits for
        // its answer.
        while (thread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            thread.join(10);
        }
        return url[0];
    }
}
