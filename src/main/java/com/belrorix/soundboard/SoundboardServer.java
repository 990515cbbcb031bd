package com.belrorix.soundboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.belrorix.data.ISoundboard;
import com.belrorix.data.Response;
import com.belrorix.data.media.MediaList;
import com.belrorix.facebook.FacebookAPI;
import com.belrorix.facebook.FacebookUser;
import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.activities.ContentBrowser;
import com.belrorix.soundboard.data.AppDetails;
import com.belrorix.soundboard.data.ArtistInfo;
import com.belrorix.soundboard.data.Comment;
import com.belrorix.soundboard.data.User;
import com.belrorix.soundboard.data.UserFeed;
import com.belrorix.soundboard.task.BulkFollowArtists;
import com.belrorix.soundboard.task.LikeFeedItem;
import com.belrorix.soundboard.task.LoginSoundboard;
import com.belrorix.soundboard.task.PostComment;
import com.belrorix.soundboard.task.RetrieveAppDetails;
import com.belrorix.soundboard.task.RetrieveArtists;
import com.belrorix.soundboard.task.RetrieveArtistFeed;
import com.belrorix.soundboard.task.RetrieveArtistTopFans;
import com.belrorix.soundboard.task.RetrieveCollection;
import com.belrorix.soundboard.task.RetrieveComments;
import com.belrorix.soundboard.task.RetrieveFeedLikers;
import com.belrorix.soundboard.task.RetrieveSimilarFans;
import com.belrorix.soundboard.task.RetrieveTopFans;
import com.belrorix.soundboard.task.RetrieveUserFeed;
import com.belrorix.soundboard.task.RetrieveUserLikes;
import com.belrorix.soundboard.task.RetrieveYouTubePlaylists;
import com.belrorix.soundboard.task.UGCMediaUpload;
import com.belrorix.stream.RequestParameter;
import com.belrorix.stream.StreamException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The client of the Soundboard server: runs each request's task on a background thread and keeps
 * the signed-in user. The server's host (host[:port]) is the setting "soundboard.host".
 */
public class SoundboardServer {

    public static final String HOST_SETTING = "soundboard.host";

    /**
     * Eager singleton. init must run before any call that uses the context or the signed-in id.
     */
    private static final SoundboardServer sInstance = new SoundboardServer();

    protected String mSoundboardId;
    protected Context mContext;
    protected AppDetails mAppDetails;
    protected long mLastFeedAction = 0;
    /**
     * The cached pool gives each task an idle or new thread, with no cap on how many.
     */
    protected ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static SoundboardServer get() {
        return sInstance;
    }

    /**
     * Takes the signed-in user kept on the device.
     */
    public void init(Context pContext) {
        // The application context is kept, so the singleton never holds on to an activity.
        mContext = pContext.getApplicationContext();
        // This is null when nobody has signed in on this device.
        mSoundboardId = new SoundBoardPrefs(mContext).getCurrentUserSoundBoardId();
    }

    public Context getContext() {
        return mContext;
    }

    public String getServer() {
        // The host comes from a system property, and is "localhost" when it is unset.
        return System.getProperty(HOST_SETTING, "localhost");
    }

    /**
     * The signed-in user's Soundboard id, or null when nobody is signed in.
     */
    public String getCurrentSoundBoardId() {
        return mSoundboardId;
    }

    public void execute(Runnable pTask) {
        mExecutor.execute(pTask);
    }

    /**
     * True when somebody is signed in; otherwise opens the sign-in view, which goes on to the
     * view pNextView when done, and returns false.
     */
    public static boolean login(Activity pActivity, String pNextView) {
        // Both a kept id and a valid Facebook session are needed. Otherwise the sign-in view
        // opens.
        if (sInstance.mSoundboardId != null && FacebookAPI.get().isSessionValid()) {
            return true;
        }
        Intent aIntent = new Intent(pActivity, ContentBrowser.class);
        // These extras are how ContentBrowser picks the view and where to go afterwards.
        aIntent.putExtra("ContentAreaViewKey", "SoundboardLogin");
        aIntent.putExtra("SoundboardPostNavView", pNextView);
        pActivity.startActivity(aIntent);
        return false;
    }

    /**
     * The Facebook app id and permissions from the server, or null before forceAppDetails.
     */
    public AppDetails getAppDetails() {
        return mAppDetails;
    }

    /**
     * Asks the server for the app details, then runs pThen, whether or not they came.
     */
    public void forceAppDetails(final Runnable pThen) {
        execute(new RetrieveAppDetails(this, new SoundboardListener<AppDetails>() {
            @Override
            public void onSuccess(AppDetails pDetails) {
                mAppDetails = pDetails;
                // pThen runs on the executor's thread, not the UI thread.
                pThen.run();
            }

            @Override
            public void onFailure(String pError, StreamException pException) {
                // pThen also runs on failure, and mAppDetails keeps its earlier value.
                pThen.run();
            }
        }));
    }

    /**
     * Signs in to the server as the Facebook user holding pAccessToken, and keeps the user.
     */
    public void loginUser(final FacebookUser pUser, String pAccessToken, final SoundboardListener<User> pListener) {
        execute(new LoginSoundboard(this, pUser.getId(), pAccessToken, new SoundboardListener<User>() {
            @Override
            public void onSuccess(User pResult) {
                // An answer without an id is a failure, and nothing is kept.
                if (pResult == null || pResult.getSoundboardID() == null) {
                    pListener.onFailure("No user in the answer", null);
                    return;
                }
                // The id is set in memory and stored before the listener hears of it, so the
                // listener sees the user signed in.
                mSoundboardId = pResult.getSoundboardID();
                new SoundBoardPrefs(mContext).setUserInfo(mSoundboardId, pUser);
                pListener.onSuccess(pResult);
            }

            @Override
            public void onFailure(String pError, StreamException pException) {
                pListener.onFailure(pError, pException);
            }
        }));
    }

    /**
     * Signs in again with the kept Facebook session, renewing the server's session cookie.
     */
    public void reauthorizeSoundboard() {
        // This does nothing before init or without a valid Facebook session.
        if (mContext != null && FacebookAPI.get().isSessionValid()) {
            FacebookUser aUser = new SoundBoardPrefs(mContext).getFacebookUser();
            // It runs on the calling thread, not the executor, and blocks until the server
            // answers. No listener is told.
            new LoginSoundboard(this, aUser.getId(), FacebookAPI.get().getAccessToken(), null).run();
        }
    }

    /**
     * Follows the artists named, for the signed-in user; the listener gets the ids followed.
     */
    public void bulkFollowArtist(List<String> pArtistNames, SoundboardListener<List<String>> pListener) {
        // The id is the one signed in at call time, and may be null.
        execute(new BulkFollowArtists(this, mSoundboardId, pArtistNames, pListener));
    }

    public void getArtistFeed(SoundboardListener<UserFeed> pListener, String pArtistID) {
        execute(new RetrieveArtistFeed(this, pListener, pArtistID));
    }

    public void getUserFeed(SoundboardListener<UserFeed> pListener, String pSoundboardID, int pOffset, int pLimit) {
        execute(new RetrieveUserFeed(this, pListener, pSoundboardID, pOffset, pLimit));
    }

    /**
     * Counts the actions that changed a feed (a comment posted), so a feed on screen knows to reload.
     */
    public long lastFeedAction() {
        return mLastFeedAction;
    }

    /**
     * The server's host as its web pages are linked.
     */
    public String getURLServer() {
        return getServer();
    }

    /**
     * Searches the artists whose names hold pArtistName, at most pMax of them.
     */
    public void searchArtists(SoundboardListener<List<ArtistInfo>> pListener, String pArtistName, int pMax) {
        execute(new RetrieveArtists(this, pListener, pArtistName, pMax));
    }

    /**
     * Uploads the photo in pFileName for the signed-in user, about the artist pArtistID.
     */
    public void uploadUGCItem(SoundboardListener<List<RequestParameter>> pListener, String pArtistID, String pCaption,
            String pFileName, boolean pShare, int pOrientation) {
        execute(new UGCMediaUpload(this, mSoundboardId, pArtistID, pCaption, pFileName, pShare, pListener, pOrientation));
    }

    /**
     * The web address of an artist's page on the server.
     */
    public String getArtistURL(String pArtistID, String pArtistName) {
        // The address is always https, with the host as set, port included.
        return "https://" + getServer() + "/artists/" + pArtistID;
    }

    /**
     * The picture that a top fan's share shows.
     */
    public String getTopFanNotificationImage() {
        // The host is the string resource's format argument.
        return mContext.getString(R.string.top_fan_notification_image_url, getServer());
    }

    /**
     * Hands a task's result to a presenter's callback, turning the result with convert.
     */
    abstract static class Adapter<T, R> implements SoundboardListener<T> {
        protected Response<R> mCallback;

        Adapter(Response<R> pCallback) {
            mCallback = pCallback;
        }

        abstract R convert(T pResult);

        @Override
        public void onSuccess(T pResult) {
            // With no callback, the result is dropped.
            if (mCallback != null) {
                mCallback.onSuccess(convert(pResult));
            }
        }

        @Override
        public void onFailure(String pError, StreamException pException) {
            if (mCallback != null) {
                // With no exception, the error text is wrapped in a plain Exception.
                mCallback.onFailure(pException != null ? pException : new Exception(pError));
            }
        }
    }

    /**
     * Passes a task's result on as it is.
     */
    static class Direct<T> extends Adapter<T, T> {
        Direct(Response<T> pCallback) {
            super(pCallback);
        }

        @Override
        T convert(T pResult) {
            return pResult;
        }
    }

    /**
     * Passes a feed page on as its list of updates.
     */
    static class Feed extends Adapter<UserFeed, List<ISoundboard.FeedData>> {
        Feed(Response<List<ISoundboard.FeedData>> pCallback) {
            super(pCallback);
        }

        @Override
        List<ISoundboard.FeedData> convert(UserFeed pResult) {
            // A null page is passed on as a null list.
            return (pResult == null) ? null : pResult.getItems();
        }
    }

    /**
     * Passes a list on as a list of one of its element's interfaces.
     */
    static class Widen<T extends R, R> extends Adapter<List<T>, List<R>> {
        Widen(Response<List<R>> pCallback) {
            super(pCallback);
        }

        @Override
        List<R> convert(List<T> pResult) {
            // A List<T> is not a List<R>, so the elements are copied into a new list of R.
            return (pResult == null) ? null : new ArrayList<R>(pResult);
        }
    }

    /**
     * The presenters' view of the server: each call runs its task.
     */
    public static class SoundboardWrapper implements ISoundboard {

        /**
         * Every wrapper works through the one shared server.
         */
        protected SoundboardServer mServer = SoundboardServer.get();

        @Override
        public void getUserFeed(String pSoundboardID, int pStart, int pCount, Response<List<FeedData>> pCallback) {
            mServer.execute(new RetrieveUserFeed(mServer, new Feed(pCallback), pSoundboardID, pStart, pCount));
        }

        @Override
        public void getUserLikes(String pSoundboardID, int pStart, int pCount, Response<List<FeedData>> pCallback) {
            mServer.execute(new RetrieveUserLikes(mServer, new Feed(pCallback), pSoundboardID, pStart, pCount));
        }

        @Override
        public void getCommentList(String pFeedID, Response<List<CommentData>> pCallback) {
            mServer.execute(new RetrieveComments(mServer, pFeedID, new Widen<Comment, CommentData>(pCallback)));
        }

        @Override
        public void postComment(String pMessage, String pReplyTo, Response<CommentData> pCallback) {
            // PostComment takes the reply target before the message, the other way round from this
            // method.
            mServer.execute(new PostComment(mServer, pReplyTo, pMessage, new Adapter<Comment, CommentData>(pCallback) {
                @Override
                CommentData convert(Comment pResult) {
                    // This is counted only on success, and only when a callback was given, because
                    // convert runs only then.
                    mServer.mLastFeedAction++;
                    return pResult;
                }
            }));
        }

        @Override
        public void likeFeedItem(String pFeedID, Response<String> pCallback) {
            // true likes and false unlikes. The result string is passed on as it is.
            mServer.execute(new LikeFeedItem(mServer, pFeedID, true, new Direct<String>(pCallback)));
        }

        @Override
        public void unlikeFeedItem(String pFeedID, Response<String> pCallback) {
            mServer.execute(new LikeFeedItem(mServer, pFeedID, false, new Direct<String>(pCallback)));
        }

        @Override
        public void getFeedLikers(String pFeedID, Response<List<FanData>> pCallback) {
            mServer.execute(new RetrieveFeedLikers(mServer, pFeedID, new Direct<List<FanData>>(pCallback)));
        }

        @Override
        public void getUserCollection(String pSoundboardID, Response<List<CollectionData>> pCallback) {
            // RetrieveCollection's first argument depends on the mode: a user id here, a category
            // for RECOMMENDED, an artist for TRENDING.
            mServer.execute(new RetrieveCollection(mServer, pSoundboardID, RetrieveCollection.COLLECTION,
                new Widen<ArtistInfo, CollectionData>(pCallback)));
        }

        @Override
        public void getTopFans(Response<List<FanData>> pCallback) {
            mServer.execute(new RetrieveTopFans(mServer, new Direct<List<FanData>>(pCallback)));
        }

        @Override
        public void getSimilarFans(Response<List<FanData>> pCallback) {
            // This always uses the signed-in user. It may be null when nobody is signed in.
            mServer.execute(new RetrieveSimilarFans(mServer, mServer.getCurrentSoundBoardId(), new Direct<List<FanData>>(pCallback)));
        }

        @Override
        public void getArtistTopFans(String pArtistID, Response<List<FanData>> pCallback) {
            mServer.execute(new RetrieveArtistTopFans(mServer, pArtistID, new Direct<List<FanData>>(pCallback)));
        }

        @Override
        public void getRecommendedArtists(String pCategoryID, Response<List<CollectionData>> pCallback) {
            mServer.execute(new RetrieveCollection(mServer, pCategoryID, RetrieveCollection.RECOMMENDED,
                new Widen<ArtistInfo, CollectionData>(pCallback)));
        }

        @Override
        public void getTrendingArtists(String pArtistID, Response<List<CollectionData>> pCallback) {
            mServer.execute(new RetrieveCollection(mServer, pArtistID, RetrieveCollection.TRENDING,
                new Widen<ArtistInfo, CollectionData>(pCallback)));
        }

        @Override
        public void getYouTubePlaylists(Response<List<MediaList.ISoundboardPlaylist>> pCallback) {
            mServer.execute(new RetrieveYouTubePlaylists(mServer, new Direct<List<MediaList.ISoundboardPlaylist>>(pCallback)));
        }

        @Override
        public void getYouTubePlaylists(String pArtistID, Response<List<MediaList.ISoundboardPlaylist>> pCallback) {
            mServer.execute(new RetrieveYouTubePlaylists(mServer, pArtistID, new Direct<List<MediaList.ISoundboardPlaylist>>(pCallback)));
        }
    }
}
