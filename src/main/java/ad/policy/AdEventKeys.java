/*
 * Holds the string keys used in the ad event maps and JSON records that AdReports, InstallCache
 * and AdRecordParser build or read. It also holds three prefixed keys under which EventUploader
 * keeps its own settings in its EventDatabase.
 */
package ad.policy;

public final class AdEventKeys {

    private static String prefix = "lbe_events";

    public static final String pkgName = "pkgName";
    public static final String adSource = "adSource";
    public static final String pageId = "pageId";
    public static final String policyId = "policyId";
    public static final String adMobUnitId = "adMobUnitId";
    public static final String fbPlacementId = "fbPlacementId";
    /**
     * The value is all lower case; InstallCache writes and AdRecordParser reads this same key,
     * while AdReports.reportAdLoad puts its own literal "placementId" instead.
     */
    public static final String placementId = "placementid";
    public static final String adTitle = "adTitle";
    public static final String loadTime = "loadTime";
    public static final String result = "result";
    public static final String errorCode = "errorCode";
    public static final String errorMessage = "errorMessage";
    public static final String adType = "adType";
    public static final String channel = "channel";
    public static final String loadFromCache = "loadFromCache";
    public static final String priority = "priority";
    public static final String mobVistaUnitId = "mobVistaUnitId";
    public static final String kikaoid = "kikaoid";
    public static final String appId = "appId";
    public static final String appIdPs = "appIdPs";
    public static final String referrer = "referrer";
    public static final String clickUrl = "clickUrl";


    /**
     * These are built once, when the class loads, from prefix with a dot between, so later changes
     * to prefix do not alter them. The first two name store entries whose values are the event
     * field names that saveEvent removes, and the third stores the highest saved event id.
     */
    public static final String TIMESTAMP_KEY = prefix + ".adTimeStamp";
    public static final String EXPIRE_KEY = prefix + ".adExpire";
    public static final String LAST_EVENT_ID_KEY = prefix + ".lastAdEventId";
}
