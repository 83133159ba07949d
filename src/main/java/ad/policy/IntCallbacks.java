package ad.policy;

/**
 * Callbacks handed an int.
 */
public final class IntCallbacks {

    private IntCallbacks() {
    }

    /**
     * An activity that is handed each permission request code before the request is made, to
     * check it.
     */
    public interface IntCallback {
        void checkRequestCode(int requestCode);
    }
}
