package com.belrorix.soundboard.data;

import com.belrorix.data.ISoundboard;

import org.json.JSONObject;

/**
 * An artist as the server lists it: id, name, picture, and for the signed-in user whether and
 * since when the artist is in the collection (followed).
 */
public class ArtistInfo implements ISoundboard.ArtistData, ISoundboard.CollectionData {

    protected static final String JSON_ID = "id";
    protected static final String JSON_NAME = "name";
    protected static final String JSON_IMAGE = "image";
    protected static final String JSON_FOLLOWING = "following";
    protected static final String JSON_FOLLOWED_AT = "followed_at";

    protected String mID;
    protected String mName;
    protected CollectionImage mImage;
    protected boolean mCollected;
    protected long mCollectionTime;

    /**
     * A missing key leaves its field empty: null text, false, 0, a pending picture.
     */
    public ArtistInfo(JSONObject pObject) {
        // A missing key gives null, not an empty string.
        mID = pObject.optString(JSON_ID, null);
        mName = pObject.optString(JSON_NAME, null);
        mImage = new CollectionImage(pObject.optJSONObject(JSON_IMAGE));
        mCollected = pObject.optBoolean(JSON_FOLLOWING, false);
        // 0 when the artist is not followed or the key is absent.
        mCollectionTime = pObject.optLong(JSON_FOLLOWED_AT, 0);
    }

    @Override
    public String getArtistName() {
        return mName;
    }

    @Override
    public String getArtistID() {
        return mID;
    }

    /**
     * Same value as getArtistID; both read mID.
     */
    public String getArtistId() {
        return mID;
    }

    public CollectionImage getImage() {
        return mImage;
    }

    @Override
    public ISoundboard.ArtistData getArtistInfo() {
        // The artist is its own ArtistData, so a collection entry and its artist are one object.
        return this;
    }

    @Override
    public long getCollectionTime() {
        return mCollectionTime;
    }

    @Override
    public String getArtistPhoto() {
        // Never throws for a missing picture, since the constructor always makes a
        // CollectionImage; the address is null then.
        return mImage.getUrl();
    }

    @Override
    public boolean isCollected() {
        return mCollected;
    }
}
