/*
 * Stand-in for the Facebook SDK's Facebook class. Facebook's sign-in is not rebuilt: authorize
 * signs in, at once and without a dialog, the user that the setting "facebook.user" names (a
 * Facebook id); with no such setting the sign-in is cancelled. Graph requests are answered from
 * the profiles of a data file (setting "facebook.data", default stubs/data/facebook.json):
 * "me" gives the signed-in user's profile; a POST to "me/feed" or a "feed" dialog records the
 * post in posts() and answers its id.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class Facebook {

    public static final String USER_SETTING = "facebook.user";
    public static final String DATA_SETTING = "facebook.data";

    private static final List<Bundle> sPosts = new ArrayList<Bundle>();

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    protected String mAppId;
    protected String mAccessToken;

    public Facebook(String pAppId) {
        mAppId = pAppId;
    }

    /** What was posted to the feed so far, oldest first. */
    public static List<Bundle> posts() {
        return sPosts;
    }

    public void authorize(Activity pActivity, String[] pPermissions, DialogListener pListener) {
        String aUser = System.getProperty(USER_SETTING);
        if (aUser == null) {
            pListener.onCancel();
            return;
        }
        mAccessToken = aUser + ":" + mAppId + ":" + System.nanoTime();
        Bundle aValues = new Bundle();
        aValues.putString("access_token", mAccessToken);
        pListener.onComplete(aValues);
    }

    public boolean isSessionValid() {
        // Only checks that a token is set; the SDK also treats an expired token as invalid, while
        // tokens here never expire.
        return mAccessToken != null;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String pToken) {
        mAccessToken = pToken;
    }

    /** The signed-in user's Facebook id, from the access token. */
    protected String user() {
        return (mAccessToken == null) ? null : mAccessToken.substring(0, mAccessToken.indexOf(':'));
    }

    public String request(String pGraphPath, Bundle pParameters, String pMethod) throws IOException {
        try {
            if (!isSessionValid()) {
                return error("No session");
            }
            if (pGraphPath.equals("me")) {
                File aData = new File(System.getProperty(DATA_SETTING, "stubs/data/facebook.json"));
                JSONObject aProfiles = new JSONObject(new String(Files.readAllBytes(aData.toPath()), StandardCharsets.UTF_8));
                JSONObject aProfile = aProfiles.optJSONObject(user());
                return (aProfile == null) ? error("Unknown user " + user()) : aProfile.toString();
            }
            if (pGraphPath.equals("me/feed") && "POST".equals(pMethod)) {
                return post(pParameters);
            }
            return error("Unknown path " + pGraphPath);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public void dialog(Context pContext, String pAction, Bundle pParameters, DialogListener pListener) {
        if (!"feed".equals(pAction)) {
            pListener.onError(new DialogError("Unknown dialog " + pAction));
            return;
        }
        // The SDK opens a web dialog first; this posts at once, with nothing shown.
        try {
            Bundle aValues = new Bundle();
            aValues.putString("post_id", new JSONObject(post(pParameters)).getString("id"));
            pListener.onComplete(aValues);
        } catch (JSONException e) {
            pListener.onFacebookError(new FacebookError(e.getMessage()));
        }
    }

    protected String post(Bundle pParameters) throws JSONException {
        Bundle aPost = new Bundle(pParameters);
        aPost.putString("from", user());
        synchronized (sPosts) {
            sPosts.add(aPost);
            return new JSONObject().put("id", user() + "_" + sPosts.size()).toString();
        }
    }

    protected static String error(String pMessage) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", pMessage)).toString();
    }
}
