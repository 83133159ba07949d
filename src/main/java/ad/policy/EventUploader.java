/*
 * Saves events to an EventDatabase and uploads them in batches over HTTP. Two worker threads share
 * the work: logThread saves events, builds each batch and deletes rows after an upload, while
 * httpThread builds the JSON body and sends it. init must run before saveEvent or the save*Key
 * calls, because those use the store it opens. flushScheduled stops repeat scheduling while a
 * delayed flush is waiting, and flushing keeps a single batch in flight. Rows are deleted only
 * after a 200 status, so a batch that fails stays stored for the next flush.
 */
package ad.policy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventUploader {
    /**
     * Created eagerly. The constructor starts both worker threads.
     */
    protected static EventUploader instance = new EventUploader();
    /**
     * When set, flush takes the status from here instead of calling upload.
     */
    ResponseSource responseSource;
    /**
     * These are set by the info provider. upload falls back to POST and a Content-Type of "UTF-8"
     * when they are empty.
     */
    String requestMethod;
    String contentType;
    String acceptType;

    /**
     * While this is true, flush returns at once.
     */
    private boolean paused = false;
    String deviceInfo = null;
    String clientInfo = null;
    String psDevInfo = null;
    /**
     * saveEvent flushes at once when the largest category count reaches a multiple of this, and a
     * flush runs again after deleting while more than this many rows remain.
     */
    int batchSize = 30;
    private long delayMillis = 30000; // 30 seconds
    private AtomicBoolean flushScheduled = new AtomicBoolean(false);
    AtomicBoolean flushing = new AtomicBoolean(false);
    /**
     * flush asks this for the report URL, device info and client info, but only while the cached
     * copy of each is empty.
     */
    InfoProvider infoProvider = null;
    protected Context context;
    WorkerThread logThread = new WorkerThread("adLogThread");
    WorkerThread httpThread = new WorkerThread("adHttpThread");
    protected EventDatabase store;
    /**
     * init resets this to null, so the next flush looks up the URL again.
     */
    String reportUrl = null;
    private double cipherKey = 0;
    /**
     * The highest saved event id. It stays -1 until bindContext reads the stored value on
     * logThread.
     */
    long lastEventId = -1;

    public EventUploader() {
        logThread.start();
        httpThread.start();
    }

    public static EventUploader getInstance() {
        return instance;
    }

    public final synchronized EventUploader init(Context ctx) {
        return bindContext(ctx);
    }

    /**
     * A null context leaves the uploader not ready (isReady stays false). Otherwise the stored
     * last id is loaded on logThread, and a delayed, non-forced flush is scheduled.
     */
    private synchronized EventUploader bindContext(Context ctx) {
        if (ctx != null) {
            reportUrl = null;
            context = ctx.getApplicationContext();
            store = EventDatabase.getInstance(context);
            post(new Runnable() {
                    @Override
                    public void run() {
                        lastEventId = readLong(AdEventKeys.LAST_EVENT_ID_KEY);
                        scheduleFlush(delayMillis, false);
                    }
            });
        }

        return this;
    }

    /**
     * Must run on logThread; callers go through post. It reshapes the event, saves it, records the
     * new id, and then flushes at once or schedules a flush.
     */
    protected final long saveEvent(JSONObject event) {
        JSONObject safe = new JSONObject();
        try {
            long timeStamp;
            try {
                // The field to remove is named by the value saved under TIMESTAMP_KEY. A string
                // value "123" gives 123, while a missing field, a non-numeric string or a
                // non-string value falls back to the current time.
                timeStamp = Long.parseLong((String)event.remove(store.getString(AdEventKeys.TIMESTAMP_KEY)));
            } catch (Exception e) {
                timeStamp = System.currentTimeMillis();
            }

            boolean expire = true;
            try {
                // An empty or missing field, or "true", gives true, and any other text, such as
                // "no", gives false. A non-string value throws at the cast and leaves the default,
                // true.
                String expireValue = (String)event.remove(store.getString(AdEventKeys.EXPIRE_KEY));
                if (TextUtils.isEmpty(expireValue) || Boolean.parseBoolean(expireValue)) {
                    expire = true;
                } else {
                    expire = false;
                }
            } catch (Exception e) {
                // nothing
            }
            String steps;
            try {
                steps = (String)event.remove("steps");
            } catch (Exception e) {
                steps = null;
            }

            // steps and clickPos arrive as JSON text and are stored nested. Text that fails to
            // parse is stored as it came, so the rest of the event is kept.
            if (!TextUtils.isEmpty(steps)) {
                try {
                    event.put("steps", new JSONArray(steps));
                } catch (JSONException e) {
                    event.put("steps", steps);
                }
            }
            String clickPos;
            try {
                clickPos = (String)event.remove("clickPos");
            } catch (Exception e) {
                clickPos = null;
            }
            if (!TextUtils.isEmpty(clickPos)) {
                try {
                    event.put("clickPos", new JSONObject(clickPos));
                } catch (JSONException e) {
                    event.put("clickPos", clickPos);
                }
            }

            // The normalized values are always written back under the fixed names timeStamp and
            // expire, whatever field names the store holds.
            event.put("timeStamp", timeStamp);
            event.put("expire", expire);

            // If a put above throws, safe is still the empty object created at the start, so an
            // empty record is saved.
            safe = event;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Taking the larger of the stored id and the new row id means lastEventId never goes down.
        // It is also written to the store, so a restart picks it up again.
        lastEventId = Math.max(readLong(AdEventKeys.LAST_EVENT_ID_KEY), store.saveEvent(safe.toString()));

        store.putLong(AdEventKeys.LAST_EVENT_ID_KEY, lastEventId);

        long count = store.getMaxCategoryCount();

        // With batchSize 30, a count of 30 or 60 forces a flush right away, while 31 only
        // schedules a delayed flush (or does nothing if one is already waiting). A count of 0
        // passes the modulo test but fails the second check.
        if (count % batchSize == 0 && count >= batchSize) {
            flushScheduled.set(false);
            flush(true);
        } else {
            scheduleFlush(delayMillis, true);
        }

        return lastEventId;
    }

    /**
     * A key that was never stored reads as -1.
     */
    private long readLong(String key) {
        Long value = store.getLong(key);
        return value == null ? -1 : value;
    }

    final synchronized boolean isReady() {
        return context != null;
    }

    /**
     * Only the first caller while no flush is waiting gets to post. A later call's delay and force
     * are ignored until the waiting runnable clears the flag.
     */
    public final void scheduleFlush(long delayMillis, final boolean force) {
        if (!flushScheduled.getAndSet(true)) {
            logThread.ensureHandler();
            logThread.handler.postDelayed(new Runnable() {
                                  @Override
                                  public void run() {
                                      flushScheduled.set(false);
                                      flush(force);
                                  }
                              }, delayMillis);
        }
    }

    /**
     * The getAndSet makes a second caller return at once while a batch is still being built or
     * uploaded. Every path after this point clears flushing again.
     */
    protected final void flush(final boolean force) {
        if (paused) {
            return;
        }

        if (flushing.getAndSet(true)) {
            return;
        }

        // These values are fetched lazily and cached. AdEventTracker's getReportUrl also sets the
        // request method and headers at this moment.
        if (infoProvider != null) {
            if (TextUtils.isEmpty(reportUrl)) {
                setReportUrl(infoProvider.getReportUrl());
            }

            if (TextUtils.isEmpty(deviceInfo)) {
                setDeviceInfo(infoProvider.getDeviceInfo());
            }

            if (TextUtils.isEmpty(clientInfo)) {
                setClientInfo(infoProvider.getClientInfo());
            }

            if (TextUtils.isEmpty(psDevInfo)) {
                clearPsDevInfo();
            }
        }

        final Pair<Long, Map<String, JSONArray>> result;
        try {
            List<JSONObject> events = store.getEvents(lastEventId, force);
            Map<String, JSONArray> categories = new HashMap<String, JSONArray>();
            long maxId = -1;
            if (events.size() > 0) {
                for (JSONObject event : events) {
                    // collect logs by category
                    maxId = Math.max(maxId, (Long)event.remove("event_id"));
                    String category = (String)event.remove("category");
                    if (!TextUtils.isEmpty(category)) {
                        JSONArray logs = categories.get(category);
                        if (logs == null) {
                            logs = new JSONArray();
                        }
                        logs.put(event);
                        categories.put(category, logs);
                    }
                }
            }

            // maxId stays -1 when no events came back.
            result = new Pair<Long, Map<String, JSONArray>>(maxId, categories);
        } catch (JSONException e) {
            flushing.set(false);
            return;
        }

        // This batch's highest id.
        final long batchMaxId = result.first;

        // Runs on httpThread. A batch with no id or no categories just clears flushing, and
        // nothing is deleted.
        httpThread.post(new Runnable() {
            @Override
            public void run() {
                boolean deleteBatch = false;
                if (result == null || result.first < 0
                        || result.second == null || result.second.size() <= 0) {
                    flushing.set(false);
                    return;
                }

                if (responseSource != null) {
                    Pair<Integer, String> resp = responseSource.getResponse();
                    if (resp != null && resp.first == HttpURLConnection.HTTP_OK) {
                        deleteBatch = true;
                    }
                } else {
                    try {
                        Map<String, JSONArray> events = result.second;

                        // The body has one key per category holding its array, plus the three info
                        // objects, for example
                        // {"unKnown":[{...}],"deviceInfo":{...},"clientInfo":{...},"psDevInfo":{}}.
                        JSONObject data = new JSONObject();
                        for (String key : events.keySet()) {
                            Object logs = events.get(key);
                            if (logs == null) {
                                logs = new JSONObject();
                            }

                            data.put(key, logs);
                        }

                        // A null info string becomes an empty object. Text that is not valid JSON
                        // throws, is caught below, and the batch is kept.
                        data.put("deviceInfo", deviceInfo == null ? new JSONObject() : new JSONObject(deviceInfo));
                        data.put("clientInfo", clientInfo == null ? new JSONObject() : new JSONObject(clientInfo));
                        data.put("psDevInfo", psDevInfo == null ? new JSONObject() : new JSONObject(psDevInfo));

                        byte[] entity = data.toString().getBytes("UTF-8");

                        int responseCode = upload(reportUrl, entity);

                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            deleteBatch = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Deleting is handed back to logThread so it runs in order with saveEvent.
                // flushing is cleared only after the delete, so no new flush can read the rows
                // just sent.
                if (deleteBatch) {
                    logThread.post(new Runnable() {
                        @Override
                        public void run() {
                            if (batchMaxId >= 0) {
                                store.deleteEvents(batchMaxId, force);
                            }
                            flushing.set(false);

                            if (store.countEvents(force) > batchSize) {
                                logThread.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        flush(force);
                                    }
                                });
                            }
                        }
                    });
                } else {
                    // On a failed upload the rows stay in the store, and a later save or scheduled
                    // flush retries them.
                    flushing.set(false);
                }
            }
        });
    }

    /**
     * Work that is already on logThread runs inline, which keeps it in order; any other thread
     * queues it.
     */
    final void post(Runnable runnable) {
        if (Thread.currentThread() == logThread) {
            runnable.run();
        } else {
            logThread.post(runnable);
        }
    }

    /**
     * Stores the field name that saveEvent will remove and read as the event time. The store comes
     * from init, so init must run first.
     */
    final void saveTimestampKey(String key) {
        store.putString(AdEventKeys.TIMESTAMP_KEY, key);
    }

    final void saveExpireKey(String key) {
        store.putString(AdEventKeys.EXPIRE_KEY, key);
    }

    /**
     * Returns 200 on success and -1 for anything else, including other HTTP statuses and
     * exceptions. An empty URL or an empty body returns -1 without opening a connection.
     */
    public final int upload(String reportUrl, byte[] entity) {
        int responseCode = -1;
        if (TextUtils.isEmpty(reportUrl) || entity == null || entity.length <= 0) {
            return responseCode;
        }

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(reportUrl.trim());
            urlConnection = (HttpURLConnection) url.openConnection();

            if (TextUtils.equals("https", url.getProtocol())) {
                ((HttpsURLConnection)urlConnection).setSSLSocketFactory(TrustedSslFactory.getInstance().createSocketFactory());
            }

            urlConnection.setDoInput(true); //打开读
            urlConnection.setDoOutput(true); //打开写
            urlConnection.setUseCaches(false); //不使用缓存

            urlConnection.setRequestMethod(TextUtils.isEmpty(requestMethod) ? "POST" : requestMethod);

            urlConnection.setRequestProperty("Content-Type", TextUtils.isEmpty(contentType) ? "UTF-8" : contentType);
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            if (!TextUtils.isEmpty(acceptType)) { //设置格式
                urlConnection.setRequestProperty("Accept", acceptType);
            }
            // Adds the client's current time in milliseconds as a request header.
            urlConnection.addRequestProperty("LBE-ClienTime", "" + System.currentTimeMillis()); //设置当前系统时间

            urlConnection.setConnectTimeout(10000); //10 seconds
            urlConnection.setReadTimeout(30000); //30 seconds

            OutputStream outputStream;
            byte[] payload;
            // The body is always deflated. A positive cipherKey also encodes and encrypts it.
            if (cipherKey > 0) {
                outputStream = urlConnection.getOutputStream();
                AesCipher cipher = new AesCipher();
                cipher.setRoundKeys(AesCipher.parseHexKey(Long.toHexString(Double.doubleToLongBits(cipherKey))));
                payload = cipher.encryptBlock(AesCipher.stringToBytes(Base64Codec.encode(GzipCodec.deflate(entity))));
            } else {
                outputStream = urlConnection.getOutputStream();
                if (entity != null && entity.length != 0) {
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    DeflaterOutputStream deflaterStream = new DeflaterOutputStream(byteStream);
                    deflaterStream.write(entity);
                    // Closing byteStream has no effect. Closing deflaterStream finishes the
                    // compressed data, so toByteArray has to come after that close.
                    byteStream.close();
                    deflaterStream.close();
                    payload = byteStream.toByteArray();
                } else {
                    payload = null;
                }
            }
            outputStream.write(payload);

            urlConnection.getOutputStream().flush();
            urlConnection.getOutputStream().close();

            urlConnection.connect();

            // Reading the response code sends the request and waits for the reply.
            responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                return responseCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the streams and the socket, whether the upload succeeded or not.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return -1;
    }

    /**
     * Implemented by AdEventTracker, and called from flush only for values that are still empty.
     */
    public interface InfoProvider {
        String getReportUrl();
        String getDeviceInfo();
        String getClientInfo();
    }

    public interface ResponseSource {
        Pair<Integer, String> getResponse(); // first-status code; second-content
    }

    /**
     * Empty values are ignored, so a failed lookup leaves reportUrl empty and the next flush asks
     * again.
     */
    private synchronized void setReportUrl(String reportUrl) {
        if (!TextUtils.isEmpty(reportUrl) && !TextUtils.equals(reportUrl, this.reportUrl)) {
            this.reportUrl = reportUrl;
        }
    }

    /**
     * Empty values are ignored, so an empty result from the provider leaves the cache unset and it
     * is asked again on the next flush.
     */
    private synchronized void setDeviceInfo(String devInfo) {
        if (!TextUtils.isEmpty(devInfo)) {
            deviceInfo = devInfo;
        }
    }

    private synchronized void setClientInfo(String cliInfo) {
        if (!TextUtils.isEmpty(cliInfo)) {
            clientInfo = cliInfo;
        }
    }

    private synchronized void clearPsDevInfo() {
        if (!TextUtils.isEmpty(null)) {
            psDevInfo = null;
        }
    }
}
