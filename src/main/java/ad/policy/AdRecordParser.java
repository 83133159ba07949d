/*
 * Turns a saved install record, such as the JSON that InstallCache keeps for each package, into an
 * AdRecord with event type "3", stamped with the current time and the live policy version.
 */
package ad.policy;

import com.taltevel.ads.track.business.AdRecord;

import org.json.JSONObject;

public final class AdRecordParser {

    public static AdRecord parseAdRecord(JSONObject jsonObject) {
        // A null input gives an empty AdRecord. A record that lacks pageId or adSource, or any
        // other exception, gives null through the catch below.
        if (jsonObject == null) {
            return new AdRecord();
        }
        AdRecord.AdRecordBuilder builder = new AdRecord.AdRecordBuilder();
        AdPolicyManager adPolicyManager = AdPolicyManager.getInstance(SdkInitializer.getContext());
        // policyId comes from the current AdPolicyManager version, not from the policyId stored in
        // the record.
        String policyId = String.valueOf(adPolicyManager.getVersion());
        String pageId;
        try {
            pageId = String.valueOf(jsonObject.getInt(AdEventKeys.pageId));
            long time = System.currentTimeMillis();
            int source = jsonObject.getInt(AdEventKeys.adSource);
            String adSource = String.valueOf(source);
            String placementId = jsonObject.optString(AdEventKeys.placementId);
            builder.policyId = policyId;
            builder.pageId = pageId;
            builder.adSource = adSource;
            builder.eventType = "3";
            builder.pkgName = jsonObject.optString(AdEventKeys.pkgName);
            builder.timeStamp = time;
            // optInt returns 0 when adType is absent, so the builder then gets "0".
            builder.adType = String.valueOf(jsonObject.optInt(AdEventKeys.adType));

            // The source decides which id field gets the placement: 4, 10, 11 and 12 fill
            // adMobUnitId, and 3 fills fbPlacementId. Source 7 copies the appId, appIdPs, referrer
            // and clickUrl fields instead, and any other source sets none of them.
            if (source == 4 || source == 10 || source == 11
                    || source == 12) {
                builder.adMobUnitId = placementId;
            } else if (source == 3) {
                builder.fbPlacementId = placementId;
            } else if (source == 7) {
                builder.appId = jsonObject.optString(AdEventKeys.appId);
                builder.appIdPs = jsonObject.optString(AdEventKeys.appIdPs);
                builder.referrer = jsonObject.optString(AdEventKeys.referrer);
                builder.clickUrl = jsonObject.optString(AdEventKeys.clickUrl);
            }
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
