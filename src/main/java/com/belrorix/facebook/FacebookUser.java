package com.belrorix.facebook;

/**
 * The signed-in Facebook user: id and name.
 */
public class FacebookUser {

    protected String mFacebookID;
    protected String mName;

    public FacebookUser(String pFacebookID, String pName) {
        mFacebookID = pFacebookID;
        mName = pName;
    }

    public String getFacebookID() {
        return mFacebookID;
    }

    public String getName() {
        return mName;
    }
}
