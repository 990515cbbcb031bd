/*
 * Reads a fan's user fields and activity counts from one flat JSON object and serves them through
 * ISoundboard.FanData getters. The user is built from the same object as the counts, so user keys
 * sit beside the count keys rather than being nested.
 */
package com.belrorix.soundboard.data;

import android.util.Log;

import com.belrorix.data.ISoundboard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TopFan Class
 * 
 * An object reference for ISoundboard.FanData.
 * 
 */
public class TopFan implements ISoundboard.FanData{

	protected ISoundboard.UserData mUser;
	protected int mLikeCount;
	protected int mCommentCount;
	protected int mUploadCount = 0;
	
	protected final static String UPLOAD_COUNT_KEY = "upload_count";
	protected final static String COMMENT_COUNT_KEY = "comment_count";
	protected final static String LIKE_COUNT_KEY = "like_count";

	
	public TopFan(JSONObject pObject) {
		parseJSON(pObject);
	}	
	
	@Override
	public ISoundboard.UserData getUser() {
		return mUser;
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
	public int getUploadCount() {
		return mUploadCount;
	}

	protected void parseJSON(JSONObject pObject) {
		mUser = new User(pObject);
		try {
			// Counts are read in the order comment, like, upload. If one getInt fails, the error
			// is logged and the later counts stay 0; for example, a non-numeric like_count leaves
			// the upload count at 0.
			if(pObject.has(COMMENT_COUNT_KEY))
				mCommentCount = pObject.getInt(COMMENT_COUNT_KEY);
			
			if(pObject.has(LIKE_COUNT_KEY))
				mLikeCount = pObject.getInt(LIKE_COUNT_KEY);
			
			if(pObject.has(UPLOAD_COUNT_KEY))
				mUploadCount = pObject.getInt(UPLOAD_COUNT_KEY);
			
		} catch (JSONException ex) {
			Log.e("TopFan","JSON Parse failed",ex);
		}
	}
}
