package com.belrorix.mediaplayer.youtube;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;

import com.belrorix.data.media.MediaItem;
import com.belrorix.data.media.MediaList;
import com.belrorix.database.cookies.CookieDatabaseHelper;
import com.belrorix.mediaplayer.youtube.mediaType.SoundboardPlaylist;
import com.belrorix.mediaplayer.youtube.mediaType.YouTubeMediaItem;
import com.belrorix.mediaplayer.youtube.mediaType.YouTubePlaylist;
import com.belrorix.mediaplayer.youtube.provider.PlaylistProvider;
import com.belrorix.mediaplayer.youtube.provider.YouTubeListProvider;
import com.belrorix.mediaplayer.youtube.provider.YouTubePlaylistHelper;
import com.belrorix.network.NetworkManager;
import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.soundboard.task.RetrieveYouTubePlaylists;
import com.belrorix.stream.StreamException;
import com.belrorix.util.NetworkUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Task to manage network connections with the YouTube servers. Requests can be made
 * using Intents. All Intents requesting information must call the
 * <code>YouTubeInformation.Command.setup</code> method. An Intent is broadcast when
 * there is no active network connection or a request fails.
 *
 */
public class YouTubeInformation extends Service {
	
	/**
	 * Intent key for commands.
	 */
	protected static final String CommandKey = "Command";
	
	/**
	 * Intent key for the YouTube playlist ID.
	 */
	protected static final String YOUTUBE_PLAYLIST_ID = "YouTubePlaylistID";

	/**
	 * Intent key for the YouTube video ID.
	 */
	protected static final String YOUTUBE_VIDEO_ID = "YouTubeVideoID";
	
	/**
	 * Intent key for the Soundboard Id.
	 */
	protected static final String SOUNDBOARD_ID = "Soundboard ID";

	/**
	 * Action string for broadcast.
	 */
	public static final String CONNECTION_BROADCAST = "com.belrorix.mediaplayer.NETWORK_FAILED";
	
	protected CheckStop mCheckStop;
	protected BroadcastDelegate mBroadcast = new BroadcastDelegate() {
		public void networkFailed() {
			// Receivers listen for CONNECTION_BROADCAST. It is sent both when no network exists
			// and when a request fails.
			sendBroadcast(new Intent(CONNECTION_BROADCAST));
		}
	};
	
	/**
	 * Possible commands to send to this service. They can be used
	 * inside of <code>Intent</code> objects by using the 
	 * <code>Command.setup</code> method.
	 */
	public static enum Command {
		
		/**
		 * Update information on all of the current soundboard playlists.
		 */
		UpdateSoundboardPlaylists(),
		
		/**
		 * Update information on a specific YouTube playlist.
		 */
		UpdateYouTubePlaylist(YOUTUBE_PLAYLIST_ID),
		
		/**
		 * Download data for a specific YouTube video.
		 */
		UpdateVideo(YOUTUBE_VIDEO_ID),
		
		/**
		 * Cleans the image cache.
		 */
		CleanImageCache(),
		
		/**
		 * Updates information about the recommended playlists.
		 */
		UpdateRecommendedPlaylists(SOUNDBOARD_ID);
		
		/**
		 * The argument names for this command.
		 */
		protected String[] mArgs;
		
		/**
		 * Creates a new command.
		 * @param pArgs the arguments for this command.
		 */
		Command(String... pArgs) {
			mArgs = pArgs;
		}
		
		/**
		 * Sets up an intent.
		 * @param pIntent The intent.
		 * @param pArgs The arguments to add, in the order of the arguments passed into the constructor.
		 * @return true if the intent was setup correctly, and false if not.
		 */
		public boolean setup(Intent pIntent, String... pArgs) {
			// The command is written to the Intent even if the argument check later fails and
			// setup returns false.
			setCommand(pIntent, this);
			
			boolean ok = true;
			
			// Passing no arguments skips both the count check and the extras, so only the command
			// is stored. Any other count must equal the constructor's argument names.
			if (pArgs.length != 0) {
				if (!checkArgs(pArgs))
					ok = false;
				else {
					int aCount = 0;
					// Values are matched to argument names by position, in the order given to the
					// constructor.
					for (String aTarget : mArgs)
						pIntent.putExtra(aTarget, pArgs[aCount++]);
				}
			}
			
			return ok;
		}
		
		/**
		 * Checks the arguments to make sure they were passed in correctly.
		 * @param pArgs The arguments.
		 * @return true if they were passed in correctly.
		 */
		protected boolean checkArgs(String[] pArgs) {
			boolean ok;
			
			if (pArgs.length == mArgs.length)
				ok = true;
			else {
				Log.e("YouTubeInformation", "Setup called with wrong amount of arguments");
				ok = false;
			}
			
			return ok;
		}
	}
	
	/**
	 * Class used to keep track of how many times runnables on the thread
	 * request and accomplish.
	 * 
	 *
	 */
	protected static class CheckStop {
		
		/**
		 * Number of started commands.
		 */
		int mCount;
		
		/**
		 * Number of finished commands.
		 */
		int mDone = 0;
		
		/**
		 * The service to stop.
		 */
		protected Service mService;
		
		/**
		 * Lock to prevent simutanious access.
		 */
		protected ReentrantLock mLock;
		
		/**
		 * Creates a new CheckStop.
		 * @param pService The service to stop.
		 */
		public CheckStop(Service pService) {
			mService = pService;
			mLock = new ReentrantLock();
		}
		
		/**
		 * Adds to the number of commands that started.
		 */
		public void pegStart() {
			mLock.lock();
			mCount++;
			mLock.unlock();
		}
		
		/**
		 * Adds to the number of commands that have ended.
		 */
		public void pegDone() {
			mLock.lock();
			mDone++;
			// The service stops once finished commands catch up with started ones. Example: three
			// starts and two dones keep it running, and the third done stops it. A start that
			// arrives after the counts meet simply raises mCount again.
			if (mDone == mCount)
				mService.stopSelf();
			mLock.unlock();
		}
	}
	
	/**
	 * Runnable to update a YouTube playlist.
	 * 
	 *
	 */
	protected static class YouTubePlaylistUpdate implements Runnable {

		/**
		 * The content resolver to use.
		 */
		protected ContentResolver mResolver;
		
		/**
		 * The playlist ID to update.
		 */
		protected String mYouTubePlaylistID;
		
		/**
		 * Delegate to broadcast a connection error.
		 */
		protected BroadcastDelegate mDelegate;
		
		/**
		 * Creates a new YouTubePlaylistUpdate object.
		 * @param pResolver The resolver to use.
		 * @param pYouTubePlaylistID The playlist's ID.
		 * @param pDelegate Delegate to broadcast connection failure.
		 */
		public YouTubePlaylistUpdate(ContentResolver pResolver, String pYouTubePlaylistID, BroadcastDelegate pDelegate) {
			mDelegate = pDelegate;
			mResolver = pResolver;
			mYouTubePlaylistID = pYouTubePlaylistID;
		}
		
		/**
		 * Update the playlist if necessary.
		 */
		public void run() {
			Cursor aCursor = mResolver.query(PlaylistProvider.YOUTUBE_PLAYLIST_URI, null, null, new String[] {
					mYouTubePlaylistID
			}, null);
			// The helper is handed the cursor after moveToFirst, so an empty result leaves the
			// cursor positioned past the end.
			aCursor.moveToFirst();
			MediaList.IYouTubePlaylist aPlaylist = YouTubePlaylistHelper.getYouTubePlaylist(aCursor);
			aCursor.close();

			// Download the playlist if it is not in the database
			// or hasn't been updated in the last 24 hours.
			MediaList.IYouTubePlaylist aNewPlaylist = null;
			// Download when nothing is stored or the stored copy is older than a day. Otherwise
			// the stored copy is reused, which makes the equals check below false, so nothing is
			// written.
			if (aPlaylist == null || updatePlaylist(aPlaylist))
				aNewPlaylist = downloadPlaylist();
			else if (aPlaylist != null)
				aNewPlaylist = aPlaylist;
			
			// A null result only comes from a failed download, because a reused stored playlist is
			// never null.
			if (aNewPlaylist == null)
				mDelegate.networkFailed();
			else if (aPlaylist == null || !aPlaylist.equals(aNewPlaylist)) {
				ContentValues aValues = PlaylistProvider.insertPlaylist(aNewPlaylist);
				if (aPlaylist != null) {
					mResolver.update(PlaylistProvider.YOUTUBE_PLAYLIST_URI, aValues, null, new String[] {
							mYouTubePlaylistID
					});
					YouTubeListProvider.updateTime(aNewPlaylist, System.currentTimeMillis(), mResolver);
				} else {
					mResolver.insert(PlaylistProvider.YOUTUBE_PLAYLIST_URI, aValues);
					YouTubeListProvider.insertTime(aNewPlaylist, System.currentTimeMillis(), mResolver);
				}
			}
		}
		
		protected boolean updatePlaylist(MediaList.IYouTubePlaylist aItem) {
			// Get the update time 
			long aUpdateTime = YouTubeListProvider.getUpdateTime(aItem, mResolver);
			return YouTubeListProvider.pastDay(aUpdateTime);
		}
		
		/**
		 * Retrieve data on the playlist.
		 * @return A YouTube playlist with relevent information, or null on failure.
		 */
		protected MediaList.IYouTubePlaylist downloadPlaylist() {
			YouTubePlaylistData aData = new YouTubePlaylistData(new DefaultHttpClient());
			YouTubePlaylistData.PlaylistData aPlaylistData = aData.getPlaylistData(mYouTubePlaylistID);
			if (aPlaylistData == null) return null;
			return new YouTubePlaylist(mYouTubePlaylistID, aPlaylistData.getVideoInfo());
		}
	}
	
	/**
	 * Runnable to update information for one media item.
	 * 
	 *
	 */
	protected static class VideoUpdate implements Runnable {

		/**
		 * The content resolver this works with.
		 */
		protected ContentResolver mResolver;
		
		/**
		 * Data about the particular video.
		 */
		protected YouTubeVideoData mData;
		
		/**
		 * The ID of the video to update.
		 */
		protected String mYouTubeVideoID;
		
		/**
		 * Delegate to broadcast a connection error.
		 */
		protected BroadcastDelegate mDelegate;
		
		/**
		 * Creates a new videoupdate.
		 * @param pData The data about the list.
		 * @param pResolver The resolver to use.
		 * @param pYouTubeVideoID The video to update.
		 * @param pDelegate Delegate to broadcast connection failure.
		 */
		public VideoUpdate(YouTubeVideoData pData, ContentResolver pResolver, String pYouTubeVideoID, BroadcastDelegate pDelegate) {
			mDelegate = pDelegate;
			mResolver = pResolver;
			mData = pData;
			mYouTubeVideoID = pYouTubeVideoID;
		}
		
		/**
		 * Update the video.
		 */
		public void run() {
			YouTubeVideoData.VideoData aVideoData = mData.getData(mYouTubeVideoID);
			// A null result from getData is taken as a network failure, and nothing is inserted.
			if (aVideoData == null) {
				mDelegate.networkFailed();
				return;
			}
			MediaItem.IYoutubeMediaItem aMediaItem = new YouTubeMediaItem(mYouTubeVideoID, aVideoData.getTitle(), aVideoData.getDuration());
			mResolver.insert(YouTubeListProvider.YOUTUBE_VIDEO_URI, YouTubePlaylistHelper.addVideoItem(aMediaItem));
		}
	}
	
	/**
	 * Class to check and make sure the service stops.
	 * 
	 *
	 */
	protected static class CheckRunnable implements Runnable {

		/**
		 * CheckStop to inform when this has finished.
		 */
		protected CheckStop mCheckStop;
		
		/**
		 * Runnable to run.
		 */
		protected Runnable mRunnable;
		
		/**
		 * Creates a checkrunnable.
		 * @param pCheckStop The CheckStop object to inform when this
		 * 		runnable is finished.
		 * @param pRunnable The runnable to run.
		 */
		public CheckRunnable(CheckStop pCheckStop, Runnable pRunnable) {
			mRunnable = pRunnable;
			mCheckStop = pCheckStop;
		}
		
		/**
		 *  Runs this task.
		 */
		public void run() {
			mRunnable.run();
			// pegDone runs only if the wrapped task returns normally. An exception from the task
			// skips it, and the service stays started.
			mCheckStop.pegDone();
		}
	}
	
	/**
	 * Task to retrieve information on all of the soundboard playlists.
	 * 
	 *
	 */
	protected static class SoundboardPlaylistUpdate implements SoundboardListener<List<MediaList.ISoundboardPlaylist>> {
		
		/**
		 * CheckStop to signal when we're finished.
		 */
		protected CheckStop mCheckStop;
		
		/**
		 * Resolver to use.
		 */
		protected ContentResolver mResolver;
		
		/**
		 * Broadcast delegate.
		 */
		protected BroadcastDelegate mBroadcast;
		
		/**
		 * Creates a new soundboardplaylistupdate.
		 * @param pResolver The resolver to use.
		 * @param pCheckStop CheckStop to signal when we're finished
		 * @param pBroadcast Broadcast to notify of connection failures.
		 */
		public SoundboardPlaylistUpdate(ContentResolver pResolver, CheckStop pCheckStop, BroadcastDelegate pBroadcast) {
			mCheckStop = pCheckStop;
			mResolver = pResolver;
			mBroadcast = pBroadcast;
		}

		/**
		 * Store or update the playlists.
		 */
		public void onSuccess(List<MediaList.ISoundboardPlaylist> result) {
			for (MediaList.ISoundboardPlaylist aItem : result) {
				// Playlists without a usable soundboard ID are skipped, including the literal text
				// "null" that a JSON null can turn into.
				if (aItem.getSoundboardID() == null || aItem.getSoundboardID().equals("null"))
					continue;
				// isPlaylistMissing returns true when the playlist is absent from the database, so a
				// true value here leads to an insert, not an update.
				boolean aMissing = isPlaylistMissing(aItem); 
				if (aMissing) {
					ContentValues aValues = PlaylistProvider.insertPlaylist(aItem);
					mResolver.insert(PlaylistProvider.SOUNDBOARD_PLAYLIST_URI, aValues);
					YouTubeListProvider.insertTime(aItem, System.currentTimeMillis(), mResolver);
				} else if (updatePlaylist(aItem)) {
					// update the playlist
					ContentValues aValues = PlaylistProvider.insertPlaylist(aItem);
					mResolver.update(PlaylistProvider.SOUNDBOARD_PLAYLIST_URI, aValues, "", new String[]{});
					YouTubeListProvider.updateTime(aItem, System.currentTimeMillis(), mResolver);
				}
			}

			mCheckStop.pegDone();
		}

		/**
		 * Notifies of network failure.
		 */
		public void onFailure(String message, StreamException exception) {
			mBroadcast.networkFailed();
			mCheckStop.pegDone();
		}
		
		/** 
		 * returns if it's been past 24 hours since we updated the playlist
		 * @param aItem the playlist 
		 * @return true if it's update time
		 */
		protected boolean updatePlaylist(MediaList.ISoundboardPlaylist aItem) {
			// get the update time 
			long aUpdateTime = YouTubeListProvider.getUpdateTime(aItem, mResolver);
			return YouTubeListProvider.pastDay(aUpdateTime);
		}
		
		/**
		 * Checks if the playlist is missing from the database.
		 * @param aItem the playlist item.
		 * @return true if the playlist is not in the database yet.
		 */
		protected boolean isPlaylistMissing(MediaList.ISoundboardPlaylist aItem) {
			Cursor aCursor = mResolver.query(PlaylistProvider.SOUNDBOARD_PLAYLIST_URI, null, null, null, null);
			try {
				aCursor.moveToFirst();
				
				// An empty table means no playlist is stored yet, so the item counts as missing.
				// The cursor is still closed by the finally block.
				if (aCursor.getCount() == 0) return true;
				
				int aPlaylistCol = YouTubePlaylistHelper.getPlaylistIndex(aCursor);
				do {
					String aPlaylistID = aCursor.getString(aPlaylistCol);
					// The stored ID is the receiver of equals, so a null in the playlist column
					// would throw here.
					if (aPlaylistID.equals(aItem.getSoundboardID())) return false;
				} while (aCursor.moveToNext());
			} finally {
				aCursor.close();
			}
			
			return true;
		}	
	}
	
	/**
	 * Interface to broadcast errors.
	 * 
	 *
	 */
	protected interface BroadcastDelegate {
		
		/**
		 * Notifies the client about connection failure.
		 */
		public void networkFailed();
	}
	
	/**
	 * Task to get recommended playlists from the server.
	 * 
	 *
	 */
	protected static class RecommendedPlaylists implements Runnable {
		
		/**
		 * The server URL for the recommended playlists.
		 */
		protected static final String URL = "https://%s/users/%s/recommended_playlists";
		
		/**
		 * The JSON accept type.
		 */
		protected static final String HEADER_VALUE = "application/vnd.belrorix-com.v1+json";
		
		/**
		 * Key to hold the accept type.
		 */
		protected static final String HEADER_KEY = "Accept";
		
		/**
		 * The soundboard ID to load recommended playlists for.
		 */
		protected String mSoundboardID;
		
		/**
		 * HttpClient to connect with.
		 */
		protected DefaultHttpClient mClient;
		
		/**
		 * Context to access database with.
		 */
		protected Context mContext;
		
		/**
		 * Creates a new request to get current recommended playlists.
		 * @param pSoundboardID The soundboard to load recommended playlists
		 * 		for.
		 * @param pClient The client to use.
		 * @param pContext The context to get the DB helper with.
		 */
		public RecommendedPlaylists(String pSoundboardID, DefaultHttpClient pClient, Context pContext) {
			mSoundboardID = pSoundboardID;
			mClient = pClient;
			mContext = pContext;
		}
		
		/**
		 * Runs this task.
		 */
		public void run() {
			SharedPreferences aPref = mContext.getSharedPreferences("RECOMMENDED_PLAYLISTS", Context.MODE_PRIVATE);
			
			long aUpdateTime = aPref.getLong("Update", 0);
			// only refresh once a day
			if (System.currentTimeMillis() - aUpdateTime < DateUtils.DAY_IN_MILLIS) return;
			if (mSoundboardID == null) return;
			// The timestamp is committed before the request. A failed request below still blocks
			// retries for a day.
			aPref.edit().putLong("Update", System.currentTimeMillis()).commit();
			
			CookieStore aStore = CookieDatabaseHelper.getInstance(mContext).getCookieStore();
			// Session cookies from the cookie database go along with the request to the soundboard
			// server.
			mClient.setCookieStore(aStore);
			
			HttpGet aGet = new HttpGet(String.format(URL, SoundboardServer.get().getServer(), mSoundboardID));
			aGet.setHeader(HEADER_KEY, HEADER_VALUE);
			
			try {
				HttpResponse aResponse = mClient.execute(aGet);
				String aContent = NetworkUtils.readFromStream(aResponse.getEntity().getContent());
				JSONArray aArray = new JSONArray(aContent);
				
				StringBuilder aBuilder = new StringBuilder();
				
				for (int i = 0; i < aArray.length(); i++) {
					// Only entries whose "recommended" flag is true are kept. Their IDs are joined
					// as "a, b, c".
					if (!aArray.getJSONObject(i).getBoolean("recommended")) continue;
					
					MediaList.ISoundboardPlaylist aPlaylist = new SoundboardPlaylist(aArray.getJSONObject(i));
					if (aBuilder.length() == 0)
						aBuilder.append(aPlaylist.getSoundboardID());
					else aBuilder.append(", " + aPlaylist.getSoundboardID());
				}
				
				ContentValues aValues = new ContentValues();
				aValues.put("Recommended", aBuilder.toString());

				// The row is inserted even when no playlist was recommended, in which case it
				// holds an empty string.
				mContext.getContentResolver().insert(PlaylistProvider.RECOMMENDED_SOUNDBOARD_URI, aValues);
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
		}
	}
	
	protected ExecutorService mExecutor;
	
	@Override
	public void onCreate() {
		super.onCreate();

		// this should execute things sequentially 
		mExecutor = Executors.newSingleThreadExecutor();
		mCheckStop = new CheckStop(this);
	}
	
	@Override
	public void onDestroy() {
		// Queued tasks still run; the thread ends after them.
		mExecutor.shutdown();
		super.onDestroy();
	}
	
	/**
	 * Extract the command from the Intent.
	 * @param intent The intent 
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {		
		// no intent to handle
		if (intent == null)
			return super.onStartCommand(intent, flags, startId);
		
		// check to make sure we have a data connection 
		NetworkManager aNetMgr  = new NetworkManager(YouTubeInformation.this);
		// Without an active network a failure broadcast is sent and the command is dropped before
		// it is counted.
		if (!aNetMgr.hasActiveNetwork()) {
			mBroadcast.networkFailed();
			return super.onStartCommand(intent, flags, startId);
		}
		
		// Every counted start must be matched by exactly one pegDone, or the service never stops.
		// Starts rejected above for lack of a network are not counted, so they need no matching
		// done.
		mCheckStop.pegStart();
		
		// The command travels as its enum ordinal, so reordering or inserting Command constants
		// changes what already-built Intents mean. A missing extra defaults to 0, which runs
		// UpdateSoundboardPlaylists.
		Command aCommand = Command.values()[intent.getIntExtra(CommandKey, 0)];
		
		switch (aCommand) {
		case UpdateSoundboardPlaylists:
			updateSoundboardPlaylists();
			break;
		case UpdateVideo:
			setupRunnable(new VideoUpdate(new YouTubeVideoData(new DefaultHttpClient()), getContentResolver(), intent.getExtras().getString(YOUTUBE_VIDEO_ID), mBroadcast));
			break;
		case UpdateYouTubePlaylist:
			updateYouTubePlaylists(intent.getExtras().getString(YOUTUBE_PLAYLIST_ID));
			break;
		case CleanImageCache:
			Runnable aRunnable = new Runnable() {
				public void run() {
					cleanCache(getCacheDir());
				}
			};
			setupRunnable(aRunnable);
			break;
		case UpdateRecommendedPlaylists:
			setupRunnable(new RecommendedPlaylists(intent.getStringExtra(SOUNDBOARD_ID), new DefaultHttpClient(), getApplicationContext()));
			break;
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	protected void setupRunnable(Runnable pRunnable) {
		mExecutor.execute(new CheckRunnable(mCheckStop, pRunnable));
	}
	
	/**
	 * Sends a soundboard playlist update task to the queue.
	 */
	protected void updateSoundboardPlaylists() {
		// This task is not wrapped in CheckRunnable. SoundboardPlaylistUpdate calls pegDone
		// itself, from onSuccess and onFailure.
		mExecutor.execute(new RetrieveYouTubePlaylists(SoundboardServer.get(), new SoundboardPlaylistUpdate(getContentResolver(), mCheckStop, mBroadcast)));
	}
	
	/**
	 * Sends a youtube playlist update task to the queue.
	 * @param pPlaylistID The YouTube playlist ID to load.
	 */
	protected void updateYouTubePlaylists(String pPlaylistID) {
		setupRunnable(new YouTubePlaylistUpdate(getContentResolver(), pPlaylistID, mBroadcast));
	}
	
	/**
	 * Retrieve a file representing the cache directory.
	 * @param pCacheDir The base cache directory.
	 * @return The file specifying the image cache directory.
	 */
	protected static File getImageCacheDir(File pCacheDir) {
		File imageCache = new File(pCacheDir, "/images/");
		if (!imageCache.exists()) 
			imageCache.mkdirs();
		return imageCache;
	}
	
	/**
	 * Gets the cache file name for a key.
	 * @param pCacheDir The base cache directory.
	 * @param pKey The key to save with.
	 * @return A file specifying the save location.
	 */
	public static File getImageCacheFileName(File pCacheDir, String pKey) {
		File aImageCacheDir = getImageCacheDir(pCacheDir);
		// The key is URL-safe Base64 without padding or line breaks, so the file name contains no
		// path separators. Example: the key "a" encodes to "YQ", giving "YQ.png".
		String aFileName = Base64.encodeToString(pKey.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) + ".png";
		
		return new File(aImageCacheDir, aFileName);
	}
	
	/**
	 * Cleans any files that haven't been used in over 1 week.
	 * @param pCacheDir The base cache directory.
	 */
	protected static void cleanCache(File pCacheDir) {
		File aImageCacheDir = getImageCacheDir(pCacheDir);
		// 7 days times 24 hours times 60 minutes times 60 seconds times 1000 is 604800000 ms. This
		// still fits in an int, so the product does not overflow.
		final long WEEK = 7 * 24 * 60 * 60 * 1000;
		
		// listFiles returns null when the directory cannot be read, and in that case nothing is
		// deleted.
		File[] files = aImageCacheDir.listFiles();
		if (files != null) {
			long aCutOff = System.currentTimeMillis() - WEEK;
			for (File file : files)
				if (file.lastModified() < aCutOff) file.delete();
		}
	}
	
	/**
	 * Retrieves the local bitmap for a key.
	 * @param pCacheDir The base cache directory.
	 * @param pKey The key to save with.
	 * @return The cached file, or null if it doesn't exist.
	 */
	public static File findLocalBitmap(File pCacheDir, String pKey) {
		File aFileName = getImageCacheFileName(pCacheDir, pKey);
		if (aFileName.exists()) {
			// Touching the file on every read keeps images in use from being removed by
			// cleanCache.
			aFileName.setLastModified(System.currentTimeMillis());
			return aFileName;
		}
		
		return null;
	}
	
	/**
	 * Saves the bitmap for a key to the image cache.
	 * @param pCacheDir The base cache directory.
	 * @param pKey The key to cache by.
	 * @param pBitmap The bitmap to save.
	 */
	public static void saveLocalBitmap(File pCacheDir, String pKey, Bitmap pBitmap) {
		File aFileName = getImageCacheFileName(pCacheDir, pKey);

		// Any old file is removed first, so a failed write leaves no stale image behind.
		if (aFileName.exists())
			aFileName.delete();
		
		try {
			FileOutputStream aOutput = new FileOutputStream(aFileName);
			// PNG compression ignores the quality argument, so 0 does not lower image quality.
			pBitmap.compress(Bitmap.CompressFormat.PNG, 0, aOutput);
			aOutput.close();
		} catch (FileNotFoundException ex) {
			Log.e("YouTubePlaylistListingView", aFileName.getAbsolutePath() + " not found", ex);
		} catch (IOException ex) {
			Log.e("YouTubePlaylistListingView", "IOException", ex);
		}
	}
	
	/**
	 * Helper method to set a command in an intent.
	 * @param pIntent The intent to store in.
	 * @param pCommand The command to store.
	 */
    public static void setCommand(Intent pIntent, Command pCommand) {
		pIntent.putExtra(CommandKey, pCommand.ordinal());
	}
}
