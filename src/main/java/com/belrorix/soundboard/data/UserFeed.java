/*
 * Parses a JSON array of updates into FeedItem objects kept in the array's order, and each item
 * answers as feed data, poster details and cover image at once. The poster and image views are
 * handed out only through getUGCInfo and getCoverImage, which return the item itself when the
 * matching JSON part was present and null otherwise, so the poster and image getters rely on that
 * check being made first.
 */
package com.belrorix.soundboard.data;

import com.belrorix.data.ISoundboard;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a feed (a user's, the user's likes, or an artist's): its updates in the server's
 * order.
 */
public class UserFeed {

    protected List<ISoundboard.FeedData> mItems = new ArrayList<ISoundboard.FeedData>();

    /**
     * Every element must be a JSON object: getJSONObject throws JSONException otherwise, and the
     * whole page fails rather than skipping that element. An empty array gives an empty list.
     */
    public UserFeed(JSONArray pArray) throws JSONException {
        for (int i = 0; i < pArray.length(); i++) {
            mItems.add(new FeedItem(pArray.getJSONObject(i)));
        }
    }

    /**
     * Returns the held list itself, so changes a caller makes to it show up in this feed.
     */
    public List<ISoundboard.FeedData> getItems() {
        return mItems;
    }

    /**
     * One update: a picture or video posted for an artist, with its counts. A missing key leaves
     * its field empty.
     */
    public static class FeedItem implements ISoundboard.FeedData, ISoundboard.PosterInfo, ISoundboard.ImageData {

        protected String mID;
        protected String mUrl;
        protected String mDescription;
        protected int mLikeCount;
        protected int mCommentCount;
        protected boolean mLiked;
        protected boolean mPlayable;
        protected ArtistInfo mArtist;
        protected User mPoster;
        /**
         * Kept as raw JSON and read again by getHeight, getWidth and getSrc on each call.
         */
        protected JSONObject mImage;

        public FeedItem(JSONObject pObject) {
            mID = pObject.optString("id", null);
            mUrl = pObject.optString("url", null);
            mDescription = pObject.optString("description", null);
            mLikeCount = pObject.optInt("like_count");
            mCommentCount = pObject.optInt("comment_count");
            mLiked = pObject.optBoolean("liked");
            mPlayable = pObject.optBoolean("playable");
            JSONObject aArtist = pObject.optJSONObject("artist");
            mArtist = (aArtist == null) ? null : new ArtistInfo(aArtist);
            JSONObject aUser = pObject.optJSONObject("user");
            mPoster = (aUser == null) ? null : new User(aUser);
            mImage = pObject.optJSONObject("image");
        }

        /**
         * Takes a like or unlike done on the server, with the count it makes.
         */
        public void setLiked(boolean pLiked, int pLikeCount) {
            // Nothing here adds or takes one from the count; the caller's number simply replaces
            // the old one.
            mLiked = pLiked;
            mLikeCount = pLikeCount;
        }

        @Override
        public int getLikeCount() {
            return mLikeCount;
        }

        @Override
        public int getCommentCount() {
            return mCommentCount;
        }

        @Override
        public String getFeedID() {
            return mID;
        }

        @Override
        public String getUrl() {
            return mUrl;
        }

        @Override
        public boolean isLiked() {
            return mLiked;
        }

        @Override
        public boolean isPlayable() {
            return mPlayable;
        }

        @Override
        public String getDescription() {
            return mDescription;
        }

        @Override
        public ISoundboard.ArtistData getArtist() {
            return mArtist;
        }

        @Override
        public ISoundboard.PosterInfo getUGCInfo() {
            // Returns this item only when a user object was present, so getFacebookID,
            // getSoundboardID and getName, which read mPoster directly, are meant to be reached
            // through it.
            return (mPoster == null) ? null : this;
        }

        @Override
        public ISoundboard.ImageData getCoverImage() {
            return (mImage == null) ? null : this;
        }

        @Override
        public String getFacebookID() {
            return mPoster.getFacebookID();
        }

        @Override
        public String getSoundboardID() {
            return mPoster.getSoundboardID();
        }

        @Override
        public String getName() {
            return mPoster.getName();
        }

        @Override
        public int getHeight() {
            // A missing height or width reads as 0, and a missing src as null.
            return mImage.optInt("height");
        }

        @Override
        public int getWidth() {
            return mImage.optInt("width");
        }

        @Override
        public String getSrc() {
            return mImage.optString("src", null);
        }
    }
}
