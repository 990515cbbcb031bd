package com.belrorix.mediaplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

    /**
     * The audio table of the phone's own storage volume, beside external and internal.
     */
    public static final Uri sPhoneMediaStorageUri = MediaStore.Audio.Media.getContentUri("phoneStorage");

    /**
     * Podcasts are flagged in the media store (IS_PODCAST) from Froyo on.
     */
    public static boolean isPodcastSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }

    public static void showLongToast(Context pContext, String pText) {
        // Toast.makeText needs a thread with a Looper, so callers off the UI thread, as in
        // MosaicArtistPage.serverError, post to it first.
        Toast.makeText(pContext, pText, Toast.LENGTH_LONG).show();
    }
}
