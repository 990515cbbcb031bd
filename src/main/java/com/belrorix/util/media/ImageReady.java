/*
 * Callback that reports, for a string key, either the loaded bitmap or the exception.
 */
package com.belrorix.util.media;

import android.graphics.Bitmap;

public interface ImageReady {

	void ready(String key,Bitmap bitmap);
	void error(String key,Exception e);
		
}
