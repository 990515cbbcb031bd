package com.belrorix.facebook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * Fetches Facebook profile pictures.
 */
public class FacebookUtils {

    /**
     * The user's picture scaled to pSize square, or the app's generic user picture when it cannot
     * be had.
     */
    public static Bitmap downloadBitmap(Context pContext, String pFacebookID, int pSize) {
        Bitmap aBitmap = downloadNormalBitmap(pFacebookID, pSize);
        if (aBitmap == null) {
            // The fallback is decoded from the bundled resource and scaled to the same square, so
            // callers get a pSize bitmap either way.
            aBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(pContext.getResources(),
                com.belrorix.mediaplayer.R.drawable.generic_user_big), pSize, pSize, true);
        }
        return aBitmap;
    }

    /**
     * The user's picture scaled to pSize square, or null when it cannot be had.
     */
    public static Bitmap downloadNormalBitmap(String pFacebookID, int pSize) {
        try {
            // Any failure to fetch or decode is logged and gives null.
            InputStream aStream = new URL("https://graph.facebook.com/" + pFacebookID + "/picture?type=normal").openStream();
            try {
                Bitmap aBitmap = BitmapFactory.decodeStream(aStream);
                // decodeStream gives null for data it cannot read. Scaling to pSize by pSize does
                // not keep the aspect ratio.
                return (aBitmap == null) ? null : Bitmap.createScaledBitmap(aBitmap, pSize, pSize, true);
            } finally {
                // The stream is closed whether decoding succeeds or not.
                aStream.close();
            }
        } catch (Exception e) {
            Log.w("FacebookUtils", "No picture for " + pFacebookID + ": " + e);
            return null;
        }
    }
}
