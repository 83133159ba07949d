/*
 * Digs into the private state of AdMob native ads by reflection to reach the ad's JSON payload,
 * then reads its first click action. Each method follows a fixed chain of four field names. Any
 * missing field, failed cast, or missing JSON key is swallowed, and the method then returns an
 * empty string.
 */
package ad.policy;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;

public final class AdClickIdParser {
    /**
     * The value returned is the "id" query parameter of the first click action's "u2_final_url".
     * If that is empty or absent, the same parameter is read from "url".
     */
    public static String extractAppInstallId(NativeAppInstallAd appInstallAd) {
        try {
            Field adField = ReflectUtils.findFieldOf(appInstallAd, "zzHr");
            Object adHolder = adField.get(appInstallAd);
            Field field = ReflectUtils.findFieldOf(adHolder, "zzrk");
            Object value = field.get(adHolder);
            field = ReflectUtils.findFieldOf(value, "n");
            value = field.get(value);
            field = ReflectUtils.findFieldOf(value, "e");
            value = field.get(value);
            JSONObject jsonAd = (JSONObject) value;
            JSONObject jsonTracking = jsonAd.getJSONObject("tracking_urls_and_actions");
            JSONArray jsonActions = jsonTracking.getJSONArray("click_actions");
            // An empty click_actions array falls through to the empty-string return.
            if (jsonActions.length() > 0) {
                JSONObject action = jsonActions.getJSONObject(0);
                // getString throws when the key is missing, so an action without "u2_final_url"
                // yields "" rather than trying "url".
                String urlStr = action.getString("u2_final_url");
                Uri urlInfo = Uri.parse(urlStr);
                String id = urlInfo.getQueryParameter("id");
                if (TextUtils.isEmpty(id)) {
                    urlStr = action.getString("url");
                    urlInfo = Uri.parse(urlStr);
                    id = urlInfo.getQueryParameter("id");
                }
                // Can be null when neither URL has an "id" parameter, because getQueryParameter
                // returns null for an absent key.
                return id;
            }
        } catch (Exception e) {
            // ignored
        }
        return "";
    }

    /**
     * Returns the first click action's "u2_final_url" when it is non-empty, otherwise its "url".
     */
    public static String extractContentClickUrl(NativeContentAd contentAd) {
        try {
            Field field = ReflectUtils.findFieldOf(contentAd, "zzHu");
            Object value = field.get(contentAd);
            field = ReflectUtils.findFieldOf(value, "zzrk");
            value = field.get(value);
            field = ReflectUtils.findFieldOf(value, "l");
            value = field.get(value);
            field = ReflectUtils.findFieldOf(value, "e");
            value = field.get(value);
            JSONObject jsonAd = (JSONObject) value;
            JSONObject jsonTracking = jsonAd.getJSONObject("tracking_urls_and_actions");
            JSONArray jsonActions = jsonTracking.getJSONArray("click_actions");
            if (jsonActions.length() > 0) {
                JSONObject action = jsonActions.getJSONObject(0);
                // optString returns an empty string for a missing key instead of throwing, so here
                // the fallback to "url" also covers an absent "u2_final_url".
                String urlStr = action.optString("u2_final_url");
                if (!TextUtils.isEmpty(urlStr)) {
                    return urlStr;
                }
                return action.optString("url");
            }
        } catch (Exception e) {
            // ignored
        }
        return "";
    }
}
