/*
 * Runs one-shot callbacks when particular content URIs change. Callers register a Runnable under a
 * Watch with addWatch. A ContentObserver for each Watch, delivered on the injected Handler, drains
 * that Watch's stack and hands each Runnable still reachable to the Work executor. Each
 * registration fires at most once, on the next change after it was added, and must be added again
 * to hear later changes. shutdown unregisters all four observers.
 */
package com.belrorix.mediaplayer.youtube;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;

import com.belrorix.mediaplayer.youtube.provider.CurrentMediaProvider;
import com.belrorix.mediaplayer.youtube.provider.PlaylistProvider;
import com.belrorix.mediaplayer.youtube.provider.YouTubeListProvider;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Stack;
import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Named;

public class ServiceContentMonitor {

    protected ContentResolver mResolver;
    protected ContentObserver mSoundboardPlaylist;
    protected ContentObserver mYouTubePlaylist;
    protected ContentObserver mYouTubeVideo;
    protected ContentObserver mMediaEvent;
    /**
     * One stack per Watch, filled for every Watch value in the constructor so lookups never return
     * null. Entries are weak references, so a Runnable the caller doesn't hold elsewhere may be
     * collected and skipped without notice.
     */
    protected HashMap<Watch, Stack<WeakReference<Runnable>>> mRunnerMap;
    protected ExecutorService mExecutor;
    protected Handler mHandler;

    @Inject
    public ServiceContentMonitor(ContentResolver pResolver, @Named("Work") ExecutorService pExecutor,
                                 Handler pHandler) {
        this.mResolver = pResolver;
        this.mExecutor = pExecutor;
        this.mHandler = pHandler;
        this.mRunnerMap = new HashMap<Watch, Stack<WeakReference<Runnable>>>();
        for (Watch aWatch : Watch.values()) {
            mRunnerMap.put(aWatch, new Stack<WeakReference<Runnable>>());
        }

        setupObservers();
    }

    public void addWatch(Runnable pRunnable, Watch pWatch) {
        this.mRunnerMap.get(pWatch).add(new WeakReference<Runnable>(pRunnable));
    }

    /**
     * Pops until the stack is empty, so the newest registration is dispatched first and the stack
     * ends empty; cleared references are dropped. The Work executor has a single thread in
     * ServiceModule, so runners execute one at a time in pop order.
     */
    protected void executeRunners(Stack<WeakReference<Runnable>> pRunnerStack) {
        Runnable aRunner;
        while (!pRunnerStack.isEmpty()) {
            aRunner = pRunnerStack.pop().get();
            if (aRunner != null) {
                mExecutor.execute(aRunner);
            }
        }
    }

    protected void setupObservers() {
        this.mYouTubePlaylist = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                executeRunners(mRunnerMap.get(Watch.YouTubePlaylist));
            }
        };
        this.mYouTubeVideo = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                executeRunners(mRunnerMap.get(Watch.YouTubeVideo));
            }
        };
        this.mSoundboardPlaylist = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                executeRunners(mRunnerMap.get(Watch.SoundboardPlaylist));
            }
        };
        this.mMediaEvent = new ContentObserver(mHandler) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                executeRunners(mRunnerMap.get(Watch.MediaEvent));
            }
        };
        // notifyForDescendants is false, so only changes reported on these exact URIs trigger the
        // watchers.
        this.mResolver.registerContentObserver(PlaylistProvider.YOUTUBE_PLAYLIST_URI, false, mYouTubePlaylist);
        this.mResolver.registerContentObserver(YouTubeListProvider.YOUTUBE_VIDEO_URI, false, mYouTubeVideo);
        this.mResolver.registerContentObserver(PlaylistProvider.SOUNDBOARD_PLAYLIST_URI, false, mSoundboardPlaylist);
        this.mResolver.registerContentObserver(CurrentMediaProvider.EVENT_CONTENT_URI, false, mMediaEvent);
    }

    /**
     * Runnables already registered stay in their stacks after shutdown.
     */
    public void shutdown() {
        this.mResolver.unregisterContentObserver(mSoundboardPlaylist);
        this.mResolver.unregisterContentObserver(mYouTubePlaylist);
        this.mResolver.unregisterContentObserver(mYouTubeVideo);
        this.mResolver.unregisterContentObserver(mMediaEvent);
    }

    public enum Watch {
        SoundboardPlaylist,
        YouTubePlaylist,
        YouTubeVideo,
        MediaEvent;
    }
}
