/*
 * Dagger module that supplies Android system services from the injected Context, plus the two
 * shared executors. complete = false lets it rely on bindings defined elsewhere, such as the
 * Context from the included ContextModule.
 */
package com.belrorix.mediaplayer.youtube;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.belrorix.analytics.Analytics;
import com.belrorix.analytics.AnalyticsProvider;

import dagger.Provides;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.inject.Named;
import javax.inject.Singleton;

@dagger.Module(complete = false,
        injects = {Publisher.class, ScheduledExecutorService.class,
                YouTubeMediaButton.class, ServiceContentMonitor.class,
                PlayerWrapper.class, IPlaylistControls.class,
                YouTubePlayerService.YoutubeBinder.class},
        includes = {ContextModule.class}, library = true)
public class ServiceModule {

    public static final String PLAYBACK = "Playback";
    public static final String WORK = "Work";

    @Provides
    AudioManager getAudioManager(Context pContext) {
        return (AudioManager) pContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Provides
    TelephonyManager getTelephonyManager(Context pContext) {
        return (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Provides
    PowerManager getPowerManager(Context pContext) {
        return (PowerManager) pContext.getSystemService(Context.POWER_SERVICE);
    }

    // Single-thread singleton that ServiceContentMonitor uses to run watch callbacks one at a
    // time.
    @Provides @Named(WORK) @Singleton ExecutorService getWorkExecutor(Context pContext) {
        return Executors.newSingleThreadExecutor();
    }

    // Singleton pool with one thread. PlayerWrapper posts its work here, so player operations run
    // in submission order, and changeVolume schedules its delayed fade steps here.
    @Provides @Named(PLAYBACK) @Singleton ScheduledExecutorService getPlayExecutor(Context pContext) {
        return Executors.newScheduledThreadPool(1);
    }

    // Requests for an unqualified ScheduledExecutorService receive the same Playback singleton.
    @Provides ScheduledExecutorService getScheduled(@Named(PLAYBACK) ScheduledExecutorService pCycle) {
        return pCycle;
    }

    @Provides ContentResolver getResolver(Context pContext) {
        return pContext.getContentResolver();
    }

    @Provides ConnectivityManager getConnectivityManager(Context pContext) {
        return (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    // Bound as a singleton, so Analytics.get() is called once per object graph.
    @Provides
    @Singleton
    AnalyticsProvider getAnalyticsProvider() {
        return Analytics.get();
    }
}
