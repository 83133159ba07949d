// Stand-in for the Facebook Audience Network SDK: only the members this app calls.
package com.facebook.ads;

/**
 * Why a load failed: 1000 network error, 1001 no fill.
 */
public class AdError {
    private final int errorCode;
    private final String errorMessage;

    AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
