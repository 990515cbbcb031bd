/*
 * Stand-in for the Facebook SDK's FacebookError: an error answer from Facebook.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /**
     * The SDK also has a constructor taking an error type and code.
     */
    public FacebookError(String pMessage) {
        super(pMessage);
    }
}
