package ad.policy;

/**
 * Holds the exit ad that the home screen preloads and the loader that produced it, until
 * AppExitAdActivity shows and releases them.
 */
public final class AdManager {
    /**
     * The MemoryCache key under which AppExitAdActivity receives its ad.
     */
    public static final String EXIT_AD_KEY = "EXIT_AD_KEY";
    /**
     * Created at class load, so getInstance needs no lock.
     */
    private static final AdManager instance = new AdManager();

    public AdInstance exitAd;
    public AdLoader exitLoader;

    private AdManager() {
    }

    public static AdManager getInstance() {
        return instance;
    }
}
