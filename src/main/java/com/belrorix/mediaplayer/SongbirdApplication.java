/*
 * Sets up process-wide state when the app starts and hands out objects that the screens share. The
 * soundboard server and Facebook singletons are initialised with the application context, and a
 * receiver is registered for screen on and off broadcasts. getSoundBoardPrefs builds new
 * preferences on each call. getYouTube creates one YouTubeServiceProvider on first use and keeps
 * it; its delegate binds and unbinds YouTubePlayerService by class name through this application
 * context.
 */
package com.belrorix.mediaplayer;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;

import com.belrorix.mediaplayer.service.ScreenStateReceiver;
import com.belrorix.mediaplayer.youtube.YouTubeServiceProvider;
import com.belrorix.facebook.FacebookAPI;
import com.belrorix.soundboard.SoundBoardPrefs;
import com.belrorix.soundboard.SoundboardServer;

/**
 * The application object, holding what the screens and services share.
 */
public class SongbirdApplication extends Application {

    protected YouTubeServiceProvider mYouTube;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity or service is created, so the singletons
        // are initialised before any screen can use them.
        SoundboardServer.get().init(this);
        FacebookAPI.get().init(this);
        // ACTION_SCREEN_ON and ACTION_SCREEN_OFF reach only receivers registered at run time.
        // Registering on the application keeps this receiver for the life of the process.
        IntentFilter aScreenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        aScreenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenStateReceiver(), aScreenFilter);
    }

    public SoundBoardPrefs getSoundBoardPrefs() {
        return new SoundBoardPrefs(this);
    }

    /**
     * The one connection to YouTubePlayerService that the screens share.
     */
    public YouTubeServiceProvider getYouTube() {
        // Created on the first call; every later call returns the same provider.
        if (mYouTube == null) {
            mYouTube = new YouTubeServiceProvider(new YouTubeServiceProvider.Delegate() {
                @Override
                public void bindYoutubeService(ServiceConnection pConnection) {
                    // The application is the binding context, so the binding is not tied to any
                    // activity. BIND_AUTO_CREATE starts the service if it is not already running.
                    Intent aIntent = new Intent().setClassName(SongbirdApplication.this,
                            "com.belrorix.mediaplayer.youtube.YouTubePlayerService");
                    bindService(aIntent, pConnection, BIND_AUTO_CREATE);
                }

                @Override
                public void unbindYouTube(ServiceConnection pConnection) {
                    // pConnection must be the one passed to bindYoutubeService; unbindService
                    // throws IllegalArgumentException for a connection that is not bound.
                    unbindService(pConnection);
                }
            });
        }
        return mYouTube;
    }
}
