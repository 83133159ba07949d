package ad.policy;

/**
 * Base of ActivityPermissionCompat, as the support library's ContextCompat is of ActivityCompat.
 */
public class ActivityCompatBase {

    protected ActivityCompatBase() {
    }
}
