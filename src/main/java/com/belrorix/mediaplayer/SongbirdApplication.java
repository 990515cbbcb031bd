package com.belrorix.mediaplayer;

import android.app.Application;

import com.belrorix.facebook.FacebookAPI;
import com.belrorix.soundboard.SoundBoardPrefs;
import com.belrorix.soundboard.SoundboardServer;

/**
 * The application object, holding what the screens and services share.
 */
public class SongbirdApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SoundboardServer.get().init(this);
        FacebookAPI.get().init(this);
    }

    public SoundBoardPrefs getSoundBoardPrefs() {
        return new SoundBoardPrefs(this);
    }
}
