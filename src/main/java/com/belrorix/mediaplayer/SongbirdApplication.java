package com.belrorix.mediaplayer;

import android.app.Application;

/**
 * The application object, holding what the screens and services share.
 */
public class SongbirdApplication extends Application {
}
