package com.belrorix.facebook;

/**
 * The signed-in Facebook user: id and name.
 */
public class FacebookUser {

    protected String mFacebookID;
    protected String mName;
    protected String mSoundBoardId;

    /**
     * With this constructor mSoundBoardId stays null, and getSoundBoardId returns null.
     */
    public FacebookUser(String pFacebookID, String pName) {
        mFacebookID = pFacebookID;
        mName = pName;
    }

    /**
     * The user with the Soundboard id the server gave at sign-in.
     */
    public FacebookUser(String pFacebookID, String pName, String pSoundBoardId) {
        this(pFacebookID, pName);
        mSoundBoardId = pSoundBoardId;
    }

    public String getId() {
        return mFacebookID;
    }

    public String getSoundBoardId() {
        return mSoundBoardId;
    }

    public String getName() {
        return mName;
    }
}
