/*
 * Turns the JSON answer of the Facebook "me" request into a FacebookUser and logs that user in to
 * the Soundboard server with FacebookAPI's current access token. Every failure funnels through
 * onRequestError, so the handler sees one kind of failure message carrying the reason as its obj.
 * This covers a bad body, a canceled sign-in, an exception or a failed server login.
 */
package com.belrorix.facebook.util;

import android.os.Handler;

import com.belrorix.facebook.FacebookAPI;
import com.belrorix.facebook.FacebookAPICallback;
import com.belrorix.facebook.FacebookUser;
import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.soundboard.data.User;
import com.belrorix.stream.StreamException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Takes the answer of the Facebook "me" request, signs in to the Soundboard server as that user,
 * and tells the handler: message 1 when signed in, 2 (with the reason) when not.
 */
public class IdRequest implements FacebookAPICallback {

    /**
     * Messages arrive on this handler's own thread, so answers from the background request thread
     * can reach the screen.
     */
    protected Handler mHandler;

    public IdRequest(Handler pHandler) {
        mHandler = pHandler;
    }

    @Override
    public void onRequestCompleted(String aResponse) {
        try {
            JSONObject aMe = new JSONObject(aResponse);
            // A missing "id" throws JSONException and is reported as a failure; a missing name
            // leaves the name null.
            FacebookUser aUser = new FacebookUser(aMe.getString("id"), aMe.optString("name", null));
            SoundboardServer.get().loginUser(aUser, FacebookAPI.get().getAccessToken(), new SoundboardListener<User>() {
                @Override
                public void onSuccess(User pUser) {
                    mHandler.sendEmptyMessage(1);
                }

                @Override
                public void onFailure(String pError, StreamException pException) {
                    onRequestError(pError);
                }
            });
        } catch (JSONException e) {
            onRequestError(e.getMessage());
        }
    }

    @Override
    public void onRequestError(String aResponse) {
        // The reason goes into the message's obj; an exception without a message sends a null obj.
        mHandler.obtainMessage(2, aResponse).sendToTarget();
    }

    @Override
    public void onRequestCanceled() {
        onRequestError("Canceled");
    }

    @Override
    public void onMalformedURLException(MalformedURLException aMalformedException) {
        onRequestError(aMalformedException.getMessage());
    }

    @Override
    public void onIOException(IOException aIOException) {
        onRequestError(aIOException.getMessage());
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException aException) {
        onRequestError(aException.getMessage());
    }
}
