/*
 * Wraps one Android MediaPlayer for streamed items and sends most control calls through the
 * Playback executor, a one-thread scheduled pool from ServiceModule, so state changes run one at a
 * time in submission order. mPlayerState mirrors the player's lifecycle and decides what start,
 * pause, seekTo and getState may do. Callers set an item with setItem and then call start, which
 * prepares asynchronously and calls start again from the prepared callback. A setItem made while
 * preparing is parked in mNewPrepare until that callback fires. Progress goes out through
 * Publisher as media events and VideoData, and a partial wake lock is held while playing.
 */
package com.belrorix.mediaplayer.youtube;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.view.Surface;

import com.belrorix.data.media.MediaItem;
import com.belrorix.mediaplayer.service.ScreenStateReceiver;

import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

@Singleton
public class PlayerWrapper {

    public enum MediaEvent {
        New,
        Paused,
        Playing,
        Completed;
    }

    /**
     * The wrapper's own record of the MediaPlayer lifecycle, checked before player calls such as
     * start, pause, seekTo and getCurrentPosition.
     */
    protected enum STATE {
        Idle,
        Init,
        Prepared,
        Preparing,
        Started,
        Paused,
        Stopped,
        PlaybackComplete,
        Error;
    }

    protected ScheduledExecutorService mPlaybackExecutor;
    protected Publisher mPublisher;
    protected PowerManager mPowerManager;
    protected ScreenStateReceiver.LockUpdate mLockUpdate;
    protected STATE mPlayerState;
    /**
     * Acquired by StartRunnable and released on pause, completion and error.
     */
    protected PowerManager.WakeLock mWakeLock;
    protected MediaItem mCurrentItem;
    protected MediaPlayer mPlayer;
    /**
     * Set when the player reports a buffering stall and cleared by the buffering update that
     * resumes playback.
     */
    protected boolean mBuffering = false;
    /**
     * Buffer percent at the moment of the stall, the baseline for deciding when enough new data
     * has arrived.
     */
    protected int mStallBuffer = 0;
    /**
     * A start asked for before the item was prepared; onPrepared clears it and calls start again.
     */
    protected boolean mShouldStart = false;
    protected String mTargetYoutube;
    protected MediaPlayer.OnCompletionListener mOnComplete;
    protected VideoData mVideoData;
    /**
     * Item switch queued by setItem during Preparing and run by onPrepared in place of marking the
     * old item Prepared; a later setItem overwrites it, so only the newest request is kept.
     */
    protected Runnable mNewPrepare;
    protected MediaAnalytics mMediaAnalytics;
    protected int mCurrentBuffer;

    @Inject
    public PlayerWrapper(@Named("Playback") ScheduledExecutorService pPlaybackExecutor,
                         Publisher pPublisher, MediaAnalytics pMediaAnalytics, PowerManager pPowerManager,
                         ScreenStateReceiver.LockUpdate pLockUpdate) {
        this.mPublisher = pPublisher;
        this.mPowerManager = pPowerManager;
        this.mLockUpdate = pLockUpdate;
        this.mMediaAnalytics = pMediaAnalytics;
        this.mPlaybackExecutor = pPlaybackExecutor;
        this.setupMediaPlayer();
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PlayerWrapper");
    }

    public MediaItem getItem() {
        return this.mCurrentItem;
    }

    public void setOnComplete(MediaPlayer.OnCompletionListener pListener) {
        mOnComplete = pListener;
    }

    /**
     * While Preparing, the switch is parked in mNewPrepare and replayed by onPrepared once the
     * earlier prepareAsync finishes, so it never interrupts a preparation; in other states it runs
     * on the Playback executor straight away.
     */
    public void setItem(final MediaItem pItem, final String pTargetUrl) {
        if (this.mPlayerState == STATE.Preparing) {
            this.mNewPrepare = new Runnable() {
                @Override
                public void run() {
                    resetHelp();
                    mCurrentItem = pItem;
                    mTargetYoutube = pTargetUrl;
                    event(MediaEvent.New);
                    // A start that came while the earlier item was preparing is kept in
                    // mShouldStart; it prepares and starts this item.
                    if (mShouldStart) {
                        start();
                    }
                }
            };
        } else {
            this.mPlaybackExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    resetHelp();
                    mCurrentItem = pItem;
                    mTargetYoutube = pTargetUrl;
                    event(MediaEvent.New);
                }
            });
        }
    }

    /**
     * Acts only when the player is Started and actually playing; in any other state the pause is
     * dropped. The wake lock is released before the player pauses.
     */
    public void pause() {
        this.mPlaybackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mPlayerState == STATE.Started && mPlayer.isPlaying()) {
                    if (mWakeLock.isHeld()) {
                        mWakeLock.release();
                    }
                    mPlayer.pause();
                    mPlayerState = STATE.Paused;
                    event(MediaEvent.Paused);
                    mLockUpdate.updateLockscreen(false);
                    pegEvent("pause");
                }
            }
        });
    }

    /**
     * Runs only on the Playback executor, from setItem, reset or a parked switch. It is also where
     * mVideoData is first created, so it has to run before prepare, which updates that record.
     */
    protected void resetHelp() {
        mPlayerState = STATE.Idle;
        if (mPlayer.isPlaying()) {
            mPlayer.stop();
        }

        mVideoData = new VideoData(null, 0, 0, VideoData.VideoState.Empty);
        mPublisher.publishVideo(mVideoData);
        mPlayer.reset();
    }

    public void reset() {
        this.mPlaybackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                resetHelp();
            }
        });
    }

    /**
     * Idle or Init queue a prepare and remember the start for onPrepared. In Preparing the request
     * is ignored and any stored start is left for the pending onPrepared. Other states post
     * StartRunnable as a second task, so it runs after work already queued; StartRunnable ignores
     * states it can't start from.
     */
    public void start() {
        this.mPlaybackExecutor.execute(new Runnable() {
            @Override
            public void run() {
                switch (mPlayerState) {
                    case Idle:
                    case Init:
                        prepare();
                        mShouldStart = true;
                        break;
                    case Preparing:
                        // do nothing
                        break;
                    default:
                        mPlaybackExecutor.execute(new StartRunnable());
                        break;
                }
            }
        });
    }

    /**
     * Only non-Local items are prepared; a Local item leaves the state as it was. If setDataSource
     * or prepareAsync throws, the exception is printed and mPlayerState keeps the last value set,
     * e.g. Idle after setDataSource fails.
     */
    public void prepare() {
        Runnable aPlayerRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mCurrentItem.getType() != MediaItem.MediaType.Local) {
                        if (mPlayer.isPlaying()) {
                            mPlayer.stop();
                        }
                        mPlayer.reset();
                        mPlayerState = STATE.Idle;
                        mPlayer.setDataSource(mTargetYoutube);
                        mPlayerState = STATE.Init;
                        mVideoData.updateVideoState(VideoData.VideoState.Loading);
                        mPublisher.publishVideo(mVideoData);
                        mPlayer.prepareAsync();
                        mPlayerState = STATE.Preparing;
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        this.mPlaybackExecutor.execute(aPlayerRunnable);
    }

    /**
     * Runs on the caller's thread, not the executor. The position, in milliseconds as
     * MediaPlayer.seekTo takes it, is passed on only in Prepared, Paused or Started.
     */
    public void seekTo(int pSeekTo) {
        switch (mPlayerState) {
            case Prepared:
            case Paused:
            case Started:
                mPlayer.seekTo(pSeekTo);
            case Idle:
            case Preparing:
            case Init:
            case Stopped:
            case PlaybackComplete:
            case Error:
                break;
        }
    }

    /**
     * Builds a snapshot without the executor. Playing is true only in Started, and the position is
     * read only in the states listed below, otherwise 0. For example, Preparing gives (false, 0)
     * and Paused at 12000 ms gives (false, 12000).
     */
    public StateUpdate getState() {
        StateUpdate aUpdate;
        if (mPlayer == null || mPlayerState.equals(STATE.Error)) {
            aUpdate = new StateUpdate(false, 0);
        } else {
            int aPosition = 0;
            switch (mPlayerState) {
                case Prepared:
                case Paused:
                case Started:
                case Stopped:
                case PlaybackComplete:
                    aPosition = mPlayer.getCurrentPosition();
                    break;
                case Idle:
                case Preparing:
                case Init:
                case Error:
                    break;
            }
            aUpdate = new StateUpdate(mPlayerState == STATE.Started, aPosition);
        }

        return aUpdate;
    }

    /**
     * Playing turns the lock screen's playing flag on and every other event turns it off. The
     * event then goes to the event URI that ServiceContentMonitor observes for its MediaEvent
     * watches.
     */
    protected void event(MediaEvent pEvent) {
        switch (pEvent) {
            case Playing:
                mLockUpdate.updateLockscreen(true);
                break;
            case New:
            case Paused:
            case Completed:
            default:
                mLockUpdate.updateLockscreen(false);
                break;
        }
        mPublisher.publishEvent(pEvent);
    }

    protected void pegEvent(String pEvent) {
        this.mMediaAnalytics.pegCategoryEvent("PlaybackVideo", pEvent);
    }

    /**
     * Runs from the constructor and again from onError after the failed player is released, and
     * each time ends with mPlayerState at Idle.
     */
    protected void setupMediaPlayer() {
        this.mPlayer = new MediaPlayer();
        this.mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayerState = STATE.PlaybackComplete;
                if (mOnComplete != null) {
                    mOnComplete.onCompletion(mp);
                }

                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                event(MediaEvent.Completed);
            }
        });

        this.mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // A parked setItem takes over here; its runnable resets the player and drops the
                // item that just prepared. mShouldStart is left set so that runnable still sees
                // it.
                if (mNewPrepare != null) {
                    mPlaybackExecutor.execute(mNewPrepare);
                    mNewPrepare = null;
                } else {
                    mPlayerState = STATE.Prepared;
                    event(MediaEvent.New);

                    if (mShouldStart) {
                        // Cleared before start() so that, with the state now Prepared, start goes
                        // to StartRunnable instead of preparing again.
                        mShouldStart = false;
                        start();
                    }
                }
            }
        });

        this.mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Error is set here, but setupMediaPlayer below ends at Idle, so afterwards the
                // wrapper is Idle with a new player and the item must be prepared again. Returning
                // true marks the error handled, so MediaPlayer does not call the completion
                // listener.
                mPlayerState = STATE.Error;
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                mVideoData.updateVideoState(VideoData.VideoState.Empty);
                mPublisher.publishVideo(mVideoData);
                mp.release();
                setupMediaPlayer();
                return true;
            }
        });

        this.mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // Zero sizes are skipped and only Youtube items update the published size; the
                // call takes height before width.
                if (width != 0 && height != 0) {
                    if (mCurrentItem.getType().equals(MediaItem.MediaType.Youtube)) {
                        mVideoData.updateVideoSize(height, width);
                        mPublisher.publishVideo(mVideoData);
                    }
                }
            }
        });

        this.mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                mCurrentBuffer = percent;
                // Resumes once the buffer has grown more than 2 points past the stall mark or is
                // full. With a stall at 40, an update of 42 waits and 43 resumes.
                if (mBuffering &&
                        (mCurrentBuffer - mStallBuffer > 2 || mCurrentBuffer == 100)) {
                    mBuffering = false;
                    start();
                }
            }
        });

        this.mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                switch (what) {
                    // A stall pauses playback (which takes effect only from Started) and records
                    // the buffer level. The Loading update is posted to the executor, so it runs
                    // after the queued pause.
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        pause();
                        mStallBuffer = mCurrentBuffer;
                        mBuffering = true;
                        mPlaybackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                mVideoData.updateVideoState(VideoData.VideoState.Loading);
                                mPublisher.publishVideo(mVideoData);
                            }
                        });
                        break;
                    // mBuffering isn't cleared here, so a later buffering update can still call
                    // start, which StartRunnable ignores once Started.
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        start();
                        mPlaybackExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                mVideoData.updateVideoState(VideoData.VideoState.Loaded);
                                mPublisher.publishVideo(mVideoData);
                            }
                        });
                        break;
                }
                return false;
            }
        });

        this.mPlayerState = STATE.Idle;
    }

    @SuppressLint("NewApi")
    public void setSurface(Surface pSurface) {
        // A null surface is passed on to detach video output; a non-null surface that is no longer
        // valid is ignored.
        if (pSurface == null || pSurface.isValid()) {
            this.mPlayer.setSurface(pSurface);
        }
    }

    /**
     * Fades STREAM_MUSIC to pNewVolume in 10 steps 200 ms apart on the Playback executor, then
     * calls pCallback if one is given. If the volume already equals pNewVolume, nothing is
     * scheduled and pCallback is not called.
     */
    public void changeVolume(final AudioManager pManager, int pNewVolume, final VolumeChangeComplete pCallback) {
        final int aOriginalVolume = pManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (pNewVolume != aOriginalVolume) {
            final int aDelta = aOriginalVolume - pNewVolume;
            this.mPlaybackExecutor.schedule(new Runnable() {
                                                protected static final int STEPS = 10;
                                                protected static final int STEP_DELAY = 200;
                                                protected int mCurrentStep = 0;
                                                protected int mCurrentVolume = aOriginalVolume;

                                                @Override
                                                public void run() {
                                                    stepVolume();
                                                    // Step 10 always lands exactly on the target, since
                                                    // delta*10/10 is delta. The first step runs at once
                                                    // and nine more follow at 200 ms, about 1.8 s in
                                                    // all.
                                                    if (mCurrentStep == STEPS) {
                                                        if (pCallback != null) {
                                                            pCallback.onComplete();
                                                        }
                                                    } else {
                                                        mPlaybackExecutor.schedule(this, STEP_DELAY,
                                                                TimeUnit.MILLISECONDS);
                                                    }
                                                }

                                                protected void stepVolume() {
                                                    mCurrentStep++;
                                                    // Integer division truncates toward zero, so a fade
                                                    // from 10 to 4 (delta 6) gives 10, 9, 9, 8, 7, 7, 6,
                                                    // 6, 5, 4, and repeated values skip setStreamVolume.
                                                    int aVolume = aOriginalVolume - (aDelta * mCurrentStep / STEPS);
                                                    if (aVolume != mCurrentVolume) {
                                                        mCurrentVolume = aVolume;
                                                        pManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                                                aVolume, 0);
                                                    }
                                                }
                                            },
                    0, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Prepared logs play and falls through into the Paused path, so first starts and resumes share
     * the wake lock, start, Started, Loaded and Playing steps. Every other state is ignored.
     */
    protected class StartRunnable implements Runnable {
        @Override
        public void run() {
            switch (mPlayerState) {
                case Prepared:
                    pegEvent("play");
                case Paused:
                    if (!mWakeLock.isHeld()) {
                        mWakeLock.acquire();
                    }
                    mPlayer.start();
                    pegEvent("player active");
                    mPlayerState = STATE.Started;
                    mVideoData.updateVideoState(VideoData.VideoState.Loaded);
                    mPublisher.publishVideo(mVideoData);
                    event(MediaEvent.Playing);
                case Idle:
                case Preparing:
                case Started:
                case Init:
                case Stopped:
                case PlaybackComplete:
                case Error:
                default:
                    break;
            }
        }
    }

    public interface VolumeChangeComplete {
        void onComplete();
    }
}
