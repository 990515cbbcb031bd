/*
 * Models a playlist from a soundboard service whose JSON record links to a YouTube playlist, and
 * carries it through Android parcels and Java externalization. The JSON constructor reads the id,
 * name, description, permalink, thumbnail image and artist ids. It then takes the YouTube playlist
 * id from the list query parameter of youtube_url. Both writers put the base class part first,
 * then six strings and the artist ids packed into one string, and the readers take them back in
 * that order.
 */
package com.belrorix.mediaplayer.youtube.mediaType;

import android.net.Uri;
import android.os.Parcel;
import android.util.Log;

import com.belrorix.data.media.MediaList;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundboardPlaylist extends BasePlaylist implements MediaList.ISoundboardPlaylist,
		Externalizable {
	
	//**** BEGIN Static Declarations ****************************************** 	
	protected final static String JSON_ID = "id";
	/**
	 * The id and name keys are shared with Artist, whose entries in the artists array use the same
	 * field names.
	 */
	protected final static String JSON_NAME = "name";
	protected final static String JSON_DESCRIPTION = "description";
	protected final static String JSON_URL = "youtube_url";
	protected final static String JSON_IMAGES = "images";
	protected final static String JSON_PERMALINK = "permalink";
	protected final static String JSON_ARTISTS = "artists";
	
	//**** BEGIN Helper Declarations ****************************************** 	 
	protected static class Images implements MediaList.ISoundboardPlaylist.IImages {
		/**
		 * Keys inside the images object; the playlist constructor keeps only the thumb value, as
		 * its icon.
		 */
		protected final static String JSON_THUMB = "thumb";
		protected final static String JSON_MEDIUM = "medium";
		protected final static String JSON_ORIGINAL = "original";
		protected String mThumb, mMedium, mOriginal;
		public Images(String pThumb) {
			mThumb = pThumb;
		}
		
		/**
		 * Reads each size that is present, in the order medium, original, thumb; a JSONException
		 * stops reading at that point, leaves the later sizes null and is only logged.
		 */
		public Images(JSONObject pObject) {
			try {
				if(pObject.has(JSON_MEDIUM))
					mMedium = pObject.getString(JSON_MEDIUM);
				if(pObject.has(JSON_ORIGINAL))
					mOriginal = pObject.getString(JSON_ORIGINAL);
				if(pObject.has(JSON_THUMB))
					mThumb = pObject.getString(JSON_THUMB);
			} catch (JSONException ex) {
				Log.e("YouTubePlaylist.Image", "JSON Exception", ex); 
			}
		}
		@Override
		public String getMedium() {
			return mMedium;
		}
		@Override
		public String getOriginal() {
			return mOriginal;
		}
		@Override
		public String getThumb() {
			return mThumb;
		}
	}
	
	protected static class Artist implements MediaList.ISoundboardPlaylist.IArtist {
		protected String mID, mName;
		/**
		 * A missing key leaves its field null; a JSONException is logged and stops reading at that
		 * point.
		 */
		public Artist(JSONObject pObject) {
			try {
				if(pObject.has(JSON_ID))
					mID = pObject.getString(JSON_ID);
				
				if(pObject.has(JSON_NAME))
					mName = pObject.getString(JSON_NAME);
			} catch (JSONException ex) {
				Log.e("YouTubePlaylist.Artist", "JSON Exception", ex); 
			}
		}
		@Override
		public String getArtistID() {
			return mID;
		}
		@Override
		public String getName() {
			return mName;
		} 
		
	}
	//**** END Helper Declarations ****************************************** 	

	protected String mSoundboardID = "",
		mSoundboardURI,
		mYoutubeID, mDescription, mIconURI, mTitle;
	/**
	 * Holds only artist ids, not names; stays null when the JSON has no artists key.
	 */
	protected List<String> mArtistIds;
	
	/**
	 * Reads only this class's fields and does not pass the Parcel to a BasePlaylist constructor,
	 * so the Parcel must have been written by writeToParcel here, whose leading type name CREATOR
	 * has already read.
	 */
	public SoundboardPlaylist(Parcel pParcel) {
		readFromParcel(pParcel);
	}
	
	/**
	 * Fills the base part and this class's fields through readExternal; an IOException or
	 * ClassNotFoundException is printed, and fields not yet read keep their defaults.
	 */
	public SoundboardPlaylist(ObjectInput pInput) {
		try {
			this.readExternal(pInput);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}	
	
	/**
	 * Keeps the given list itself rather than a copy, so later changes to pArtistIds show through
	 * getArtistIDs.
	 */
	public SoundboardPlaylist(String pSoundboardID, String pSoundboardURI, String pYouTubeID, String pTitle, String pDescription, 
			String pIconURI, List<String> pArtistIds) {
		mSoundboardID = pSoundboardID;
		mSoundboardURI = pSoundboardURI;
		mYoutubeID = pYouTubeID;
		mDescription = pDescription;
		mIconURI = pIconURI;
		mTitle = pTitle;
		mArtistIds = pArtistIds;
	}
	
	/**
	 * Each key is optional, and a missing key leaves its field at its default: an empty id, and
	 * null for the rest. A JSONException is logged and skips every key after the failing one, for
	 * example a non-object images value, which skips permalink and artists.
	 */
	public SoundboardPlaylist(JSONObject pObject) {		
		String youTubeURL = null;
		
		try {
			if(pObject.has(JSON_ID))
				mSoundboardID = pObject.getString(JSON_ID);
			if(pObject.has(JSON_NAME))
				mTitle = pObject.getString(JSON_NAME);
			if(pObject.has(JSON_DESCRIPTION))
				mDescription = pObject.getString(JSON_DESCRIPTION);
			if(pObject.has(JSON_URL))
				youTubeURL = pObject.getString(JSON_URL);
			
			if(pObject.has(JSON_IMAGES)) {
				JSONObject imagesObject = pObject.getJSONObject(JSON_IMAGES);
				// Only the thumbnail URL is kept; the medium and original sizes are dropped.
				mIconURI = new Images(imagesObject).getThumb();
			}
			
			if(pObject.has(JSON_PERMALINK))
				mSoundboardURI = pObject.getString(JSON_PERMALINK);

			if(pObject.has(JSON_ARTISTS)) {
				// Artist names are discarded; each entry adds its id, which is null when that
				// entry has no id key.
				mArtistIds = new ArrayList<String>();
				for (MediaList.ISoundboardPlaylist.IArtist aArtist : buildArtists(pObject.getJSONArray(JSON_ARTISTS)))
					mArtistIds.add(aArtist.getArtistID());
			}
			
			
		} catch (JSONException ex) {
			Log.e("YouTubePlaylist", "JSON Exception", ex); 
		}
		
		// Runs even after a JSONException or a missing youtube_url, so the YouTube id is derived
		// from whatever URL was read, and stays null when none was.
		mYoutubeID = youTubeURL == null ? null : getPlaylistIDFromURL(youTubeURL);
	}
	
	/**
	 * Returns the value of the list query parameter, or null when there is none; a URL whose query
	 * is list=ABC&index=2 yields ABC.
	 */
	protected static String getPlaylistIDFromURL(String pURL) {
		Uri aURI = Uri.parse(pURL);
		return aURI.getQueryParameter(LIST);
	}
	
	/**
	 * Builds one Artist per array element, in order; an element that is not an object throws
	 * JSONException, which the JSON constructor logs.
	 */
	protected static List<MediaList.ISoundboardPlaylist.IArtist> buildArtists(JSONArray pArray) throws JSONException {
		List<MediaList.ISoundboardPlaylist.IArtist> artists = new ArrayList<MediaList.ISoundboardPlaylist.IArtist>(pArray.length());
		
		for(int j=0; j < pArray.length(); j++) {
			JSONObject artistObject = pArray.getJSONObject(j);
			Artist anArtist = new Artist(artistObject);
			artists.add(anArtist);
		}
		
		return artists;
	}
	
	protected final static String LIST = "list";
	//**** END Static Declarations ****************************************** 
	@Override
	public MediaList.IShellPlaylist getShell() {
		// The anonymous shell reads mSoundboardID each time getID is called, so it follows this
		// playlist's current id instead of keeping a snapshot.
		return new MediaList.IShellPlaylist() {
			@Override
			public MediaList.ListType getType() {
				return MediaList.ListType.Shell;
			}
			@Override
			public MediaList.IShellPlaylist getShell() {
				return this;
			}
			@Override
			public MediaList.ListType getSource() {
				return MediaList.ListType.SoundboardPlaylist;
			}
			@Override
			public String getID() {
				return mSoundboardID;
			} };
	}
	@Override
	public MediaList.ListType getType() {
		return MediaList.ListType.SoundboardPlaylist;
	}
	@Override
	public String getDescription() {
		return mDescription;
	}
	@Override
	public String getIcon() {
		return mIconURI;
	}
	@Override
	public String getYouTubePlaylistID() {
		return mYoutubeID;
	}
	@Override
	public String getSoundboardURI() {
		return mSoundboardURI;
	}
	@Override
	public String getName() {
		return mTitle;
	}
	@Override
	public List<String> getArtistIDs() {
		return mArtistIds;
	}
	@Override
	public String getSoundboardID() {
		return mSoundboardID;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * Reads in the same order that writeToParcel writes after its base part;
	 * BaseMediaItem.expandStrings unpacks the artist string.
	 */
	protected void readFromParcel(Parcel in) {
		mSoundboardID = in.readString();
		mSoundboardURI = in.readString();
		mYoutubeID = in.readString();
		mDescription = in.readString();
		mIconURI = in.readString();
		mTitle = in.readString();
		mArtistIds = BaseMediaItem.expandStrings(in.readString());
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mSoundboardID);
		dest.writeString(mSoundboardURI);
		dest.writeString(mYoutubeID);
		dest.writeString(mDescription);
		dest.writeString(mIconURI);
		dest.writeString(mTitle);
		dest.writeString(BaseMediaItem.compactStrings(mArtistIds));
	}
	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		// Base part first, mirroring writeExternal; because every field is a String, swapping two
		// reads would silently put values into the wrong fields.
		super.readExternal(input);
		mSoundboardID = (String) input.readObject();
		mSoundboardURI = (String) input.readObject();
		mYoutubeID = (String) input.readObject();
		mDescription = (String) input.readObject();
		mIconURI = (String) input.readObject();
		mTitle = (String) input.readObject();
		mArtistIds = BaseMediaItem.expandStrings((String) input.readObject());
	}
	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		super.writeExternal(output);
		output.writeObject(mSoundboardID);
		output.writeObject(mSoundboardURI);
		output.writeObject(mYoutubeID);
		output.writeObject(mDescription);
		output.writeObject(mIconURI);
		output.writeObject(mTitle);
		output.writeObject(BaseMediaItem.compactStrings(mArtistIds));
	}

}
