package com.belrorix.facebook;

import android.app.Activity;

import com.facebook.android.Facebook;

/**
 * Receives the result of a Facebook sign-in started from an activity with the permissions asked.
 */
public abstract class FacebookAuthorizeListener implements Facebook.DialogListener {

    protected Activity mActivity;
    protected String[] mPermissions;

    /**
     * FacebookAPI.authorize opens the sign-in from pActivity and asks for pPermissions. The array
     * is kept as given.
     */
    public FacebookAuthorizeListener(Activity pActivity, String[] pPermissions) {
        mActivity = pActivity;
        mPermissions = pPermissions;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public String[] getPermissions() {
        return mPermissions;
    }
}
