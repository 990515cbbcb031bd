/*
 * Android service that turns start intents into playback actions on a shared PlayerWrapper and
 * playlist controls, and keeps a foreground notification in step with them. onCreate builds an
 * object graph from four modules and takes the wrapper, publisher, content monitor and executor
 * from it. It then registers a Facebook receiver and the media button receiver, and builds the
 * notification presenter. onStartCommand tries, in order, notification actions, typed Command
 * extras, a CLEAR extra, a wrapped media button intent and METHOD_NAME strings, then a lock-screen
 * share. mPlaylistControls is replaced each time a playlist is set or cleared.
 */
package com.belrorix.mediaplayer.youtube;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.view.Surface;

import com.belrorix.analytics.Analytics;
import com.belrorix.data.IFacebook;
import com.belrorix.data.IPlayerControl;
import com.belrorix.data.Response;
import com.belrorix.data.media.MediaList;
import com.belrorix.facebook.FacebookAPI;
import com.belrorix.facebook.FacebookAPICallback;
import com.belrorix.logic.presenter.NotificationPresenter;
import com.belrorix.logic.view.INotificationView;
import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.Songbird;
import com.belrorix.mediaplayer.appwidget.LockScreenWidget;
import com.belrorix.mediaplayer.dialogs.NotificationHelper;
import com.belrorix.mediaplayer.service.ScreenStateReceiver;
import com.belrorix.mediaplayer.service.SongbirdMedia;
import com.belrorix.mediaplayer.view.NotificationView;
import com.belrorix.mediaplayer.youtube.mediaType.BasePlaylist;
import com.belrorix.mediaplayer.youtube.mediaType.YouTubeMediaItem;
import com.belrorix.mediaplayer.youtube.provider.CurrentMediaProvider;
import com.belrorix.mediaplayer.youtube.provider.YouTubeWrapper;
import com.belrorix.soundboard.SoundboardServer;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * YouTubeService
 *
 * This is the master YouTube service.  It provides an interface between
 * users of the service and the current current player.  It also
 * 'owns' the notification and handles all those interactions.
 *
 */
public class YouTubePlayerService extends Service {
	
	/**
	 * Extra key; when true and a playlist is loaded, onStartCommand tears playback down on the
	 * executor and stops the service.
	 */
	public static final String CLEAR = "Clear";
	/**
	 * Extra key whose value is the original media button Intent, handed to mMediaButton.
	 */
	public static final String MEDIABUTTON = "MediaStuff";
		
	protected BroadcastReceiver mFacebookReceiver;
	protected PlayerWrapper mPlayerWrapper;
	protected ScheduledExecutorService mPlaybackExecutor;
	protected INotificationView.Presenter mNotificationPresenter;
	protected YouTubeHeadSetPhone mHeadsetPhoneLogic;
	protected YouTubeMediaButton mMediaButton;
	protected ConnectivityManager mConnectManager;
	protected Handler mHandler;
	
	protected Publisher mPublisher;	
	/**
	 * Replaced by getControls on create, in setInnerPlaylist and on clear; the "current" binding,
	 * the player control delegate and the commands read it.
	 */
	protected IPlaylistControls mPlaylistControls;
	private NotificationManager mNotificationManager;
	protected ServiceContentMonitor mMonitor;
	protected ObjectGraph mGraph;
	private Intent lastActivity;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Set before the graph is built because ServiceBindings.getHandler returns this field when
		// the graph asks for a Handler.
		mHandler = new Handler();
		
		mGraph = ObjectGraph.create(
				new ServiceBindings(),
				new ContextModule(getApplicationContext()),
				new ServiceModule(),
				new DelegateModule());
		
		mPlayerWrapper = mGraph.get(PlayerWrapper.class);
		mPublisher = mGraph.get(Publisher.class);
		mMonitor = mGraph.get(ServiceContentMonitor.class);
		mPlaybackExecutor = mGraph.get(ScheduledExecutorService.class);
		
		IntentFilter aFilter = new IntentFilter("com.belrorix.facebook.ACTION_FB_LIKED_MEDIA");
		aFilter.addAction("com.belrorix.facebook.ACTION_DB_SYNC");		
		mFacebookReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The filter admits only these two actions, so the sync runs on every delivery;
				// the presenter refresh follows either way.
				if(intent.getAction().equals("com.belrorix.facebook.ACTION_FB_LIKED_MEDIA") || intent.getAction().equals("com.belrorix.facebook.ACTION_DB_SYNC")) {
					FacebookAPI.getDB().sync();
				}					
				mNotificationPresenter.onFacebookStateChanged();
			}		
		};
		registerReceiver(mFacebookReceiver, aFilter);
		
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				
		// Controls with no shell exist before the presenter is built, so delegate calls that read
		// mPlaylistControls find an object.
		mPlaylistControls = getControls(null);
		setupNotificationPresenter();
		
        // One direct run registers the watcher for MediaEvent and pushes the first play-state
        // update; each later run registers it again.
        mNotificationWatcher.run();

        // Obtained after the presenter is built; onDestroy unloads it.
        mHeadsetPhoneLogic = mGraph.get(YouTubeHeadSetPhone.class);
        mMediaButton = mGraph.get(YouTubeMediaButton.class);
        // Android delivers the media keys only to the registered receiver.
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).registerMediaButtonEventReceiver(
                new ComponentName(this, MediaButtonReceiver.class));
	}
	

	/**
	 * The service's part of the graph: Dagger 1.2.5 takes no module that extends another class,
	 * so the service's bindings sit in this inner module. DelegateModule and ContextModule,
	 * given beside it, complete the graph.
	 */
	@Module(injects=YouTubeHeadSetPhone.class,
	        includes=ServiceModule.class, complete=false, library=true)
	protected class ServiceBindings {
		/**
		 * Returns the field as it is when injection happens, so a dependent keeps those controls
		 * even after the field is later replaced.
		 */
		@Provides @Named("current") IPlaylistControls getPlaylist() {
			return mPlaylistControls;
		}

		@Provides @Singleton Handler getHandler() {
			return mHandler;
		}

		/**
		 * Unqualified IPlaylistControls requests, such as the one in getControls, resolve to the
		 * SoundboardControlObject the graph supplies.
		 */
		@Provides IPlaylistControls getNewPlaylist(SoundboardControlObject pControlObject) {
			return pControlObject;
		}
	}

	/**
	 * Order matters: mark a new song and broadcast a sync, which this service's own receiver also
	 * gets. Next, tell SongbirdMedia to clear and reset the wrapper. Then publish a blank item and
	 * a Loading video, and only then swap in controls for the new list.
	 */
	protected void setInnerPlaylist(MediaList pList) {
		FacebookAPI.getDB().newSong();
		sendBroadcast(new Intent("com.belrorix.facebook.ACTION_DB_SYNC"));
		Intent aClear = new Intent(getApplicationContext(), SongbirdMedia.class);
		aClear.putExtra("com.belrorix.mediaplayer.METHOD_NAME", "com.belrorix.mediaplayer.METHOD.CLEAR");
		startService(aClear);
		mPlayerWrapper.reset();
		mPublisher.publishMediaItem(new YouTubeMediaItem("","",0));
		mPublisher.publishVideo(new VideoData(null, 0, 0, VideoData.VideoState.Loading));
		mPlaylistControls = getControls(pList);
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor getCurrentMedia() {
		return this.getContentResolver().query(CurrentMediaProvider.MEDIA_CONTENT_URI, null, null, null, null);
	}
	
	/**
	 * With no playlist loaded, this rebuilds one from the provider's current media row instead of
	 * starting the player; the new list is set up but not started here.
	 */
	protected void startPlayback() {
		if(mPlaylistControls.getPlaylist() == null) {
			Cursor aCurrentMedia = getCurrentMedia();
			aCurrentMedia.moveToFirst();
			YouTubeWrapper aWrapper = new YouTubeWrapper(aCurrentMedia);
			setInnerPlaylist(aWrapper.getPlaylist());
			aCurrentMedia.close();
		} else {
			mPlayerWrapper.start();
		}		
	}
	
	/**
	 * A Shell list is used as is, and any other list gives up its shell through getShell; null
	 * yields a null shell. The controls come from the graph and are set up with that shell.
	 */
	protected IPlaylistControls getControls(MediaList pList) {
		MediaList.IShellPlaylist aShell = null;
		if(pList == null) {
			aShell = null;
		} else {
			if(pList.getType().equals(MediaList.ListType.Shell)) {
				aShell = (MediaList.IShellPlaylist) pList;
			} else {
				aShell = pList.getShell();
			}
		}
		IPlaylistControls aRet = mGraph.get(IPlaylistControls.class);
		aRet.setup(aShell);
		return aRet;
	}

	public interface BroadcastDelegate {
		public void registerBroadcast(BroadcastReceiver pReceiver, IntentFilter pFilter);
		public void unregisterBroadcast(BroadcastReceiver pReceiver);
	}
	
	@Override
	public void onDestroy() {
		mHeadsetPhoneLogic.unload();
		unregisterReceiver(mFacebookReceiver);
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(
				new ComponentName(this, MediaButtonReceiver.class));
	}

	@Override
	public IBinder onBind(Intent pIntent) {
		// Remote callers get a graph-built binder that exposes only the wrapper's state.
		return mGraph.get(YoutubeBinder.class);
	}
	
	protected static class YoutubeBinder extends IYoutubeService.Stub {
		protected PlayerWrapper mPlayerWrapper;
		@Inject public YoutubeBinder(PlayerWrapper pWrapper) {
			mPlayerWrapper = pWrapper;
		}
		@Override
		public StateUpdate getState() throws RemoteException {
			return mPlayerWrapper.getState();
		}
	}

	/**
	 * START_STICKY lets the system restart the service with a null intent, which onStartCommand
	 * returns on at once.
	 */
	protected int getCommandReturn() { return Service.START_STICKY; }
	protected boolean mShouldBePlaying = false; 
	/**
	 * Pause, Next and Previous never read pIntent, so callers in this class pass null for them.
	 */
	protected void processCommand(Command pCommand, Intent pIntent) {
		switch(pCommand) {
		case SetupPlaylist:
			// Command.setup stores the playlist under the PlaylistShell key.
			BasePlaylist aPlaylist = pIntent.getParcelableExtra(IntentKeys.PlaylistShell.toString());
			setInnerPlaylist(aPlaylist);
			break;
		case Play:
			startPlayback();
			break;
		case Pause:
			mPlayerWrapper.pause();
			break;				
		case Next:
			// The player is paused before the controls move, so the current item stops before the
			// next one is chosen.
			mPlayerWrapper.pause();
			mPlaylistControls.next();					
			break;
		case Previous:
			mPlayerWrapper.pause();
			mPlaylistControls.previous();
			break;
		case Seek:
			// -1 stands for "no SeekTo extra", so an intent without a position does nothing.
			Integer aValue = pIntent.getIntExtra(IntentKeys.SeekTo.toString(), -1);
			if(aValue != -1) {
				mPlayerWrapper.seekTo(aValue);					
			}
			break;
		case SetSurface:
			// On API levels below 14 this command does nothing.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Surface aSurface = pIntent.getParcelableExtra(IntentKeys.Surface.toString());
				// A playing video is paused around the surface swap and restarted. A paused one is
				// re-sought to its own position 200 ms later on the playback executor.
				boolean isPlaying = mPlayerWrapper.getState().isPlaying();
				if(isPlaying) {
					mPlayerWrapper.pause();
				}
				mPlayerWrapper.setSurface(aSurface);
				if(isPlaying) {
					mPlayerWrapper.start();
				} else {
					mPlaybackExecutor.schedule(new Runnable() {
						@Override
						public void run() {
							mPlayerWrapper.seekTo(mPlayerWrapper.getState().getPosition());
						}
					}, 200, TimeUnit.MILLISECONDS);
				}				
			}
			break;
		}
	}			

	@Override
	public int onStartCommand(Intent pIntent, int flags, int startId) {
		// A sticky restart delivers a null intent; there is nothing to act on.
		if(pIntent == null) {
			return getCommandReturn();		
		}
		
		// Notification actions are handled first, and a handled one ends processing here.
		if(NotificationHelper.checkAndExecute(pIntent, mNotificationPresenter)) {
			return getCommandReturn();								
		}
		
		if(pIntent.hasExtra(IntentKeys.Command.toString())) {
			String aStringCommand = pIntent.getStringExtra(IntentKeys.Command.toString());
			// The string is the enum name written by Command.setup; an unknown name makes valueOf
			// throw IllegalArgumentException.
			Command aCommand = Command.valueOf(aStringCommand);
			processCommand(aCommand, pIntent);			
			return getCommandReturn();
		}
				
		// A missing method becomes "" so the equals checks below fail instead of throwing.
		String method = pIntent.getStringExtra("com.belrorix.mediaplayer.METHOD_NAME");
		if(method == null) {
			method = "";
		}

		if(pIntent.hasExtra(CLEAR)) {
			// The player is paused at once, but the reset and teardown run later on the executor.
			if (pIntent.getBooleanExtra(CLEAR, false) && mPlaylistControls.getPlaylist() != null) {
				if (mPlayerWrapper.getState().isPlaying()) {
					mPlayerWrapper.pause();
				}
				mPlaybackExecutor.execute(new Runnable() {
					@Override
					public void run() {
						mPlayerWrapper.reset();
						// Checked again because the playlist may have changed before this task
						// runs.
						if(mPlaylistControls.getPlaylist() != null) {
							mNotificationPresenter.onClose();
						}
						mPlaylistControls = getControls(null);
						ScreenStateReceiver.updateDisplay(getApplicationContext(), false);
						// An empty row is inserted into the current media provider as part of
						// clearing.
						getContentResolver().insert(CurrentMediaProvider.MEDIA_CONTENT_URI, new ContentValues());
						// stopService queues stopSelf as a further executor task after this
						// teardown.
						stopService();
					}
				});
			}
		} else if (pIntent.hasExtra(MEDIABUTTON)) {
			
			Intent aIntent = pIntent.getParcelableExtra(MEDIABUTTON);			
			mMediaButton.processMediaButton(aIntent);
			
		} else if (method.equals("com.belrorix.mediaplayer.METHOD.PLAY")) {
			
			startPlayback();
			
		} else if (method.equals("com.belrorix.mediaplayer.METHOD.PAUSE")) {
			
			// Passing null is fine because the Pause, Next and Previous cases ignore the intent.
			processCommand(Command.Pause, null);
			
		} else if (method.equals("com.belrorix.mediaplayer.METHOD.NEXT")) {
			
			processCommand(Command.Next, null);
			
		} else if (method.equals("com.belrorix.mediaplayer.METHOD.PREVIOUS")) {
			
			processCommand(Command.Previous, null);
			
		}
		
		// Every intent that reaches this point is checked for a lock-screen like, whichever branch
		// above ran.
		if (LockScreenWidget.isFacebookLike(pIntent)) { 
			String aArtist = LockScreenWidget.getArtist(pIntent);
			String aTitle = LockScreenWidget.getTitle(pIntent);
			String aLink = LockScreenWidget.getLink(pIntent);
			String aImage = LockScreenWidget.getImage(pIntent);
			String aDescription = LockScreenWidget.getDescription(pIntent);
			shareItem(aArtist, aTitle, aLink, aImage, aDescription);
		}
		
		return super.onStartCommand(pIntent, flags, startId);
	}
	
	protected void stopService() {
		mPlaybackExecutor.execute(new Runnable() {
			@Override
			public void run() {
				stopSelf();
			}			
		});		
	}
			
    /**
     * The view gets a delegate for the like state, the tap intent and foreground control. The
     * presenter gets that view, a player control and a Facebook adapter, and go() starts it.
     */
    protected void setupNotificationPresenter() { 
    	
    	final Context context = getApplicationContext();
    	NotificationView aView = new NotificationView(context, INotificationView.ViewType.YOUTUBE, mNotificationManager,
    			new NotificationView.Delegate() {
					@Override
					public boolean isShared() {
						return FacebookAPI.getDB().isMediaLiked();
					}

					@Override
					public Bitmap getCurrentAlbumBitmap() {
						// Notifications from this service carry no album art.
						return null;
					}

					@Override
					public PendingIntent getNotificationIntent() {
						Intent notificationIntent;
						// A null lastActivity falls back to the Songbird activity.
						// FLAG_CANCEL_CURRENT replaces any earlier pending intent with request
						// code 0.
						if(lastActivity == null) {
							notificationIntent = new Intent(context, Songbird.class);
						} else {
							notificationIntent = lastActivity;
						}
						notificationIntent.addFlags(
								Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						return PendingIntent.getActivity(context, 0,
								notificationIntent,
								PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
					}

					@Override
					public void showNotification(Notification pNotification) {
						// A null notification takes the service out of the foreground and removes
						// the notification; any other is shown under id 1.
						if(pNotification == null) {
							stopForeground(true);
						} else {
							startForeground(1, pNotification);
						}
					}
    		
    			});    	
    	mNotificationPresenter = new NotificationPresenter(aView, getControls(), 
    			new IFacebook() {
					
					@Override
					public void checkFacebookLogin(Response<Boolean> pResponse) {
						// The response is answered at once from the session's validity, without a
						// network call.
						pResponse.onSuccess(FacebookAPI.get().isSessionValid());
					}

					@Override
					public void shareLocalMedia(String pArtist, String pTitle) {
						Log.e("YouTUbePlayerService", "shareLocalMedia called");
						// This shouldn't be called
						// Nothing to do
					}

					@Override
					public void sharePlaylist(MediaList pList) {
						// Only soundboard playlists are shared, with the artist fixed to
						// "YouTube"; other types are logged and skipped.
						switch(pList.getType()) {
						case SoundboardPlaylist:
							MediaList.ISoundboardPlaylist aPlaylist = (MediaList.ISoundboardPlaylist) pList;
							String aTitle = aPlaylist.getName();
							String aLink = aPlaylist.getSoundboardURI();
							String aImageURI = aPlaylist.getIcon();
							String aDescription = aPlaylist.getDescription();
							shareItem("YouTube", aTitle, aLink, aImageURI, aDescription);  
							Analytics.get().trackEvent("PlaybackVideo", "Share", aTitle, 0);
							break;
						default:
							Log.e("Notification Facebook", "Share for unhandled type " + pList.getType());
							break;
						}
					}
		});
    	mNotificationPresenter.go();
	}
	
	protected void shareItem(String pArtist, String pTitle, String pLink, String pImageURI, String pDescription) {
		// The message is built from a string resource with the title and link. Picture, caption,
		// description and link are added only when an image URI is given.
		String aMessage = getString(R.string.facebook_default_like_message_playlist,pTitle,pLink);
		SoundboardServer.get().init(getApplicationContext());
		Bundle aBundle = new Bundle();
		aBundle.putString("message", aMessage);
		if (pImageURI != null) {
			aBundle.putString("picture", pImageURI);
			aBundle.putString("caption",pTitle);
			aBundle.putString("description",pDescription);
			aBundle.putString("link", pLink);
		}
		FacebookAPI.get().request("me/feed", aBundle, "POST", 
				new FacebookAPICallback() {
					@Override
					public void onRequestError(String aResponse) {
						// A response containing "#506" goes through the success path; other errors
						// are only logged.
						if(aResponse.contains("#506")) {
							onRequestCompleted(aResponse);
						} else {
							Log.e("ServiceShare","Error " + aResponse);
						}
					}
					
					@Override
					public void onRequestCompleted(String aResponse) {
						// On success the like is stored and broadcast, and this service's own
						// receiver then syncs the DB. The notification is also refreshed.
						Intent aShared = new Intent("com.belrorix.facebook.ACTION_FB_LIKED_MEDIA");
						FacebookAPI.getDB().liked();
						sendBroadcast(aShared);
						mNotificationPresenter.onPlayStateChanged();
						Analytics.getAnalytics().trackEvent("Notification", "Share", pArtist, 0);
					}
						
					@Override
					public void onRequestCanceled() {
						Log.e("ServiceShare","Error Canceled");
					}
					
					@Override
					public void onMalformedURLException(MalformedURLException aMalformedException) {
						Log.e("ServiceShare","Malformed URL");
					}
					
					@Override
					public void onIOException(IOException aIOException) {
						Log.e("ServiceShare","IO Exception");
					}
					
					@Override
					public void onFileNotFoundException(FileNotFoundException aException) {
						Log.e("ServiceShare","Error File Not Found");
					}										
				});
	}

	/**
	 * The delegate routes "broadcasts" through startService, so control intents come back into
	 * onStartCommand. The artist is always "YouTube", and the title is the soundboard playlist
	 * name or "" when none is loaded.
	 */
	protected IPlayerControl getControls() {
		YouTubePlayerControl.Delegate aPlayerDelegate = 
				new YouTubePlayerControl.Delegate() {
					
					@Override
					public void sendBroadcast(Intent pIntent) {
						startService(pIntent);
					}
					
					@Override
					public boolean isPlaying() {
						return mPlayerWrapper.getState().isPlaying();
					}
					
					@Override
					public String getCurrentTitle() {
						MediaList.ISoundboardPlaylist aPlaylist = 
								(MediaList.ISoundboardPlaylist) mPlaylistControls.getPlaylist();				
						return aPlaylist== null? "" : aPlaylist.getName();
					}
					
					@Override
					public String getCurrentArtist() {
						return "YouTube";
					}

					@Override
					public MediaList getCurrentPlaylist() {
						return mPlaylistControls.getPlaylist();
					}
		
				};
		return new YouTubePlayerControl(
				getApplicationContext(),
				aPlayerDelegate);
	}

	/**
	 * The names are the extra keys that Command.setup writes and processCommand reads.
	 */
	protected enum IntentKeys {
		Command,
		PlaylistShell,
		SeekTo,
		Surface;
	}
	
	/**
	 * Each constant lists its argument keys in order. For example, Seek.setup(intent, 5000) stores
	 * "Command"="Seek" and "SeekTo"=5000, which processCommand reads back.
	 */
	public enum Command {
		SetupPlaylist(IntentKeys.PlaylistShell),
		Play,
		Pause,
		Next,
		Previous,
		Seek(IntentKeys.SeekTo),
		SetSurface(IntentKeys.Surface),
		;
		
		protected IntentKeys[] mArgs;
		
		Command(IntentKeys ... pArgs) {
			mArgs = pArgs;
		}
		
		/**
		 * Arguments match the keys by position, so pObjects needs at least as many entries as
		 * mArgs. Null values are skipped. Only exact String, exact Integer and Parcelable values
		 * are stored; any other type is logged and left out.
		 */
		public void setup(Intent pIntent, Object...pObjects) {
			pIntent.putExtra(IntentKeys.Command.toString(), this.toString());
			int aCount = 0;
			for(IntentKeys aTarget : mArgs) {
				Object aValue = pObjects[aCount++];
				if(aValue == null) {
					continue;
				}
				if (aValue.getClass().equals(String.class)) {
					pIntent.putExtra(aTarget.toString(), (String) aValue);
				} else if (aValue.getClass().equals(Integer.class)) {
					pIntent.putExtra(aTarget.toString(), (Integer) aValue);
				} else if (aValue instanceof Parcelable) {
					pIntent.putExtra(aTarget.toString(), (Parcelable) aValue);
				} else {
					Log.e("YouTubeService", "Set Type Not Supported " + aValue.getClass());
				}
			}
		}		
	}

	/**
	 * Each run registers the watcher again for MediaEvent and refreshes the notification's play
	 * state.
	 */
	protected Runnable mNotificationWatcher = new Runnable() {
    	@Override
    	public void run() {
    		mMonitor.addWatch(this, ServiceContentMonitor.Watch.MediaEvent);
    		mNotificationPresenter.onPlayStateChanged();
    	}
    };            

}
