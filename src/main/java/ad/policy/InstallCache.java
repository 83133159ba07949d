/*
 * Keeps, for each advertised package, a JSON record of an ad click in the "ad_install_cache"
 * preferences, keyed by package name, and reads it back. saveInstallRecord merges into any record
 * already stored, so fields not written on a given call keep their earlier values. The keys come
 * from AdEventKeys, matching the names AdRecordParser reads.
 */
package ad.policy;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class InstallCache {

    //点击广告时，需要保存当时点击的广告信息和点击参数
    public static void saveInstallRecord(AdInstance adInstance, String referrer, String clickUrl, long clickTime) {
        // Without a package name there is no key to store under, so nothing is saved.
        if (adInstance == null || TextUtils.isEmpty(adInstance.packageName)) {
            return;
        }
        JSONObject jsonObject = loadInstallRecord(adInstance.packageName);
        // loadInstallRecord gives null for a missing entry, because the empty default fails to
        // parse, and a new record is started.
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            jsonObject.put(AdEventKeys.policyId, AdPolicyManager.getInstance(SdkInitializer.getContext()).getVersion());
            jsonObject.put(AdEventKeys.pageId, adInstance.adPosition);
            jsonObject.put(AdEventKeys.adSource, adInstance.source);
            jsonObject.put(AdEventKeys.pkgName, adInstance.packageName);
            if (adInstance.adType != null) {
                jsonObject.put(AdEventKeys.adType, adInstance.adType.ordinal);
            }

            if (!TextUtils.isEmpty(adInstance.placementId)) {
                jsonObject.put(AdEventKeys.placementId, adInstance.placementId);
            }
            // For source 7 the nativeAd must be an AdOffer, since it is cast in order to copy the
            // offer's appId fields.
            if (adInstance.source == 7) {
                AdOffer adOffer = (AdOffer) adInstance.nativeAd;
                jsonObject.put(AdEventKeys.appId, adOffer.offer.appId);
                jsonObject.put(AdEventKeys.appIdPs, adOffer.offer.appIdPs);
            }

            if (!TextUtils.isEmpty(referrer)) {
                // Only the referrer query parameter of the URI is kept. If that parameter is
                // absent the value is null, and put with null removes any earlier value.
                Uri uri = Uri.parse(referrer);
                jsonObject.put(AdEventKeys.referrer, uri.getQueryParameter("referrer"));
            }
            if (!TextUtils.isEmpty(clickUrl)) {
                jsonObject.put(AdEventKeys.clickUrl, clickUrl);
            }
            // A clickTime of 0 means there is no time to record, and any earlier value is kept.
            if (clickTime != 0) {
                jsonObject.put("click_time", clickTime);
            }
            SharedPreferences preferences = PreferencesCache.getInstance().
                    getPreferences(SdkInitializer.getContext(), "ad_install_cache");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(adInstance.packageName, jsonObject.toString());
            // commit writes the record before the method returns.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing or unparsable entry gives null. The parse error is printed, not thrown.
     */
    public static JSONObject loadInstallRecord(String pkgName) {
        SharedPreferences preferences = PreferencesCache.getInstance()
                .getPreferences(SdkInitializer.getContext(), "ad_install_cache");
        String stringJson = preferences.getString(pkgName, "");
        JSONObject object = null;
        try {
            object = new JSONObject(stringJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
