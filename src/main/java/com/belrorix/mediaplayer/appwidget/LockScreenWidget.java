/*
 * Reads the current media once at creation through CurrentMediaProvider. From it, it fills the
 * lock-screen title and artist and prepares a start intent for YouTubePlayerService. That intent
 * carries the like flag and, where known, the title, playlist name, link, icon and description.
 * The static getters read those extras back with the same keys, so the receiving side can decode
 * the intent without knowing them. The intent is sent only when the share view is pressed.
 */
package com.belrorix.mediaplayer.appwidget;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrorix.data.media.MediaList;
import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.youtube.provider.CurrentMediaProvider;
import com.belrorix.mediaplayer.youtube.provider.YouTubeWrapper;

/**
 * The lock-screen activity that ScreenStateReceiver starts: the current title and artist, and a
 * Like that hands them to YouTubePlayerService.
 */
public class LockScreenWidget extends Activity {

	/**
	 * Extra keys shared by the intent built in onCreate and the static getters below.
	 */
	protected static final String LIKE = "com.belrorix.mediaplayer.LOCK_LIKE";
	protected static final String ARTIST = "com.belrorix.mediaplayer.LOCK_ARTIST";
	protected static final String TITLE = "com.belrorix.mediaplayer.LOCK_TITLE";
	protected static final String LINK = "com.belrorix.mediaplayer.LOCK_LINK";
	protected static final String IMAGE = "com.belrorix.mediaplayer.LOCK_IMAGE";
	protected static final String DESCRIPTION = "com.belrorix.mediaplayer.LOCK_DESCRIPTION";

	/**
	 * Returns false when the extra is absent, so any other intent reaching the service is not
	 * taken as a like.
	 */
	public static boolean isFacebookLike(Intent pIntent) {
		return pIntent.getBooleanExtra(LIKE, false);
	}

	public static String getArtist(Intent pIntent) {
		return pIntent.getStringExtra(ARTIST);
	}

	public static String getTitle(Intent pIntent) {
		return pIntent.getStringExtra(TITLE);
	}

	public static String getLink(Intent pIntent) {
		return pIntent.getStringExtra(LINK);
	}

	public static String getImage(Intent pIntent) {
		return pIntent.getStringExtra(IMAGE);
	}

	public static String getDescription(Intent pIntent) {
		return pIntent.getStringExtra(DESCRIPTION);
	}

	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		setContentView(R.layout.lock_screen_appwidget);

		final Intent aLike = new Intent().setClassName(this, "com.belrorix.mediaplayer.youtube.YouTubePlayerService");
		aLike.putExtra(LIKE, true);
		// A null projection and selection ask for every column of the provider's current media
		// row.
		Cursor aCursor = getContentResolver().query(CurrentMediaProvider.MEDIA_CONTENT_URI, null, null, null, null);
		// A cursor without columns means nothing has played yet.
		if (aCursor.getColumnCount() > 0 && aCursor.moveToFirst()) {
			YouTubeWrapper aWrapper = new YouTubeWrapper(aCursor);
			MediaList.ISoundboardPlaylist aPlaylist = aWrapper.getPlaylist();
			// Title and artist are filled independently. A missing item or playlist leaves its
			// extras unset, the getters then return null, and TextView shows null as empty text.
			if (aWrapper.getMediaItem() != null) {
				aLike.putExtra(TITLE, aWrapper.getMediaItem().getTitle());
			}
			if (aPlaylist != null) {
				aLike.putExtra(ARTIST, aPlaylist.getName());
				aLike.putExtra(LINK, aPlaylist.getSoundboardURI());
				aLike.putExtra(IMAGE, aPlaylist.getIcon());
				aLike.putExtra(DESCRIPTION, aPlaylist.getDescription());
			}
		}
		// Closed before the views are filled, because everything needed has already been copied
		// into aLike.
		aCursor.close();
		((TextView) findViewById(R.id.lockscreen_song_name)).setText(getTitle(aLike));
		((TextView) findViewById(R.id.lockscreen_artist_album_name)).setText(getArtist(aLike));

		// aLike is final so the listener can capture it. Each press starts the service again with
		// the same extras.
		findViewById(R.id.lockscreen_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View pView) {
				startService(aLike);
			}
		});
	}
}
