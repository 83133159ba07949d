/*
 * Supplies the device facts attached to event uploads, as one shared JSON-building instance.
 * ensureIds fills the device id from ANDROID_ID and the install id from the SDK preferences. If no
 * install id is stored, it makes a random UUID and saves it, so the install id stays the same
 * across runs until app data is cleared. toJson calls ensureIds before building the object, so the
 * ids are present in every JSON.
 */
package ad.policy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.UUID;

/**
 * The device facts that event uploads carry, with its ids: the device id and an install id made
 * once and kept in the SDK's preferences.
 */
final class DeviceInfo {
    private static final DeviceInfo instance = new DeviceInfo();
    String deviceId;
    String installId;

    static DeviceInfo getInstance() {
        return instance;
    }

    /**
     * Synchronized so that two threads arriving together can't each create and store a different
     * install id.
     */
    synchronized void ensureIds() {
        Context context = SdkInitializer.getContext();
        if (deviceId == null) {
            // Read only once. An empty "" result is cached as well and is not asked for again.
            deviceId = DeviceInfoUtil.getDeviceId(context);
        }
        if (installId == null) {
            SharedPreferences preferences = PreferencesCache.getInstance().getPreferences(context, PrefsStore.prefsName);
            installId = preferences.getString("installId", null);
            // First run: no install id is stored yet.
            if (installId == null) {
                installId = UUID.randomUUID().toString();
                preferences.edit().putString("installId", installId).apply();
            }
        }
    }

    JSONObject toJson() {
        ensureIds();
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", deviceId);
            json.put("installId", installId);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("sdkVersion", Build.VERSION.SDK_INT);
            json.put("locale", Locale.getDefault().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
