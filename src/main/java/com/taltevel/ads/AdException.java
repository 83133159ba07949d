package com.taltevel.ads;

/**
 * An ad load that failed. errorCode is 10000 for no network, 20000 for a missing or disabled
 * placement policy and 30000 for any other failure.
 */
public class AdException extends RuntimeException {
    /**
     * Defaults to 30000, so the one-argument and cause constructors report other failures.
     */
    public int errorCode = 30000;

    public AdException(String message) {
        super(message);
    }

    public AdException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public AdException(Throwable cause) {
        super(cause);
    }
}
