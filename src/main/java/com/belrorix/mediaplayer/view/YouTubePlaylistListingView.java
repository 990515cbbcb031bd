/*
 * Shows the soundboard's YouTube playlists in a list and turns loader, broadcast and list events
 * into presenter calls. Each resume builds the Dagger graph (once, until destroy) and starts two
 * cursor loaders, one for playlists and one for recommended IDs. Their results go into the shared
 * SoundboardPlaylistData, and the presenter is told to reread it. SoundboardPlaylistData answers
 * presenter queries on a single-thread executor, locking on itself, and asks the information
 * service for data when a cursor is missing. Thumbnails come through a memory-bounded request
 * cache whose delegate reads, downloads or fetches bitmaps; each delegate update triggers a
 * coalesced refresh of the adapter.
 */
package com.belrorix.mediaplayer.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.analytics.Analytics;
import com.belrorix.data.IAnalytics;
import com.belrorix.data.ISoundboardPlaylists;
import com.belrorix.data.IYoutubeControl;
import com.belrorix.data.Response;
import com.belrorix.data.media.MediaList;
import com.belrorix.logic.presenter.YouTubePlaylistPresenter;
import com.belrorix.logic.view.IYouTubePlaylistView;
import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.Utils;
import com.belrorix.mediaplayer.view.adapter.YouTubePlaylistAdapter;
import com.belrorix.mediaplayer.youtube.ContextModule;
import com.belrorix.mediaplayer.youtube.YouTubeInformation;
import com.belrorix.mediaplayer.youtube.YouTubePlayerService;
import com.belrorix.mediaplayer.youtube.mediaType.ShellPlaylist;
import com.belrorix.mediaplayer.youtube.provider.PlaylistProvider;
import com.belrorix.mediaplayer.youtube.provider.YouTubePlaylistHelper;
import com.belrorix.network.NetworkManager;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.util.BitmapUtils;

import dagger.Module;
import dagger.ObjectGraph;
import dagger.Provides;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Controls the youtube playlist listing UI and handles user interaction events, displaying the
 * available youtube playlists to the user
 */
public class YouTubePlaylistListingView extends BaseContentBrowserView implements IYouTubePlaylistView
{
	/**
	 * Preference key in the "mediaServicePrefs" store that records that the metered-data alert has
	 * been shown.
	 */
	protected static final String DATA_USAGE_ALERT_DISPLAYED = "DataUsageAlertDisplayed";

	protected static final String VIEW_CATEGORY = "youtube:playlists";

	protected LayoutInflater mInflater;
	protected ListView mPlaylistList;
	protected View mFooter;
	protected TextView mEmpty;
	protected YouTubePlaylistAdapter mAdapter;
	protected Presenter mPresenter;
	protected ExecutorService mBuilder;
	/**
	 * Guards initListingView so the graph, adapter and listeners are built once; onDestroy resets
	 * it so the next resume builds them again.
	 */
	protected boolean mInitialized = false;

	protected IAnalytics mAnalytics;
	/**
	 * Thumbnail width in pixels for 50dp; at density 2.0 this is 100 px.
	 */
	protected int mTargetImageWidth;
	protected File mCacheDir;
	protected RequestCacheClean mCache;

	protected ISoundboardPlaylists mPlaylistData;

	public YouTubePlaylistListingView(Activity aActivity, int aLayoutId, ViewGroup aViewRoot)
	{
		super(aActivity, aLayoutId, aViewRoot);

		setViewKey("YouTubePlaylistList");
		setViewCategory(VIEW_CATEGORY);
		setHeaderViewText(mActivity.getString(R.string.title_youtube_playlist));
		mAnalytics = new Analytics.PresenterAnalytics();

		// The cast truncates, so a density of 1.5 gives exactly 75 px.
		mTargetImageWidth = (int)(50 * aActivity.getResources().getDisplayMetrics().density);

		ActivityManager aManager = (ActivityManager)mActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// The memory class is in megabytes, so this is one eighth of it in bytes; a 64 MB class
		// gives 8,388,608 bytes for the bitmap cache.
		int aCacheSize = aManager.getMemoryClass() * 1024 * 1024 / 8;

		mCacheDir = mActivity.getCacheDir();
		RequestCache.Delegate<Bitmap> aDelegate = new RequestCacheDelegate();
		mCache = new RequestCacheClean(aDelegate, aCacheSize, Executors.newSingleThreadExecutor());
	}

	/**
	 * The view's part of the graph. Dagger 1.2.5 takes no module that extends another class, so
	 * the view's bindings sit in this inner module; the presenter it injects needs the Context
	 * of ContextModule, which it includes.
	 */
	@Module(injects = YouTubePlaylistPresenter.class, includes = ContextModule.class)
	protected class ViewModule
	{
		@Provides @Singleton IYouTubePlaylistView getPlaylistView()
		{
			return YouTubePlaylistListingView.this;
		}

		@Provides @Singleton IAnalytics getAnalytics()
		{
			return mAnalytics;
		}

		@Provides @Singleton IYoutubeControl getYouTubeControl(YouTubeControl control)
		{
			return control;
		}

		@Provides @Singleton ISoundboardPlaylists getSoundboardPlaylists(SoundboardPlaylistData data)
		{
			return data;
		}

		/**
		 * This executor is injected into SoundboardPlaylistData, so its playlist queries run one
		 * at a time in the order they are submitted.
		 */
		@Provides @Singleton ExecutorService getExecService()
		{
			return Executors.newSingleThreadExecutor();
		}

		@Provides @Named("Soundboard") String getSoundboardID()
		{
			// Not a singleton, so the current soundboard ID is read again whenever it is injected.
			return SoundboardServer.get().getCurrentSoundBoardId();
		}
	}

	protected void initListingView()
	{
		if(mInitialized)
		{
			// Already set up, so only the presenter is restarted.
			mPresenter.go();
		}
		else
		{
			mInflater = LayoutInflater.from(mActivity);

			// Builds the graph from the application context, the view's module and the UI meta-module,
			// so the presenter gets this view, the analytics and the soundboard data.
			ObjectGraph aGraph = ObjectGraph.create(new ContextModule(mActivity.getApplicationContext()), new ViewModule(), new YouTubeUIModule());
			// The same singleton instance the presenter receives, so cursors handed to it by the
			// loader callbacks are the data the presenter reads.
			mPlaylistData = aGraph.get(ISoundboardPlaylists.class);
			mPresenter = aGraph.get(YouTubePlaylistPresenter.class);

			mAdapter = new YouTubePlaylistAdapter(mInflater, mCache, mPresenter);

			mEmpty = (TextView)mView.findViewById(R.id.youtube_playlist_empty);

			mPlaylistList = (ListView)mView.findViewById(R.id.youtube_playlist_list);

			mFooter = mInflater.inflate(R.layout.list_footer_view, null);

			mPlaylistList.setEmptyView(mEmpty);
			// The footer is added before setAdapter and removed right after, so the ListView wraps
			// the adapter in a way that still allows addFooterView later on older platform
			// versions.
			mPlaylistList.addFooterView(mFooter);
			mPlaylistList.setAdapter(mAdapter);
			mPlaylistList.removeFooterView(mFooter);
			mPlaylistList.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> aAdapterView, View aView, int aPosition,
						long aItemId)
				{
					mPresenter.onSelect(aPosition);
					// Only for view type 1 is the mini player drawer opened; it is posted so it
					// runs after the click handling finishes.
					if(mPresenter.getViewType(aPosition) == 1)
					{
						mPlaylistList.post(new Runnable()
							{
							@Override
							public void run()
							{
								getMiniPlayer().setDrawerOpen(true);
							}
						});}
				}
			});

			mPlaylistList.setOnScrollListener(new AbsListView.OnScrollListener()
			{
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState)
				{
					setScrollState(scrollState);
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount)
				{
					// Catch for first load
					if(visibleItemCount == 0) return;

					// True when every item fits on screen; for example, 5 visible of 5 total drops
					// the footer, while 8 visible of 20 adds it back.
					boolean fullData = visibleItemCount == totalItemCount;
					if ((mPlaylistList.getFooterViewsCount() > 0) && fullData)
					{
						mPlaylistList.removeFooterView(mFooter);
					}
					else if ((mPlaylistList.getFooterViewsCount() == 0) && visibleItemCount < totalItemCount)
					{
						mPlaylistList.addFooterView(mFooter);
					}
				}
			});
			mInitialized = true;
			mPresenter.go();
		}
	}

	protected boolean displayDataUsageAlert()
	{
		SharedPreferences aPrefs = mActivity.getSharedPreferences("mediaServicePrefs", Context.MODE_PRIVATE);

		// The alert shows at most once: only when the flag is unset and the network is metered. On
		// an unmetered network the flag stays false, so the check repeats on later resumes.
		boolean aDisplay = !aPrefs.getBoolean(DATA_USAGE_ALERT_DISPLAYED, false);
		if(aDisplay)
		{
			NetworkManager aManager = new NetworkManager(mActivity);
			aDisplay = aManager.isDataMetered();
			if(aDisplay)
			{
				// commit() writes synchronously, so the flag is stored before the dialog appears.
				aPrefs.edit().putBoolean(DATA_USAGE_ALERT_DISPLAYED, true).commit();
			}
		}

		return aDisplay;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// A previous executor is shut down before it is replaced, so queued work from an earlier
		// resume does not pile up.
		if(mBuilder != null && !mBuilder.isShutdown())
		{
			mBuilder.shutdown();
		}
		mBuilder = Executors.newSingleThreadExecutor();

		initListingView();
		// Registered here and unregistered in onPause, so network failures are only shown while
		// the view is in the foreground.
		mActivity.registerReceiver(mNetworkFailed, new IntentFilter(YouTubeInformation.CONNECTION_BROADCAST));

		// IDs 10 and 11 pick the playlist and recommended loaders; mProviderCallback builds a
		// loader only for 10.
		mActivity.getSupportLoaderManager().initLoader(10, null, mProviderCallback);
		mActivity.getSupportLoaderManager().initLoader(11, null, mRecommendedCallback);

		if (displayDataUsageAlert())
		{
			AlertDialog.Builder aAlert = new AlertDialog.Builder(mActivity);
			aAlert.setMessage(R.string.data_usage_alert_msg)
				.setPositiveButton(R.string.ok, null)
				.setCancelable(false)
				.show();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Forces the next initListingView to build a fresh graph and presenter.
		mInitialized = false;
		if(mBuilder != null && !mBuilder.isShutdown())
		{
			mBuilder.shutdown();
		}

		Intent aIntent = new Intent(mActivity, YouTubeInformation.class);
		// Asks the information service to clean its image cache once the view is gone.
		YouTubeInformation.Command.CleanImageCache.setup(aIntent);
		mActivity.startService(aIntent);
	}

	@Override
	public void setPresenter(Presenter pPresenter)
	{
		mPresenter = pPresenter;
	}

	@Override
	public void setEmpty(final EmptyState pState, final boolean pAnimation)
	{
		// Posted to the TextView, so setEmpty can be called from any thread.
		mEmpty.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Zero means no new text: Gone leaves the previous text and only hides the view.
				int aTarget = 0;
				mEmpty.setVisibility(View.VISIBLE);

				switch (pState)
				{
					case Loading:
						aTarget = R.string.soundboard_youtube_playlists_loading;
						break;
					case Empty:
						aTarget = R.string.soundboard_youtube_playlists_none;
						break;
					// Gone hides the empty view and shows the network error as a toast.
					case Gone:
						mEmpty.setVisibility(View.GONE);
						Utils.showLongToast(mActivity, mActivity.getString(R.string.network_error));
					default:
						break;
				}

				if (aTarget != 0)
				{
					mEmpty.setText(aTarget);
				}

				if (pAnimation)
				{
					AnimationDrawable aDrawable = (AnimationDrawable) mActivity.getResources().getDrawable(R.drawable.spinner);
					// setCompoundDrawables uses the drawable's own bounds, so they are set here;
					// 27dp at density 1.5 is 40 px square.
					int aSize = (int)(27 * mActivity.getResources().getDisplayMetrics().density);
					aDrawable.setBounds(0, 0, aSize, aSize);
					mEmpty.setCompoundDrawables(aDrawable, null, null, null);
					aDrawable.start();
				}
				else
				{
					mEmpty.setCompoundDrawables(null, null, null, null);
				}
			}
		});
	}

	@Override
	public void onPause()
	{
		super.onPause();
		mActivity.unregisterReceiver(mNetworkFailed);
		// Clears the flag so a refresh after the next resume can schedule an update again.
		mRefreshRequested = false;
	}

	/**
	 * The information service's NETWORK_FAILED (no network, or a failed request) shows the
	 * network error.
	 */
	protected BroadcastReceiver mNetworkFailed = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context pContext, Intent pIntent)
		{
			setEmpty(EmptyState.Gone, false);
		}
	};

	/**
	 * Volatile, so a write on one thread is seen by a refresh call on another.
	 */
	protected volatile boolean mRefreshRequested = false;

	@Override
	public void refresh()
	{
		// Calls within 300 ms collapse into one delayed adapter update.
		if(!mRefreshRequested)
		{
			mRefreshRequested = true;
			mPlaylistList.postDelayed(mUpdateRunnable, 300);
		}
	}

	protected Runnable mUpdateRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			// The flag is cleared before the update is posted, so a refresh arriving now schedules
			// a new pass instead of being lost.
			mRefreshRequested = false;
			mActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	protected LoaderManager.LoaderCallbacks<Cursor> mProviderCallback = new LoaderManager.LoaderCallbacks<Cursor>()
	{

		@Override
		public void onLoaderReset(Loader<Cursor> loader)
		{
			((SoundboardPlaylistData)mPlaylistData).updateCursor(null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data)
		{
			// A null or empty cursor is ignored, so the last non-empty playlist cursor stays in
			// place and the presenter is not told.
			if(data != null && data.getCount() != 0)
			{
				((SoundboardPlaylistData)mPlaylistData).updateCursor(data);
				if (mPresenter != null)
				{
					mPresenter.onDataUpdate();
				}
			}
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args)
		{
			switch (id)
			{
				case 10:
					return PlaylistProvider.getSoundboardListLoader(mActivity.getApplicationContext());
				default:
					return null;
			}
		}
	};

	protected LoaderManager.LoaderCallbacks<Cursor> mRecommendedCallback = new LoaderManager.LoaderCallbacks<Cursor>()
	{

		@Override
		public void onLoaderReset(Loader<Cursor> loader)
		{
			((SoundboardPlaylistData)mPlaylistData).updateRecommened(null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data)
		{
			((SoundboardPlaylistData)mPlaylistData).updateRecommened(data);
			// Unlike the playlist callback, a null or empty recommended cursor is still stored and
			// reported.
			if (mPresenter != null)
			{
				mPresenter.onDataUpdate();
			}
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args)
		{
			// The loader ID is not checked; this callback is only registered for ID 11.
			return PlaylistProvider.getRecommended(mActivity.getApplicationContext());
		}
	};

	static class YouTubeControl implements IYoutubeControl
	{
		protected Context mContext;

		@Inject public YouTubeControl(Context pContext)
		{
			mContext = pContext;
		}

		@Override
		public void getCurrentPlaylist(Response<String> pResponse)
		{
			// Always reports an empty playlist ID.
			pResponse.onSuccess("");
		}

		@Override
		public void play(MediaList.IShellPlaylist pPlaylist)
		{
			Intent aIntent = new Intent(mContext, YouTubePlayerService.class);
			// The given playlist is wrapped in a ShellPlaylist and sent to the player service as a
			// setup command.
			YouTubePlayerService.Command.SetupPlaylist.setup(aIntent, new ShellPlaylist(pPlaylist));
			mContext.startService(aIntent);
		}

	}

	/**
	 * Holds the latest playlist and recommended cursors. The update methods and both query tasks
	 * lock on this object, so a cursor can't be swapped while a task reads it.
	 */
	public static class SoundboardPlaylistData implements ISoundboardPlaylists
	{
		protected Cursor mPlaylistCursor;
		protected Cursor mRecommenedCursor;
		protected Context mContext;
		protected ExecutorService mBuilder;

		@Inject SoundboardPlaylistData(Context pContext, ExecutorService pBuilder)
		{
			mContext = pContext;
			mBuilder = pBuilder;
		}

		public synchronized void updateCursor(Cursor pCursor)
		{
			mPlaylistCursor = pCursor;
		}

		public synchronized void updateRecommened(Cursor pCursor)
		{
			mRecommenedCursor = pCursor;
		}

		@Override
		public void getYouTubePlaylists(Response<List<MediaList.ISoundboardPlaylist>> pResponse)
		{
			// Runs on the injected executor; the response is only called if cursor data is
			// present.
			mBuilder.execute(new GetPlaylistItems(pResponse, this));
		}

		@Override
		public void getRecommendedPlaylists(String pSoundboardID, Response<List<MediaList.ISoundboardPlaylist>> pResponse)
		{
			mBuilder.execute(new GetRecommendedPlaylistsAction(pResponse, pSoundboardID, this));
		}

		/**
		 * Splits a comma-separated ID string and trims each ID; "7, 12,30" gives ["7", "12",
		 * "30"].
		 */
		protected static List<String> getIDList(String pString)
		{
			List<String> aIDList = new ArrayList<String>();
			Scanner aScan = new Scanner(pString).useDelimiter(",");

			while (aScan.hasNext())
			{
				aIDList.add(aScan.next().trim());
			}

			return aIDList;
		}

		protected static class GetPlaylistItems implements Runnable
		{

			protected Response<List<MediaList.ISoundboardPlaylist>> mResponse;
			protected SoundboardPlaylistData mData;

			public GetPlaylistItems(Response<List<MediaList.ISoundboardPlaylist>> pResponse, SoundboardPlaylistData pData)
			{
				mResponse = pResponse;
				mData = pData;
			}

			@Override
			public void run()
			{
				synchronized(mData)
				{
					action();
				}
			}

			protected void action()
			{
				// With no playlist rows, the service is asked to fetch them and the response is
				// not called.
				if(mData.mPlaylistCursor == null || mData.mPlaylistCursor.getCount() == 0)
				{
					Intent aRequestPlaylists = new Intent(mData.mContext, YouTubeInformation.class);
					YouTubeInformation.Command.UpdateSoundboardPlaylists.setup(aRequestPlaylists);
					mData.mContext.startService(aRequestPlaylists);
				}
				else if (mData.mPlaylistCursor != null)
				{
					List<MediaList.ISoundboardPlaylist> aPlaylists = YouTubePlaylistHelper.getSoundboardPlaylists(mData.mPlaylistCursor);
					mResponse.onSuccess(aPlaylists);
				}
			}
		}

		protected static class GetRecommendedPlaylistsAction implements Runnable
		{

			protected String mSoundboardID;
			protected Response<List<MediaList.ISoundboardPlaylist>> mResponse;
			protected SoundboardPlaylistData mData;

			public GetRecommendedPlaylistsAction(Response<List<MediaList.ISoundboardPlaylist>> pResponse, String pSoundboardID, SoundboardPlaylistData pData)
			{
				mSoundboardID = pSoundboardID;
				mResponse = pResponse;
				mData = pData;
			}

			@Override
			public void run()
			{
				synchronized(mData)
				{
					action();
				}
			}

			protected void action()
			{
				// The recommended IDs are read from column 0 of the cursor's current row; null or
				// an empty string triggers a fetch for this soundboard instead of a response.
				if(mData.mRecommenedCursor == null || mData.mRecommenedCursor.getString(0).equals(""))
				{
					Intent aRequestRecommended = new Intent(mData.mContext, YouTubeInformation.class);
					YouTubeInformation.Command.UpdateRecommendedPlaylists.setup(aRequestRecommended, mSoundboardID);
					mData.mContext.startService(aRequestRecommended);
				}
				else if (mData.mPlaylistCursor != null && mData.mRecommenedCursor != null)
				{
					List<MediaList.ISoundboardPlaylist> aRecommended = new ArrayList<MediaList.ISoundboardPlaylist>();
					String aList = mData.mRecommenedCursor.getString(0);
					List<String> aRecommendedIDs = getIDList(aList);
					List<MediaList.ISoundboardPlaylist> aPlaylists = YouTubePlaylistHelper.getSoundboardPlaylists(mData.mPlaylistCursor);

					// Each playlist whose soundboard ID is in the list is kept, in playlist-cursor
					// order. For example, IDs "7,12" against playlists 7, 9 and 12 give 7 and 12.
					// With no playlists, the response is not called.
					if (aPlaylists.size() != 0)
					{
						for (MediaList.ISoundboardPlaylist aTarget : aPlaylists)
						{
							if (aRecommendedIDs.contains(aTarget.getSoundboardID()))
								aRecommended.add(aTarget);
						}
						mResponse.onSuccess(aRecommended);
					}
				}
			}
		}
	}

	protected class RequestCacheDelegate implements RequestCache.Delegate<Bitmap>
	{
		@Override
		public int getSize(Bitmap pItem)
		{
			// Counts four bytes per pixel, so a 100x75 thumbnail costs 30,000 bytes of the cache
			// budget.
			return (pItem.getHeight() * pItem.getWidth() * 4);
		}

		@Override
		public Bitmap getItem(String pKey)
		{
			// Source order: local cache file, then a fresh download into it, then a direct fetch
			// by BitmapUtils if the download failed.
			Bitmap aSampled;
			File aImageCacheFile = YouTubeInformation.findLocalBitmap(mActivity.getCacheDir(), pKey);

			if(aImageCacheFile == null)
			{
				aImageCacheFile = downloadBitmap(pKey);
				if(aImageCacheFile == null)
				{
					return BitmapUtils.getBitmap(pKey, mTargetImageWidth);
				}
			}

			BitmapFactory.Options aOptions = new BitmapFactory.Options();
			// First pass reads only the image size, so the sample size can be chosen without
			// decoding the full bitmap.
			aOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(aImageCacheFile.getAbsolutePath(), aOptions);

			aOptions.inSampleSize = BitmapUtils.calculateInSampleSize(aOptions, mTargetImageWidth);
			aOptions.inJustDecodeBounds = false;
			aOptions.inPurgeable = true;
			aSampled = BitmapFactory.decodeFile(aImageCacheFile.getAbsolutePath(), aOptions);

			// outWidth now holds the sampled width, so scaling only happens when sampling left the
			// image wider than the target.
			if(aOptions.outWidth > mTargetImageWidth)
			{
				aSampled = BitmapUtils.scaleBitmap(aSampled, mTargetImageWidth);
			}

			return aSampled;
		}

		public File downloadBitmap(String pKey)
		{
			File aImageCacheFile = YouTubeInformation.getImageCacheFileName(mActivity.getCacheDir(), pKey);

			DataInputStream inputStream = null;
			DataOutputStream outputStream = null;
			try
			{
				// The cache key is itself the image URL.
				URL url = new URL(pKey);
				inputStream = new DataInputStream(url.openStream());
				outputStream = new DataOutputStream(new FileOutputStream(aImageCacheFile));
				// Copies the stream to the cache file in 1 KB chunks until read returns -1 at end
				// of stream.
				byte[] buffer = new byte[1024];
				int aRead;
				while((aRead = inputStream.read(buffer, 0, buffer.length)) != -1)
				{
					outputStream.write(buffer, 0, aRead);
				}
				inputStream.close();
				outputStream.flush();
				outputStream.close();
			}
			catch (IOException ex)
			{
				Log.e("YouTubePlaylistListingView", "IOException", ex);
				try
				{
					if(inputStream != null) inputStream.close();
					if(outputStream != null) outputStream.close();
				}
				catch (IOException aCloseEx)
				{
				}
				// A failed download returns null so getItem falls back to fetching the bitmap
				// directly; the partly written file is removed from its cache name.
				aImageCacheFile.delete();
				aImageCacheFile = null;
			}

			return aImageCacheFile;
		}

		@Override
		public void onUpdate()
		{
			// Every cache update goes through refresh, so bursts of loaded thumbnails cause one
			// adapter update per 300 ms window.
			refresh();
		}

	}
}
