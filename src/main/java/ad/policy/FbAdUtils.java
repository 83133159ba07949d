/*
 * Reads private state of Facebook NativeAd objects by reflection. Each method gets the ad's
 * internal adapter from field "a". hasAdContent probes the adapter's own accessors; the other two
 * read its click Uri from field "d" and return one query parameter. Every failure is caught, and
 * each method then falls back to false, null or "".
 */
package ad.policy;

import android.net.Uri;
import android.text.TextUtils;

import com.facebook.ads.NativeAd;

import java.lang.reflect.Field;

public final class FbAdUtils {
    public static boolean hasAdContent(NativeAd ad) {
        try {
            Field field = ReflectUtils.findFieldOf(ad, "a");
            com.facebook.ads.internal.adapters.l adapter = (com.facebook.ads.internal.adapters.l) field.get(ad);
            // True when w() returns a non-empty string or A() returns a non-empty collection;
            // anything else, including a failed reflection or cast, gives false.
            if (!TextUtils.isEmpty(adapter.w())) {
                FileLogger.logDebug("ad_sdk", "v.w() : " + adapter.w());
                return true;
            }
            if (adapter.A() != null && adapter.A().size() > 0) {
                FileLogger.logDebug("ad_sdk", "v.A().size() : " + adapter.A().size());
                return true;
            }
        } catch (Exception e) {
            // ignored
        }
        return false;
    }

    /**
     * Returns the click Uri's "store_id" parameter. The result is null if the parameter is absent
     * or any step throws.
     */
    public static String getStoreId(NativeAd ad) {
        String identifier = null;
        try {
            Field field = ReflectUtils.findFieldOf(ad, "a");
            Object adapter = field.get(ad);
            field = ReflectUtils.findFieldInClass("com.facebook.ads.internal.adapters.l", "d");
            Uri clickUri = (Uri)field.get(adapter);
            identifier = clickUri.getQueryParameter("store_id");
            FileLogger.logDebug("ad_sdk", "nativeAd package name: " + identifier);
        } catch (Exception ignore) {
            identifier = null;
        }
        return identifier;
    }

    /**
     * Only a click Uri whose host is "open_link" produces a result: its "link" parameter, which
     * can be null if absent. Any other Uri, or a failure, gives "".
     */
    public static String getOpenLinkUrl(NativeAd ad) {
        try {
            Field field = ReflectUtils.findFieldOf(ad, "a");
            Object adapter = field.get(ad);
            field = ReflectUtils.findFieldInClass("com.facebook.ads.internal.adapters.l", "d");
            Uri clickUri = (Uri)field.get(adapter);
            if (TextUtils.equals(clickUri.getHost(), "open_link")) {
                FileLogger.logDebug("ad_sdk", "link url :" + clickUri.getQueryParameter("link"));
                return clickUri.getQueryParameter("link");
            }
            FileLogger.logDebug("ad_sdk", clickUri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
