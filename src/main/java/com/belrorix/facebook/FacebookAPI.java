package com.belrorix.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belrorix.mediaplayer.R;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.soundboard.data.AppDetails;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's access to Facebook: signing in with the app id and permissions that the Soundboard
 * server gives, keeping the session on the device, and graph requests run off the main thread.
 */
public class FacebookAPI {

    protected static final String PREFS = "facebook";
    protected static final String TOKEN = "access_token";
    protected static final String[] DEFAULT_PERMISSIONS = {"email"};

    private static final FacebookAPI sInstance = new FacebookAPI();
    private static final MediaLikes sLikes = new MediaLikes();

    protected Context mContext;
    protected Facebook mFacebook;
    /**
     * A single thread, so graph requests run one at a time, in the order they were run, away from
     * the caller's thread.
     */
    protected ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Whether the media now playing has been liked (shared) on Facebook.
     */
    public static MediaLikes getDB() {
        return sLikes;
    }

    public static FacebookAPI get() {
        return sInstance;
    }

    public static FacebookAPI getFacebookAPI() {
        return sInstance;
    }

    /**
     * Takes the session kept on the device.
     */
    public void init(Context pContext) {
        // The application context is held so that the context kept here outlives whatever activity
        // was passed in.
        mContext = pContext.getApplicationContext();
        // getAppId stays null until the server's app details have arrived.
        mFacebook = new Facebook(getAppId());
        // The token saved by an earlier sign-in, or null when none was saved.
        mFacebook.setAccessToken(prefs().getString(TOKEN, null));
    }

    protected SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    protected static String getAppId() {
        AppDetails aDetails = SoundboardServer.get().getAppDetails();
        return (aDetails == null) ? null : aDetails.appId;
    }

    /**
     * The permissions that the server asks for, comma separated there.
     */
    public static String[] getPermissions() {
        AppDetails aDetails = SoundboardServer.get().getAppDetails();
        // "email,user_likes" gives {"email", "user_likes"}. split does not trim, so "email,
        // user_likes" gives " user_likes". With no details or no permissions the answer is
        // {"email"}.
        return (aDetails == null || aDetails.permissions == null) ? DEFAULT_PERMISSIONS : aDetails.permissions.split(",");
    }

    public boolean isSessionValid() {
        // False before init as well, because mFacebook is null then.
        return mFacebook != null && mFacebook.isSessionValid();
    }

    public String getAccessToken() {
        // Needs init or authorize first; mFacebook is null before either runs.
        return mFacebook.getAccessToken();
    }

    public void showErrorToast() {
        // The toast is posted to the main looper because this can be called from the request
        // thread, which has no looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Signs in, keeps the session, then reports to pListener.
     */
    public void authorize(final FacebookAuthorizeListener pListener) {
        // Each sign-in builds a new Facebook object over the app id read again from the server
        // details, replacing the one from init.
        mFacebook = new Facebook(getAppId());
        mFacebook.authorize(pListener.getActivity(), pListener.getPermissions(), new Facebook.DialogListener() {
            @Override
            public void onComplete(Bundle pValues) {
                // The token is saved before the listener is told, so the next init restores this
                // session.
                prefs().edit().putString(TOKEN, mFacebook.getAccessToken()).commit();
                pListener.onComplete(pValues);
            }

            @Override
            public void onFacebookError(FacebookError e) {
                pListener.onFacebookError(e);
            }

            @Override
            public void onError(DialogError e) {
                pListener.onError(e);
            }

            @Override
            public void onCancel() {
                pListener.onCancel();
            }
        });
    }

    /**
     * Runs pRequest, signing in first when there is no session.
     */
    public void authorize(Activity pActivity, final FacebookAPIRequest pRequest) {
        // With a valid session the request runs at once and no sign-in dialog is shown.
        if (isSessionValid()) {
            pRequest.run();
            return;
        }
        // Sign-in failures and cancels go to the request's own callback, so the caller hears
        // through one callback either way.
        authorize(new FacebookAuthorizeListener(pActivity, getPermissions()) {
            @Override
            public void onComplete(Bundle pValues) {
                pRequest.run();
            }

            @Override
            public void onFacebookError(FacebookError e) {
                pRequest.mCallback.onRequestError(e.getMessage());
            }

            @Override
            public void onError(DialogError e) {
                pRequest.mCallback.onRequestError(e.getMessage());
            }

            @Override
            public void onCancel() {
                pRequest.mCallback.onRequestCanceled();
            }
        });
    }

    public FacebookAPIRequest newRequest(String pGraphPath, Bundle pParameters, String pMethod, FacebookAPICallback pCallback) {
        return new FacebookAPIRequest(pGraphPath, pParameters, pMethod, pCallback);
    }

    /**
     * Sends a graph request in the background; an answer holding "error" goes to onRequestError.
     */
    public void request(String pGraphPath, Bundle pParameters, String pMethod, FacebookAPICallback pCallback) {
        newRequest(pGraphPath, pParameters, pMethod, pCallback).run();
    }

    /**
     * Shows Facebook's feed dialog with the parameters (link, name, description) to post.
     */
    public void showDialog(Activity pActivity, Facebook.DialogListener pListener, Bundle pParameters) {
        mFacebook.dialog(pActivity, "feed", pParameters, pListener);
    }

    /**
     * Posts a link with a message to the signed-in user's feed.
     */
    public static void shareLink(Activity pActivity, String pMessage, String pLink, String pPicture, FacebookAPICallback pCallback) {
        Bundle aBundle = new Bundle();
        aBundle.putString("message", pMessage);
        aBundle.putString("link", pLink);
        aBundle.putString("picture", pPicture);
        // Signs in first when there is no session, then posts message, link and picture.
        sInstance.authorize(pActivity, sInstance.newRequest("me/feed", aBundle, "POST", pCallback));
    }

    /**
     * A graph request, ready to run.
     */
    public class FacebookAPIRequest implements Runnable {
        protected String mGraphPath;
        protected Bundle mParameters;
        protected String mMethod;
        protected FacebookAPICallback mCallback;

        FacebookAPIRequest(String pGraphPath, Bundle pParameters, String pMethod, FacebookAPICallback pCallback) {
            mGraphPath = pGraphPath;
            mParameters = pParameters;
            mMethod = pMethod;
            mCallback = pCallback;
        }

        @Override
        public void run() {
            // This only queues the work. The call returns before the answer arrives, and the
            // callback runs on the executor thread, not the main thread.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String aResponse = mFacebook.request(mGraphPath, mParameters, mMethod);
                        // A JSON body with an "error" key goes to onRequestError whole. A body
                        // that is not JSON throws and reaches the last catch.
                        if (new JSONObject(aResponse).has("error")) {
                            mCallback.onRequestError(aResponse);
                        } else {
                            mCallback.onRequestCompleted(aResponse);
                        }
                    } catch (MalformedURLException e) {
                        mCallback.onMalformedURLException(e);
                    } catch (FileNotFoundException e) {
                        mCallback.onFileNotFoundException(e);
                    } catch (IOException e) {
                        mCallback.onIOException(e);
                    } catch (Exception e) {
                        // String.valueOf turns a null message into "null" instead of passing null
                        // on.
                        mCallback.onRequestError(String.valueOf(e.getMessage()));
                    }
                }
            });
        }
    }

    /**
     * The like state of the media now playing, one for the whole app, so every reader sees it at
     * once.
     */
    public static class MediaLikes {
        /**
         * Volatile, so a write on one thread is seen at once by readers on others.
         */
        protected volatile boolean mLiked;

        public void newSong() {
            // Cleared for each new song so a like does not carry over to the next one.
            mLiked = false;
        }

        public void liked() {
            mLiked = true;
        }

        public boolean isMediaLiked() {
            return mLiked;
        }

        /**
         * Nothing to read again: the state lives in this one object.
         */
        public void sync() {
        }
    }
}
