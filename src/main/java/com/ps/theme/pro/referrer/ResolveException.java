/*
 * Checked exception that carries an integer error code along with its detail message.
 */
package com.ps.theme.pro.referrer;

public class ResolveException extends Exception {

    private int errorCode;

    public ResolveException(int errorCode, String detailMessage) {
        super(detailMessage);
        this.errorCode = errorCode;
    }

}
