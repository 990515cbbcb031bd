/*
 * Bundles a small and a large bitmap with an album key, name and path. The fields are
 * package-visible and stay null unless the five-argument constructor sets them.
 */
package com.belrorix.mediaplayer.service;

import android.graphics.Bitmap;

/**
 * Represents an Album in the Media store
 */
public class PodcastEntry {
		public PodcastEntry(Bitmap mBitmap, Bitmap mLargeBitmap,
				String mAlbumKey, String mAlbum, String mPath) {
			super();
			this.mBitmap = mBitmap;
			this.mLargeBitmap = mLargeBitmap;
			this.mAlbumKey = mAlbumKey;
			this.mAlbum = mAlbum;
			this.mPath = mPath;
		}

		/**
		 * Leaves every field null, so callers in the same package must assign them directly.
		 */
		public PodcastEntry() {
		}

		Bitmap mBitmap = null;
		Bitmap mLargeBitmap = null;
        String mAlbumKey = null;
        String mAlbum = null;
        String mPath = null;
}
