/*
 * Callback that receives a key and its bitmap when that bitmap is removed.
 */
package com.belrorix.util.media;

import android.graphics.Bitmap;

public interface BitmapRemovedListener<K> {

    public void bitmapRemoved(K key, Bitmap bitmap);
}
