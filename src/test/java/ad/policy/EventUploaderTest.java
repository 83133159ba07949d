/*
 * Saves three events through EventUploader on its log thread, then flushes twice: first with
 * responseSource forcing a 500 answer, then against the server. The InfoProvider supplies the
 * report URL from the resolved API list and the device and client JSON, and it switches the
 * uploader to PUT when asked for the URL. After the failed flush all three rows remain; after the
 * successful one none do. The last request the server received is then inflated and checked for
 * grouping by category, the timestamp and expire values, the dropped bookkeeping fields and the
 * embedded info objects.
 */
package ad.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Pair;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/**
 * Stored events reach the report endpoint that the API list names, grouped by category, and
 * leave the database only when the upload succeeds.
 */
@RunWith(RobolectricTestRunner.class)
public class EventUploaderTest {

    @Test
    public void eventsAreUploadedByCategoryAndKeptUntilSuccess() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        RequestQueueHolder.context = context;
        VolleyQueues.getQueue().getCache().clear();
        StandInServer server = StandInServer.start(new File("src/test/resources/net/apis.json"));
        try {
            final EventUploader uploader = EventUploader.getInstance().init(context);
            // These keys name which event fields feed the uploaded timestamp and expire values,
            // checked in the body below.
            uploader.saveTimestampKey("timeStamp");
            uploader.saveExpireKey("effective");
            uploader.infoProvider = new EventUploader.InfoProvider() {
                @Override
                public String getReportUrl() {
                    // The method is changed inside getReportUrl, so the PUT asserted below also
                    // shows that the URL is asked for before the request is sent.
                    uploader.requestMethod = "PUT";
                    return ApiUrlResolver.getApiUrl(context, "affReport");
                }

                @Override
                public String getDeviceInfo() {
                    return "{\"model\":\"m1\"}";
                }

                @Override
                public String getClientInfo() {
                    return "{\"pkgName\":\"p1\"}";
                }
            };
            // The saves run on logThread, and onLogThread blocks until all three are stored.
            onLogThread(uploader, () -> {
                try {
                    uploader.saveEvent(new JSONObject("{\"category\":\"adRecords\",\"eventType\":\"1\","
                            + "\"timeStamp\":\"123\",\"effective\":\"no\"}"));
                    // steps is saved as a JSON string, and the uploaded body carries it as a
                    // parsed array.
                    uploader.saveEvent(new JSONObject("{\"category\":\"fbRecords\",\"eventType\":\"53\","
                            + "\"steps\":\"[{\\\"httpCode\\\":302}]\"}"));
                    uploader.saveEvent(new JSONObject("{\"category\":\"adRecords\",\"eventType\":\"2\"}"));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });

            // A 500 from responseSource makes the upload fail, so all three rows must still be
            // stored.
            uploader.responseSource = () -> new Pair<>(500, "");
            flush(uploader);
            assertEquals(3, uploader.store.countEvents(true));

            // With responseSource cleared, the request goes to the server.
            uploader.responseSource = null;
            flush(uploader);
            assertEquals(0, uploader.store.countEvents(true));

            StandInServer.Received report = server.received().get(server.received().size() - 1);
            assertEquals("PUT /report", report.method + " " + report.path);
            JSONObject body = new JSONObject(report.inflated());
            JSONArray ads = body.getJSONArray("adRecords");
            // Both adRecords events land in one array in the order they were saved, and the
            // fbRecords event goes in its own array.
            assertEquals(2, ads.length());
            assertEquals("1", ads.getJSONObject(0).getString("eventType"));
            assertEquals(123L, ads.getJSONObject(0).getLong("timeStamp"));
            assertFalse(ads.getJSONObject(0).getBoolean("expire"));
            // event_id and category are dropped from each uploaded event.
            assertFalse(ads.getJSONObject(0).has("event_id") || ads.getJSONObject(0).has("category"));
            assertEquals(302, body.getJSONArray("fbRecords").getJSONObject(0)
                    .getJSONArray("steps").getJSONObject(0).getInt("httpCode"));
            assertEquals("m1", body.getJSONObject("deviceInfo").getString("model"));
            assertEquals("p1", body.getJSONObject("clientInfo").getString("pkgName"));
        } finally {
            server.stop();
        }
    }

    /**
     * Runs work on logThread and waits, idling the main looper where Volley delivers.
     */
    private static void onLogThread(EventUploader uploader, final Runnable work) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        uploader.logThread.post(() -> {
            work.run();
            done.countDown();
        });
        // Waiting in 10 ms slices lets the main looper run between checks, so work that waits on a
        // Volley answer can finish.
        while (!done.await(10, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void flush(final EventUploader uploader) throws InterruptedException {
        onLogThread(uploader, () -> uploader.flush(true));
        // flush may return while its upload is still running; polling flushing waits until it
        // ends.
        while (uploader.flushing.get()) {
            Thread.sleep(10);
        }
    }
}
