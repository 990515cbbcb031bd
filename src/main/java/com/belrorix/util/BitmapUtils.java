/*
 * Decodes bitmaps from a file or a URL and shrinks them to a target width while keeping the aspect
 * ratio; the URL loader scales only images wider than the target.
 */
package com.belrorix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The bitmap statics that the image caches share.
 */
public class BitmapUtils {
	
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int reqWidth) {
    // Raw width of image
    final int width = options.outWidth;
    int inSampleSize = 1;

    // Integer division floors the ratio, so a width of 1000 asked at 300 gives 3, and any width at
    // or below the request keeps 1.
    if (width > reqWidth) {

        // Sample by the integer ratio of the raw width to the requested width
        inSampleSize = width / reqWidth;
    }
    return inSampleSize;
}


	
	public static Bitmap getBitmap(File pFile) {
		return BitmapFactory.decodeFile(pFile.getAbsolutePath());
	}
	
	public static Bitmap scaleBitmap(Bitmap pBitmap, int pTargetWidth) {
		float aScale = ((float)pTargetWidth / (float)(pBitmap.getWidth()));
		Bitmap aRet = Bitmap.createScaledBitmap(pBitmap, (int)(pBitmap.getWidth() * aScale), (int)(pBitmap.getHeight() * aScale), true);
		// Whenever a new bitmap is made the input one is recycled, so callers must use only the
		// returned bitmap.
		if (aRet != pBitmap) {
			pBitmap.recycle();
			pBitmap = aRet;
		}
		return pBitmap;
	}
	
	public static Bitmap getBitmap(String pURL, int pTargetWidth) {
		Bitmap aRet = null;
		
		try {
			InputStream aInput = new URL(pURL).openStream();
			
			aRet = BitmapFactory.decodeStream(aInput);
			
			if (aRet != null && aRet.getWidth() > pTargetWidth) {
				aRet = scaleBitmap(aRet, pTargetWidth);
			}
		} catch (IOException aIO) {
			aRet = null;
		}
		
		return aRet;
	}
}
