package ad.policy;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that feeds categorized events into EventUploader and supplies it the report URL,
 * device info and client info.
 */
public final class AdEventTracker implements EventReporter, EventUploader.InfoProvider {

    private final EventUploader uploader;
    private static AdEventTracker instance = null;

    public static synchronized AdEventTracker getInstance() {
        if (instance == null) {
            instance = new AdEventTracker();
        }
        return instance;
    }

    private AdEventTracker() {
        // init must run first, because it sets up the store that saveTimestampKey and
        // saveExpireKey write to. Those calls store the field names that saveEvent later removes
        // from each event.
        uploader = EventUploader.getInstance();
        uploader.init(SdkInitializer.getContext());
        uploader.saveTimestampKey("timeStamp");
        uploader.saveExpireKey("effective");
        // flush reads the provider on demand, so it is set last.
        uploader.infoProvider = this;
    }
    
    @Override
    public String getReportUrl() {
        // These request settings are set as a side effect. flush calls this only while reportUrl
        // is empty.
        uploader.requestMethod = "PUT";
        uploader.contentType = "application/octet-stream";
        uploader.acceptType = "application/json";
        return ApiUrlResolver.getApiUrl(SdkInitializer.getContext(), "affReport");
    }

    @Override
    public String getDeviceInfo() {
        return DeviceInfoFactory.buildDeviceInfo(SdkInitializer.getContext()).toJson().toString();
    }

    @Override
    public String getClientInfo() {
        return DeviceInfoFactory.buildClientInfo(SdkInitializer.getContext()).toJson().toString();
    }

    /**
     * Plain events are dropped here; only categorized events are stored.
     */
    @Override
    public void recordEvent(String key, Map<String, String> parameters) {

    }

    @Override
    public void recordCategorizedEvent(String category, Map<String, String> parameters) {
        JSONObject jsonObject = new JSONObject(parameters);
        try {
            if (TextUtils.isEmpty(category)) {
                category = "unKnown";
            }
            // The category overwrites any "category" entry passed in the parameters.
            jsonObject.put("category", category);
            // Events that arrive before init has set a context are dropped, not queued.
            if (uploader.isReady()) {
                final JSONObject copied = JsonCopier.copy(jsonObject);
                //在 logger thread 保存事件，保存后判断是否要上传
                uploader.post(new Runnable() {
                    @Override
                    public void run() {
                        uploader.saveEvent(copied);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
