/*
 * Keeps the signed-in user in the private preferences file "soundboard" under three keys:
 * Soundboard id, Facebook id and Facebook name. setUserInfo writes all three in one commit.
 */
package com.belrorix.soundboard;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrorix.facebook.FacebookUser;

/**
 * The signed-in user, as kept on the device: the Soundboard id and the Facebook user.
 */
public class SoundBoardPrefs {

    protected static final String PREFS = "soundboard";
    protected static final String SOUNDBOARD_ID = "soundboard_id";
    protected static final String FACEBOOK_ID = "facebook_id";
    protected static final String FACEBOOK_NAME = "facebook_name";

    protected SharedPreferences mPrefs;

    public SoundBoardPrefs(Context pContext) {
        mPrefs = pContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean hasUserInfo() {
        // The name key is not checked; the two ids are enough for a user to count as present.
        return mPrefs.contains(SOUNDBOARD_ID) && mPrefs.contains(FACEBOOK_ID);
    }

    public String getCurrentUserSoundBoardId() {
        return mPrefs.getString(SOUNDBOARD_ID, null);
    }

    public FacebookUser getFacebookUser() {
        // A missing key gives a null field; the stored Soundboard id goes in as the third
        // argument.
        return new FacebookUser(mPrefs.getString(FACEBOOK_ID, null), mPrefs.getString(FACEBOOK_NAME, null),
            mPrefs.getString(SOUNDBOARD_ID, null));
    }

    public void setUserInfo(String pSoundboardID, FacebookUser pUser) {
        // commit writes synchronously; the success flag it returns is not used.
        mPrefs.edit().putString(SOUNDBOARD_ID, pSoundboardID).putString(FACEBOOK_ID, pUser.getId())
            .putString(FACEBOOK_NAME, pUser.getName()).commit();
    }
}
