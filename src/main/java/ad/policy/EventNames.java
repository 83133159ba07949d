package ad.policy;

/**
 * Names of the ad events that AdReports reports.
 */
public final class EventNames {
    /**
     * Renaming a constant is harmless; changing its value changes the reported name.
     */
    public static final String adLoadEvent = "adLoad";
    public static final String adShowEvent = "adShow";
    public static final String adClickEvent = "adClick";

    private EventNames() {
    }
}
