/*
 * Thrown by the SDK's public calls when the caller's input is refused.
 */
package com.misarel.gsp.android.exception;

public class GspException extends Exception {

    public GspException(String message) {
        super(message);
    }
}
