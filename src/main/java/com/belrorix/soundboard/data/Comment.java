/*
 * Builds a comment from a JSON object, copying its id, text and nested user into fields that the
 * getters return as ISoundboard.CommentData. Parsing happens once in the constructor, and any key
 * that is absent leaves its field null.
 */
package com.belrorix.soundboard.data;

import android.util.Log;

import com.belrorix.data.ISoundboard;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comment Class
 * 
 * An object reference for ISoundboard.CommentData.
 * 
 */

public class Comment implements ISoundboard.CommentData {

	// JSON Keys
	protected static final String JSON_ID = "id";
	protected static final String JSON_COMMENT = "comment";
	protected static final String JSON_USER = "user";

	protected String mID;
	protected String mComment;
	protected User mUser;
	
	public Comment(JSONObject pObject) {
		populate(pObject);
	}
	
	protected void populate(JSONObject pObject) {
		try {
			if(pObject.has(JSON_ID))
				mID = pObject.getString(JSON_ID);
			if(pObject.has(JSON_COMMENT))
				mComment = pObject.getString(JSON_COMMENT);
			// If the user value is not a JSON object, the exception is logged and the user stays
			// null, while the id and text already read are kept.
			if(pObject.has(JSON_USER))
				mUser = new User(pObject.getJSONObject(JSON_USER));
		} catch(JSONException ex) {
			Log.e("Comment","JSON Exception", ex);
		}		
	}

	@Override
	public String getComment() {
		return mComment;
	}

	@Override
	public String getIdentifier() {
		return mID;
	}

	@Override
	public ISoundboard.UserData getUser() {
		return mUser;
	}
		
}
