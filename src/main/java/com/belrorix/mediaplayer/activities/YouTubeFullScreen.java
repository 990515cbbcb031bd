/*
 * Shows a video that plays in a separate YouTube player service, drawing it onto a SurfaceView and
 * offering a standard MediaController for it. Each user action becomes a Command that is packed
 * into an Intent and sent with startService. State comes back through two loaders over
 * CurrentMediaProvider: one reports the current media item and its player event, the other the
 * video's load state and dimensions. While the service reports playing, a runnable polls it every
 * 500 ms and feeds the position into ControllerWrapper, which the MediaController reads. The
 * surface is given to the service when it is created and withdrawn by sending null on pause, on a
 * video change or on a turn to portrait. The video size is applied only once both the surface
 * exists and the video is Loaded.
 */
package com.belrorix.mediaplayer.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.belrorix.data.media.MediaItem;
import com.belrorix.logic.DisplayLogic;
import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.SongbirdApplication;
import com.belrorix.mediaplayer.widgets.AnimationImage;
import com.belrorix.mediaplayer.youtube.IYoutubeService;
import com.belrorix.mediaplayer.youtube.PlayerWrapper;
import com.belrorix.mediaplayer.youtube.VideoData;
import com.belrorix.mediaplayer.youtube.YouTubePlayerService;
import com.belrorix.mediaplayer.youtube.YouTubePlayerService.Command;
import com.belrorix.mediaplayer.youtube.YouTubeServiceProvider;
import com.belrorix.mediaplayer.youtube.provider.CurrentMediaProvider;
import com.belrorix.mediaplayer.youtube.provider.TypeWrapper;
import com.belrorix.mediaplayer.youtube.provider.VideoDataWrapper;
import com.belrorix.mediaplayer.youtube.provider.YouTubeWrapper;

public class YouTubeFullScreen extends FragmentActivity implements SurfaceHolder.Callback
{
    protected MediaController mController;
    protected ControllerWrapper mControlWrapper;
    protected SurfaceView mVideoView;
    protected VideoData mVideoData;
    protected PowerManager.WakeLock mWakeLock;
    protected Handler mHandler;
    protected boolean mSurfaceCreated = false;
    protected DisplayLogic.Display mVideoSize;
    protected PowerManager mPowerManager;
    protected AnimationImage mSpinner;
    
    /**
     * Polls the service and pushes its position and playing flag into the controller wrapper, then
     * reschedules itself only while playing. The removeCallbacks call before the repost keeps at
     * most one pending copy, since processEvent and setupMediaUpdate also start it.
     */
    protected Runnable mDurationUpdate = new Runnable()
    {
        @Override
        public void run()
        {
            getYouTube().getYoutubeService(new YouTubeServiceProvider.YoutubeConnection()
            {
                @Override
                public void onConnected(IYoutubeService pService) throws RemoteException
                {
                    boolean isPlaying = pService.getState().isPlaying();
                    mControlWrapper.setPosition(pService.getState().getPosition());
                    mControlWrapper.setPlaying(isPlaying);
                    
                    mHandler.removeCallbacks(mDurationUpdate);
                    if (isPlaying)
                    {
                        mHandler.postDelayed(mDurationUpdate, 500);
                    }
                }
            });
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.fullscreen_video);
        mVideoView = (SurfaceView) findViewById(R.id.fullscreen_video_surface);
        
        // Created on the main thread, so the polling runnable and its posts run there and may
        // touch views.
        mHandler = new Handler();
        
        mSpinner = (AnimationImage) findViewById(R.id.fullscreen_video_spinner);
        AnimationDrawable aSpinner = (AnimationDrawable) getResources().getDrawable(R.drawable.spinner);
        mSpinner.setImageDrawable(aSpinner);
        mSpinner.setAnimation(aSpinner);
        
        mPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
     
        mVideoView.getHolder().addCallback(this);
        
        mVideoView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleControllerDisplay();
            }
        });
        
        // The controller and wrapper are rebuilt on every resume. The wrapper's delegate routes
        // controller actions into sendYouTubeCommand.
        mController = new MediaController(this);
        mControlWrapper = new ControllerWrapper(new ControllerWrapper.Delegate()
        {
            @Override
            public void sendCommand(Command pCommand, Object... pObjects)
            {
                sendYouTubeCommand(pCommand, pObjects);
            }
        });
        
        // setPrevNextListeners takes the next listener first and the previous one second. Each
        // pauses the old video, switches, then hides the surface until a Playing event shows it
        // again.
        mController.setPrevNextListeners(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendYouTubeCommand(Command.Pause);
                sendYouTubeCommand(Command.Next);
                videoChange();
            }
        }, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                sendYouTubeCommand(Command.Pause);
                sendYouTubeCommand(Command.Previous);
                videoChange();
            }
        });
        
        setupMediaUpdate();
        setupVideoUpdate();
        
        // Acquired on each resume and released in onPause, so acquire and release stay paired
        // across the lifecycle.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK,
                "YouTubeFullScreen");
        mWakeLock.acquire();
    }
    
    protected void videoChange()
    {
        // Hidden together with detaching the surface; processEvent's Playing case makes the view
        // visible again.
        mVideoView.setVisibility(View.INVISIBLE);
        sendYouTubeCommand(Command.SetSurface, (Object)null);
    }
    
    protected void toggleControllerDisplay()
    {
        if (mController.isShowing())
        {
            mController.hide();
        }
        else
        {
            // Shows the controller and hides it again on its own after 3000 ms.
            mController.show(3000);
        }
    }
    
    @Override
    protected void onPause()
    {
      super.onPause();
      
      // Detaches the surface before the activity leaves the foreground, so the service no longer
      // holds a surface that may be destroyed.
      sendYouTubeCommand(Command.SetSurface, (Object)null);
      mWakeLock.release();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Drops any pending poll so the runnable no longer runs against this destroyed activity.
        mHandler.removeCallbacks(mDurationUpdate);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Only a turn to portrait ends full screen; the surface is released before finish so the
        // service stops drawing into it.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            sendYouTubeCommand(Command.SetSurface, (Object)null);
            finish();
        }
    }
    
    /**
     * No result comes back from this call. Command.setup writes the command and its arguments into
     * a fresh Intent, startService delivers it to the service, and any state change returns
     * through the loaders.
     */
    protected void sendYouTubeCommand(Command pCommand, Object... pObjects)
    {
        Intent aIntent = new Intent(getApplicationContext(), YouTubePlayerService.class);
        pCommand.setup(aIntent, pObjects);
        startService(aIntent);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // no op.
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        mSurfaceCreated = true;
        
        // Hands the new surface to the service so the player draws into it.
        sendYouTubeCommand(Command.SetSurface, holder.getSurface());
        // A size computed while the surface was missing is applied now.
        if (mVideoSize != null)
        {
            setupSurface();
        }
        
        // The controller is bound to the wrapper and anchored to the video view only once the
        // surface exists.
        mController.setMediaPlayer(mControlWrapper);
        mController.setAnchorView(mVideoView);
        mController.setEnabled(true);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Cleared so that a later Loaded result only stores the size; the next surfaceCreated
        // applies it.
        mSurfaceCreated = false;
    }
    
    protected YouTubeServiceProvider getYouTube()
    {
        // The service provider lives on the application object, so it outlives this activity.
        return ((SongbirdApplication) getApplication()).getYouTube();
    }
    
    protected void setupVideoUpdate()
    {
        // Loader id 91 must differ from the 90 used by setupMediaUpdate; with the same id the two
        // would share one loader.
        getSupportLoaderManager().initLoader(91, null,
                new LoaderManager.LoaderCallbacks<Cursor>()
                {
                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args)
                    {
                        return CurrentMediaProvider.getVideoMediaLoader(getApplicationContext());
                    }

                    @Override
                    public void onLoaderReset(Loader<Cursor> loader)
                    {
                    }

                    @Override
                    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
                    {
                        // A null or empty cursor is ignored, and only the first row is read.
                        if (data != null && data.getCount() != 0)
                        {
                            data.moveToFirst();
                            
                            VideoDataWrapper aWrapper = new VideoDataWrapper(data);
                            mVideoData = aWrapper.getData();
                            
                            switch (mVideoData.getState())
                            {
                                case Loading:
                                case Empty:
                                    // While no video is ready, the surface is detached and hidden.
                                    // The delayed runnable then puts the layout back to
                                    // fill-parent, undoing any size that setupSurface set for the
                                    // previous video.
                                    sendYouTubeCommand(Command.SetSurface, (Object)null);
                                    mVideoView.setVisibility(View.INVISIBLE);
                                    mVideoView.postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // make sure you're not still in a bad state
                                            RelativeLayout.LayoutParams aParams =
                                                    (RelativeLayout.LayoutParams) mVideoView
                                                            .getLayoutParams();
                                            aParams.height = ViewGroup.LayoutParams.FILL_PARENT;
                                            aParams.width = ViewGroup.LayoutParams.FILL_PARENT;
                                            mVideoView.setLayoutParams(aParams);
                                        }
                                    }, 200);
                                    break;
                                case Loaded:
                                    mVideoView.setVisibility(View.VISIBLE);
                                    View aContainer = YouTubeFullScreen.this.findViewById(R.id.fullscreen_layout);
                                    // DisplayLogic.getRatio takes height before width, for both
                                    // the container and the video source.
                                    DisplayLogic.Display aDisplay = DisplayLogic.getRatio(aContainer.getMeasuredHeight(), aContainer.getMeasuredWidth());
                                    DisplayLogic.Display aSource = DisplayLogic.getRatio(mVideoData.getVideoHeight(), mVideoData.getVideoWidth());
                                    // Stored even when the surface is absent, so surfaceCreated
                                    // can apply it later.
                                    mVideoSize = DisplayLogic.getAspectRatio(aSource, aDisplay);
                                    
                                    if (mSurfaceCreated)
                                    {
                                        setupSurface();
                                    }
                                    
                                    break;
                            }
                        }
                    }
                });
    }
    
    /**
     * Needs mVideoSize to be set; both callers ensure this before calling.
     */
    protected void setupSurface()
    {
        RelativeLayout.LayoutParams aParams =
                (RelativeLayout.LayoutParams) mVideoView
                        .getLayoutParams();
        aParams.height = mVideoSize.getHeight();
        aParams.width = mVideoSize.getWidth();
        mVideoView.setLayoutParams(aParams);
    }
    
    protected void setupMediaUpdate()
    {
        getSupportLoaderManager().initLoader(90, null,
                new LoaderManager.LoaderCallbacks<Cursor>()
        {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args)
            {
                return CurrentMediaProvider.getCurrentMediaLoader(getApplicationContext());
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader)
            {
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data)
            {
                if (data != null && data.getCount() != 0)
                {
                    data.moveToFirst();

                    // Only the YouTube type is handled; any other type throws from the loader
                    // callback on the main thread.
                    TypeWrapper.CursorType aType = TypeWrapper.getType(data);
                    
                    switch (aType)
                    {
                        case YouTube:
                            YouTubeWrapper aWrapper = new YouTubeWrapper(data);
                            MediaItem aItem = aWrapper.getMediaItem();
                            // Scaled by 1000 into the milliseconds MediaController uses, so an
                            // item duration of 215 becomes 215000.
                            mControlWrapper.setDuration(aItem.getDuration() * 1000);
                            // Runs one poll at once, on this thread, so the position refreshes
                            // even when paused. The poll reschedules itself only if the service is
                            // playing.
                            mDurationUpdate.run();
                            processEvent(aWrapper.getEvent());
                            break;
                        default:
                            throw new IllegalArgumentException("Type not handled " + aType);
                    }
                }
            }
        });
    }

    /**
     * The first switch handles the view (Completed hides it and detaches the surface, Playing
     * reveals it). The second sets the controller's playing flag and starts or stops polling. An
     * event matched by neither switch changes nothing.
     */
    protected void processEvent(PlayerWrapper.MediaEvent pEvent)
    {
        switch (pEvent)
        {
            case Completed:
                videoChange();
                break;
            case Playing:
                if (mVideoView.getVisibility() != View.VISIBLE)
                {
                    mVideoView.setVisibility(View.VISIBLE);
                }
                break;
        }
        
        switch (pEvent)
        {
            case Completed:
            case New:
            case Paused:
                mControlWrapper.setPlaying(false);
                mHandler.removeCallbacks(mDurationUpdate);
                break;
            case Playing:
                mControlWrapper.setPlaying(true);
                // Posted rather than run directly; the runnable's own removeCallbacks keeps this
                // from stacking with an earlier poll.
                mHandler.post(mDurationUpdate);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
       // Workaround: keep the saved state from being empty.
       outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
       super.onSaveInstanceState(outState);
    }
    
    /**
     * Lets MediaController drive a player that runs in another component. The getters return
     * values the activity pushed in, and the actions are forwarded as commands through Delegate.
     * pause and start set mIsPlaying at once, before the service confirms; the next poll or event
     * sets it from the real state.
     */
    protected static class ControllerWrapper implements MediaController.MediaPlayerControl
    {
        protected interface Delegate
        {
            void sendCommand(Command pCommand, Object... pObjects);
        }
        
        protected Delegate mDelegate;
        protected MediaItem mItem;
        /**
         * In milliseconds; it stays 0 until the first media cursor arrives.
         */
        protected int mDuration;
        protected int mCurrentPosition = 0;
        /**
         * Starts true, so the controller shows a pause button before any state has arrived.
         */
        protected boolean mIsPlaying = true;
        
        public ControllerWrapper(Delegate pDelegate)
        {
            mDelegate = pDelegate;
        }
        
        protected void setPosition(int pPosition)
        {
            mCurrentPosition = pPosition;
        }
        
        protected void setDuration(int pDuration)
        {
            mDuration = pDuration;
        }
        
        protected void setPlaying(boolean isPlaying)
        {
            mIsPlaying = isPlaying;
        }

        @Override
        public boolean canPause()
        {
            return true;
        }

        @Override
        public boolean canSeekBackward()
        {
            return true;
        }

        @Override
        public boolean canSeekForward()
        {
            return true;
        }

        @Override
        public int getAudioSessionId()
        {
            // The player lives in the service, so no session id is known here.
            return 0;
        }

        @Override
        public int getBufferPercentage()
        {
            // There is no buffering information from the service, so 0 is always reported.
            return 0;
        }

        @Override
        public int getCurrentPosition()
        {
            return mCurrentPosition;
        }
        
        @Override
        public int getDuration()
        {
            return mDuration;
        }

        @Override
        public boolean isPlaying()
        {
            return mIsPlaying;
        }

        @Override
        public void pause()
        {
            mDelegate.sendCommand(Command.Pause);
            mIsPlaying = false;
        }

        @Override
        public void seekTo(int pos)
        {
            // mCurrentPosition is not changed here; the next poll brings the position the service
            // actually reached.
            mDelegate.sendCommand(Command.Seek, pos);
        }

        @Override
        public void start()
        {
            mDelegate.sendCommand(Command.Play);
            mIsPlaying = true;
        }
    }
}
