/*
 * Stand-in for the Facebook SDK's DialogError: a sign-in or share dialog that could not open.
 */
package com.facebook.android;

public class DialogError extends Throwable {

    private static final long serialVersionUID = 1L;

    /**
     * The SDK's constructor also takes an error code and failing URL.
     */
    public DialogError(String pMessage) {
        super(pMessage);
    }
}
