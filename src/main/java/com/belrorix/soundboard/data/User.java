/*
 * Maps a user JSON object onto a soundboard id, first name, last name and Facebook id, parsed once
 * in the constructor and exposed through ISoundboard.UserData. Absent keys leave their fields
 * null, and a key that fails to parse stops the keys after it from being read.
 */
package com.belrorix.soundboard.data;

import android.util.Log;

import com.belrorix.data.ISoundboard;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements ISoundboard.UserData {
	// JSON KEY STRINGS
	protected static final String JSON_LAST_NAME = "last_name";
	protected static final String JSON_NAME = "name";
	protected static final String JSON_ID = "id";
	protected static final String JSON_FACEBOOK_ID = "facebook_id";
	
	protected String mID;
	protected String mName;
	protected String mLastName;
	protected String mFacebookId;
	
	public User(JSONObject object) {
		parseJSON(object);
	}
	
	@Override
	public String getSoundboardID() {
		return mID;
	}
	@Override
	public String getName() {
		// Joins the first and last name with a space. A missing part becomes the text "null", so a
		// name of Ann with no last_name gives "Ann null".
		return mName + " " + mLastName;
	}
	@Override
	public String getFacebookID() {
		return mFacebookId;
	}
	
	protected void parseJSON(JSONObject pObject) {
		try {
			if(pObject.has(JSON_ID))
				mID = pObject.getString(JSON_ID);
			if(pObject.has(JSON_NAME))
				mName = pObject.getString(JSON_NAME);
			if(pObject.has(JSON_LAST_NAME))
				mLastName = pObject.getString(JSON_LAST_NAME);
			if(pObject.has(JSON_FACEBOOK_ID))
				mFacebookId = pObject.getString(JSON_FACEBOOK_ID);		
		} catch(JSONException ex) {
			Log.e("User","JSON Parse Error",ex);
		}
	}

}
