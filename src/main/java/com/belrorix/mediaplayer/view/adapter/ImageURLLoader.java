package com.belrorix.mediaplayer.view.adapter;

import com.belrorix.util.BitmapUtils;

/**
 * Fetches a cache entry's picture from its address; a picture that can't be had caches the
 * missing image.
 */
public class ImageURLLoader extends BitmapCache.ImageLoader {

    @Override
    public void run() {
        // The result goes to cacheBitmap even when it is null.
        cacheBitmap(BitmapUtils.getBitmap(mCacheEntry.getSource(), Integer.MAX_VALUE));
    }
}
