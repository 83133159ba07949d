/*
 * Builds string maps for ad load events and hands each to AdReporter's recordEvent under an event
 * name. The put helpers only fill a caller's map, and the report methods combine them into
 * complete events. Each report method adds the channel and sends under EventNames.adLoadEvent,
 * with result set to "true" or "false". Every value is sent as a string, so numbers and JSON
 * arrays are converted before they are put.
 */
package ad.policy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

//需要上报过来的事情
public final class AdReports {

    /**
     * Every report in this class ends here. params must not be null, because its toString is
     * called before the map is forwarded.
     */
    public static void reportAdEvent(String eventName, Map<String, String> params) {
        new StringBuilder().append(eventName).append(params.toString());
        AdReporter.getInstance().recordEvent(eventName, params);
    }

    /**
     * Each value is turned into a string with toString. An entry whose value is null throws inside
     * the try and is left out, so {a:1, b:null} is sent as {a:"1"}.
     */
    public static void reportAdEventObjects(String eventName, Map<String, Object> map) {
        Map<String, String> requestParams = new HashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            try {
                requestParams.put(entry.getKey(), entry.getValue().toString());
            } catch (Exception ex) {
                //ignore
            }
        }
        reportAdEvent(eventName, requestParams);
    }

    /**
     * Sends one event for a whole list of ads. Each field becomes a JSON array whose index matches
     * the ad's place in the list, so two ads give, for example, priority "[1,2]".
     */
    public static void reportAdLoad(List<AdInstance> adsList, final int policyId, final int pageId,
                                    long loadTime, boolean loadFromCache) {
        final Map<String, String> requestParams = new HashMap<>();
        requestParams.put(AdEventKeys.loadTime, String.valueOf(loadTime));
        requestParams.put(AdEventKeys.pageId, String.valueOf(pageId));
        requestParams.put(AdEventKeys.policyId, String.valueOf(policyId));
        JSONArray adTypes = new JSONArray();
        JSONArray adSources = new JSONArray();
        JSONArray adTitles = new JSONArray();
        JSONArray placementIds = new JSONArray();
        JSONArray priorities = new JSONArray();
        // If a put throws, the rest of that ad's fields are skipped, but the loop goes on with the
        // next ad.
        for (AdInstance ad : adsList) {
            try {
                adTypes.put(ad.adType);
                adSources.put(ad.source);
                adTitles.put(ad.adTitle);
                placementIds.put(ad.placementId);
                priorities.put(ad.priority);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        requestParams.put(AdEventKeys.adType, adTypes.toString());
        requestParams.put(AdEventKeys.adSource, adSources.toString());
        requestParams.put(AdEventKeys.adTitle, adTitles.toString());
        requestParams.put("placementId", placementIds.toString());
        requestParams.put(AdEventKeys.result, "true");
        requestParams.put(AdEventKeys.priority, priorities.toString());
        requestParams.put(AdEventKeys.loadFromCache, String.valueOf(loadFromCache));
        putChannel(requestParams);
        reportAdEvent(EventNames.adLoadEvent, requestParams);
    }

    /**
     * One load event for a single ad that loaded.
     */
    public static void reportAdLoadSuccess(AdInstance adInstance, long loadTime) {
        Map<String, String> requestParams = new HashMap<>();
        requestParams.put(AdEventKeys.loadTime, String.valueOf(loadTime));
        // pageId is taken from the ad's adPosition, and the source picks the placement key.
        putAdInfo(requestParams, adInstance);
        putPlacementId(requestParams, adInstance);
        requestParams.put(AdEventKeys.result, "true");
        putChannel(requestParams);
        reportAdEvent(EventNames.adLoadEvent, requestParams);
    }

    /**
     * One load event for a network request that failed.
     */
    public static void reportAdLoadFailure(int source, int errorCode, String message, int pageId, long loadTime, String placementId) {
        Map<String, String> requestParams = new HashMap<>();
        putLoadFailure(requestParams, errorCode, message, pageId, loadTime, source);
        // This temporary AdInstance carries only source and placementId, which is all that
        // putPlacementId reads.
        AdInstance adInstance = new AdInstance.AdBuilder().setSource(source).setPlacementId(placementId).build();
        putPlacementId(requestParams, adInstance);
        putChannel(requestParams);
        reportAdEvent(EventNames.adLoadEvent, requestParams);
    }

    /**
     * One load event for a placement where nothing loaded; exceptions is a JSON array of the
     * error messages.
     */
    public static void reportAdLoadFailureSet(int policyId, int pageId, String exceptions, long loadTime) {
        Map<String, String> requestParams = new HashMap<>();
        // Unlike the single-failure report, this one has no adSource or errorCode. The list of
        // errors travels in errorMessage.
        requestParams.put(AdEventKeys.policyId, String.valueOf(policyId));
        requestParams.put(AdEventKeys.pageId, String.valueOf(pageId));
        requestParams.put(AdEventKeys.errorMessage, exceptions);
        requestParams.put(AdEventKeys.loadTime, String.valueOf(loadTime));
        requestParams.put(AdEventKeys.result, "false");
        putChannel(requestParams);
        reportAdEvent(EventNames.adLoadEvent, requestParams);
    }

    /**
     * Only fills the caller's map and sends nothing.
     */
    public static void putLoadFailure(final Map<String, String> requestParams, int errCode,
                               String message, int pageId, long loadTime, int source) {
        // Keys already in the caller's map are overwritten. For example, result becomes "false"
        // even if it was set earlier.
        requestParams.put(AdEventKeys.adSource, String.valueOf(source));
        requestParams.put(AdEventKeys.errorCode, String.valueOf(errCode));
        requestParams.put(AdEventKeys.pageId, String.valueOf(pageId));
        requestParams.put(AdEventKeys.loadTime, String.valueOf(loadTime));
        requestParams.put(AdEventKeys.result, "false");
        requestParams.put(AdEventKeys.errorMessage, message);
    }

    /**
     * adType goes through String.valueOf, so a null adType is sent as the text "null". adTitle and
     * packageName are put as they are, which may be null.
     */
    public static void putAdInfo(Map<String, String> requestParams, AdInstance adInstance) {
        requestParams.put(AdEventKeys.pageId, String.valueOf(adInstance.adPosition));
        requestParams.put(AdEventKeys.adTitle, adInstance.adTitle);
        requestParams.put(AdEventKeys.adType, String.valueOf(adInstance.adType));
        requestParams.put(AdEventKeys.adSource, String.valueOf(adInstance.source));
        requestParams.put(AdEventKeys.priority, String.valueOf(adInstance.priority));
        requestParams.put(AdEventKeys.pkgName, adInstance.packageName);
    }

    public static void putChannel(Map<String, String> requestParams) {
        // The channel value is the app key from SdkInitializer.
        requestParams.put(AdEventKeys.channel, SdkInitializer.getAppKey());
    }

    /**
     * Unlike AdRecordParser, this map also gives keys to sources 9 and 8. Any other source, 7 for
     * example, adds no placement key at all.
     */
    public static void putPlacementId(Map<String, String> requestParams, AdInstance adInstance) {
        if (adInstance.source == 3) {
            requestParams.put(AdEventKeys.fbPlacementId, adInstance.placementId);
        } else if (adInstance.source == 4 || adInstance.source == 10
                || adInstance.source == 12 || adInstance.source == 11) {
            requestParams.put(AdEventKeys.adMobUnitId, adInstance.placementId);
        } else if (adInstance.source == 9) {
            requestParams.put(AdEventKeys.kikaoid, adInstance.placementId);
        } else if (adInstance.source == 8) {
            requestParams.put(AdEventKeys.mobVistaUnitId, adInstance.placementId);
        }
    }
}
