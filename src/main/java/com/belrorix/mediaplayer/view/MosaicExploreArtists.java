/*
 * Shows a list of recommended or trending artists, chosen in the constructor from the view key.
 * Artist photos and feed images are loaded through two size-bounded request caches that share one
 * single-thread executor. Artist photos are also saved once as JPEG files in the app's files
 * directory, so later loads can read them from disk. onResume logs in, refreshes the intent values
 * and the orientation, and builds the adapter and ExploreArtistListPresenter only the first time.
 * The presenter's callbacks are ignored unless the presenter's hash matches mActiveHash, and
 * onPause saves the scroll position and empties both caches.
 */
package com.belrorix.mediaplayer.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.analytics.Analytics;
import com.belrorix.data.IAnalytics;
import com.belrorix.logic.presenter.ExploreArtistListPresenter;
import com.belrorix.logic.presenter.ExploreArtistListPresenter.ExploreType;
import com.belrorix.logic.view.IExploreArtists;
import com.belrorix.logic.view.IFollowingList;
import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.SongbirdApplication;
import com.belrorix.mediaplayer.Utils;
import com.belrorix.mediaplayer.activities.ContentBrowser;
import com.belrorix.mediaplayer.view.adapter.ProfilePresenterAdapter;
import com.belrorix.soundboard.SoundBoardPrefs;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.util.BitmapUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The presenter receives this object as its IExploreArtists view and reports loading, empty and
 * error states through setEmpty.
 */
public class MosaicExploreArtists extends BaseContentBrowserView implements IExploreArtists{
	
	protected final static String VIEW_CATEGORY = "moasic:artists";
	protected final static String LOG_TAG = "MosaicExploreArtist";
	
	protected ListView mListView;
	protected TextView mEmpty;
	
	protected RequestCacheClean mArtistCache;
	/**
	 * Keys starting with "http" are downloaded at 150 dp (300 px at density 2.0); any other key is
	 * treated as an artist ID and decoded from the file getTarget names.
	 */
	protected RequestCache.Delegate<Bitmap> mArtistRequestDelegate = new RequestCache.Delegate<Bitmap>() {
		
		@Override
		public Bitmap getItem(String pKey) {
			return pKey.startsWith("http") ?
					BitmapUtils.getBitmap(pKey, (int)(150 * mActivity.getResources().getDisplayMetrics().density)) :
					BitmapUtils.getBitmap(getTarget(pKey));
		}
		
		@Override
		public void onUpdate() {
			// notifyDataSetChanged is posted to the UI thread, so the adapter is refreshed there
			// whichever thread calls onUpdate.
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mProfileAdapter != null) {
						mProfileAdapter.notifyDataSetChanged();
					}				
				}
			});
		}
		
		public int getSize(Bitmap pItem) {
			
			// Estimates 4 bytes per pixel against the cache budget; a 300x300 bitmap counts as
			// 360,000 bytes.
			return pItem.getHeight() * pItem.getWidth() * 4;
		}
	};
	protected ProfilePresenterAdapter.ArtistTileWrapper.Delegate mArtistDelegate = new ProfilePresenterAdapter.ArtistTileWrapper.Delegate() {
		
		@Override
		public Drawable getArtistPhoto(String pArtistSrc, String pArtistID) {
			
			Drawable aRet;
			Bitmap aImage = mArtistCache.getItem(pArtistID);
			
			if (aImage != null) {
				aRet = new BitmapDrawable(mArtistCache.getItem(pArtistID));
			} else {
				aImage = mArtistCache.getItem(pArtistSrc);
				
				if (aImage != null) {
					Drawable aDrawable = new BitmapDrawable(aImage);
					
					// A photo found only by URL is queued for saving under the artist ID, so later
					// loads can come from disk; PersistBlock drops repeat requests for the same
					// ID.
					if (!getTarget(pArtistID).exists() && aImage != null) {
						mPersist.persist(aImage, pArtistID);
					}
					final int aSize = (int)(150 * mActivity.getResources().getDisplayMetrics().density);
					aDrawable.setBounds(0, 0, aSize, aSize);
					aRet = aDrawable;
				} else {
					if (getTarget(pArtistID).exists()) {
						mArtistCache.request(pArtistID);
					} else {
						mArtistCache.request(pArtistSrc);
					}
					
					aRet = mActivity.getResources().getDrawable(R.drawable.spinner);
				}
			}
			
			return aRet;
		}
		
		@Override
		public boolean isFlinging() {
			// Exposes the scroll listener's fling flag to the tiles.
			return isFlinging;
		}
		
		@Override
		public Drawable getLoading() {
			return mActivity.getResources().getDrawable(R.drawable.spinner);
		}
	};
	
	public MosaicExploreArtists(Activity pActivity, int pLayoutId, ViewGroup pViewRoot, String pViewKey) {
		super(pActivity, pLayoutId, pViewRoot);
		
		// An unknown key is logged and falls back to Recommended, with no header text set.
		if (pViewKey.equals("RecommendedArtists")) {
			mExploreType = ExploreType.Recommended;
			setHeaderViewText(mActivity.getString(R.string.title_recommended_artists));
		} else if (pViewKey.equals("TrendingArtists")) {
			mExploreType = ExploreType.Trending;
			setHeaderViewText(mActivity.getString(R.string.title_trending_artists));
		} else {
			Log.e(LOG_TAG, "Unexpected view " + pViewKey);
			
			mExploreType = ExploreType.Recommended;
		}
		
		// Feed images are sized to 292/320 of the screen width; a 720 px screen gives 720*292/320
		// = 657 px.
		mTargetImageWidth = (mActivity.getResources().getDisplayMetrics().widthPixels * 292) / 320;
		
		mExecutor = Executors.newSingleThreadExecutor();
		
		ActivityManager aManager = (ActivityManager)mActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		// The memory class is in megabytes; each cache gets one eighth of it, so a 64 MB class
		// gives 8 MB per cache and a quarter for both.
		int aMemoryConstraint = (1024 * 1024) * aManager.getMemoryClass();
		int aCacheSize = aMemoryConstraint / 8;
		
		mRequestCache = new RequestCacheClean(mFeedRequestDelegate, aCacheSize, mExecutor);
		mArtistCache = new RequestCacheClean(mArtistRequestDelegate, aCacheSize, mExecutor);
		
		mAnalytics = new Analytics.PresenterAnalytics();
		
		mPersist = new PersistBlock(new PersistBlock.Delegate() {
			
			// AsyncTask is created and executed from the UI thread via runOnUiThread. The
			// background step checks again whether the file exists before writing, then marks the
			// ID done.
			@Override
			public void startWrite(final Bitmap pBitmap, final String pID) {
				
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new AsyncTask<Void, Void, Void>() {
							protected Void doInBackground(Void... pParam) {
								File aTarget = getTarget(pID);
								if (!aTarget.exists()) {
									writeFile(aTarget, pBitmap);
									mPersist.done(pID);
								}
								return null;
							}
							
						}.execute((Void)null);
					}
				});
			}
		});
		
		setViewCategory(VIEW_CATEGORY);
		// This must run after mExploreType is set, because it picks the view key from it.
		setupViewVariables();
		
		mOrientation = mActivity.getResources().getConfiguration().orientation;
		
		mEmpty = (TextView)mView.findViewById(R.id.explore_artists_list_empty);
		mListView = (ListView)mView.findViewById(R.id.explore_artists_list);
		
		mListView.setEmptyView(mEmpty);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {			

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A refresh is issued whenever a fling ends, so tiles that were left as
				// placeholders during the fling can load their photos.
				boolean aPrevious = isFlinging;
								
				if (SCROLL_STATE_FLING == scrollState) {
					isFlinging = true;
				} else {
					isFlinging = false;
				}
				
				if (aPrevious) {
					notifyOnFlingStop();
				}
			}

			@Override
			public void onScroll(AbsListView pView, int pFirstVisibleItem,
					int pVisibleItemCount, int pTotalItemCount) {
			}
		});
		
	}
	
	protected Map<String, BitmapFactory.Options> mOptionsMap = new HashMap<String, BitmapFactory.Options>();
	
	/**
	 * Files are named by the raw ID directly under the private files directory, so an ID must be a
	 * valid file name.
	 */
	protected File getTarget(String pID) {
		return new File(mActivity.getFilesDir(), pID);
	}
	
	/**
	 * Errors are swallowed here; the caller only sees whether the file exists afterwards.
	 */
	protected static void writeFile(File pTarget, Bitmap pBitmap) {
		try {
			FileOutputStream aStream = new FileOutputStream(pTarget);
			// JPEG at quality 100; a write that fails removes the file, so it is not taken for a
			// saved one.
			try {
				if (!pBitmap.compress(Bitmap.CompressFormat.JPEG, 100, aStream)) {
					throw new IOException("Failed writing " + pTarget);
				}
			} finally {
				aStream.close();
			}
		} catch (IOException aIO) {
			pTarget.delete();
		}
	}
	
	protected RequestCache.Delegate<Bitmap> mFeedRequestDelegate = new RequestCache.Delegate<Bitmap>() {
		@Override
		public int getSize(Bitmap pItem) {
			
			return pItem.getHeight() * pItem.getWidth() * 4;
		}
		
		@Override
		public Bitmap getItem(String pKey) {
			Bitmap aRet;
			
			// The download is streamed into a single shared file named "cycle", overwritten on
			// each load, so the image can be decoded in two passes.
			if (pKey.startsWith("http")) {
				try {
					URL u = new URL(pKey);
					DataInputStream stream = new DataInputStream(u.openStream());
		        
					File aCycle = new File(mActivity.getFilesDir(), "cycle");
					DataOutputStream fos = null;
					try {
						fos = new DataOutputStream(new FileOutputStream(aCycle));
						
						byte[] buffer = new byte[1024];
						int aRead;
						
						while (true) {
							aRead = stream.read(buffer, 0, buffer.length);
							if (aRead == -1) break;
							fos.write(buffer, 0, aRead);
						}
						
						fos.flush();
					} finally {
						stream.close();
						if (fos != null) {
							fos.close();
						}
					}
		        
		        	// The first pass reads only the dimensions, which are used to pick a
		        	// power-of-two sample size for mTargetImageWidth. The second pass decodes the
		        	// image at that reduced size.
		        	BitmapFactory.Options aOptions = new BitmapFactory.Options();
					aOptions.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(aCycle.getAbsolutePath(), aOptions);
					
					aOptions.inSampleSize = BitmapUtils.calculateInSampleSize(aOptions, mTargetImageWidth);
					aOptions.inJustDecodeBounds = false;
					aOptions.inPurgeable = true;
					
					aRet = BitmapFactory.decodeFile(aCycle.getAbsolutePath(), aOptions);
					
					// If the decoded width is still above the target, the bitmap is scaled down to
					// the exact target width.
					if (aOptions.outWidth > mTargetImageWidth) {
						aRet = BitmapUtils.scaleBitmap(aRet, mTargetImageWidth);
					}
				} catch (IOException aEx) {
					Log.e("MosaicCollectionReplacement", "IOException", aEx);
					
					// After an I/O failure, BitmapUtils fetches the URL directly at the target
					// width.
					aRet = BitmapUtils.getBitmap(pKey, mTargetImageWidth);
				}
				
			} else {
				File aTarget = new File(mActivity.getFilesDir(), pKey);
				if (aTarget.exists()) {
					aRet = BitmapFactory.decodeFile(aTarget.getAbsolutePath());
				} else {
					// An ID with no saved file is turned into a URL from the string resource, and
					// getItem is called again with that URL.
					String facebookURL = mActivity.getString(R.string.facebook_photo_url, pKey);
					aRet = getItem(facebookURL);
				}
			}
			
			return aRet;
		}
		
		@Override
		public void onUpdate() {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mProfileAdapter != null) {
						mProfileAdapter.notifyDataSetChanged();
					}				
				}
			});
		}
	};
	
	protected ExecutorService mExecutor;
	protected RequestCacheClean mRequestCache;
	
	protected ExecutorService mDownloadExecutor = Executors.newFixedThreadPool(2);
	
	protected int mTargetImageWidth;
	
	protected String mSoundboardID;
	
	protected ExploreArtistListPresenter mFollowPresenter;
	protected ProfilePresenterAdapter mProfileAdapter;
	protected boolean isFlinging = false;
	/**
	 * -1 means no scroll position is waiting to be restored.
	 */
	protected int mLastPosition = -1;
	protected int mOrientation;
	/**
	 * Hash of the presenter most recently created by setupAdapter; sanityCheck compares against
	 * it.
	 */
	protected int mActiveHash;
	
	protected ExploreType mExploreType;
	
	protected IAnalytics mAnalytics;
	protected PersistBlock mPersist;
	
	protected String mName;
	
	protected void setupViewVariables() {
		Intent aIntent = mActivity.getIntent();
		    
	    mSoundboardID = aIntent.getStringExtra("SoundboardID");
	    mName = aIntent.getStringExtra("FullName");
	    
	    switch (mExploreType) {
	    case Trending:
	    	setViewKey("TrendingArtists");
	    	break;
	    case Recommended:
	    default:
	    	setViewKey("RecommendedArtists");
	    }
	    
		// With no SoundboardID extra, both the ID and the name come from the current user's prefs,
		// replacing any FullName extra.
		if (mSoundboardID == null) {
			SongbirdApplication aApp = (SongbirdApplication)mActivity.getApplication();
			SoundBoardPrefs aPrefs = aApp.getSoundBoardPrefs();
			mSoundboardID = aPrefs.getCurrentUserSoundBoardId();
			mName = aPrefs.getFacebookUser().getName();
		}
	}
	
	@Override
	public void setEmpty(EmptyState pState, boolean pAnimation) {
		final EmptyState aState = pState;
		final boolean aAnimation = pAnimation;
		final AnimationDrawable aDrawable = (AnimationDrawable)mActivity.getResources().getDrawable(R.drawable.spinner);
		int aSize = (int)(27 * mActivity.getResources().getDisplayMetrics().density);
		aDrawable.setBounds(0, 0, aSize, aSize);
		
		// Posting to mEmpty runs the update on the UI thread. Loading and Empty set a message;
		// Gone hides the view and shows a network-error toast instead.
		mEmpty.post(new Runnable() {
			
			@Override
			public void run() {
				int aTarget = 0;
				mEmpty.setVisibility(View.VISIBLE);
				
				switch (aState) {					
					case Loading:
						aTarget = R.string.soundboard_following_loading;
						break;
					case Empty:
						aTarget = R.string.soundboard_following_none;
						break;
					case Gone:
						mEmpty.setVisibility(View.GONE);
						Utils.showLongToast(mActivity, mActivity.getString(R.string.network_error));
						break;
				}
				
				if (aTarget != 0) {
					mEmpty.setText(aTarget);
				}
				
				// The spinner is 27 dp (54 px at density 2.0) and is placed to the left of the
				// text.
				if (aAnimation) {
					mEmpty.setCompoundDrawables(aDrawable, null, null, null);
					aDrawable.start();
				} else {
					mEmpty.setCompoundDrawables(null, null, null, null);
				}
			}
		});
	}
	
	// Tracks which bitmaps are being written to disk so each ID is persisted only once
	static class PersistBlock {
		protected Delegate mDelegate;
		
		/**
		 * The value is true while a write is running and false after done(). The key is never
		 * removed, so each ID is written at most once per PersistBlock.
		 */
		protected HashMap<String, Boolean> mRequestMap = new HashMap<String, Boolean>();
		
		public PersistBlock(Delegate pDelegate) {
			mDelegate = pDelegate;
		}
		
		public synchronized void persist(Bitmap pBitmap, String pID) {
			if (!mRequestMap.containsKey(pID)) {
				mRequestMap.put(pID, true);
				mDelegate.startWrite(pBitmap, pID);
			}
		}
		
		public synchronized void done(String pID) {
			mRequestMap.put(pID, false);
		}
		
		public interface Delegate {
			public void startWrite(Bitmap pBitmap, String pID);
		}
	}
	
	protected void notifyOnFlingStop() {
		
		if (mProfileAdapter != null) {
			mProfileAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// If login returns false, nothing below runs, and the adapter stays as it was.
		boolean aLoggedIn = SoundboardServer.login(mActivity, getViewKey());
		
		if (aLoggedIn) {
			setupViewVariables();
			
			// If the orientation changed while paused, the tiles are resized for the new
			// orientation before redrawing.
			if (mOrientation != mActivity.getResources().getConfiguration().orientation) {
				if (mProfileAdapter != null) {
					mProfileAdapter.updateTargets(mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
					mProfileAdapter.notifyDataSetChanged();
				}
				
				mOrientation = mActivity.getResources().getConfiguration().orientation;
			}
			
			if (mFollowPresenter == null) {
				setupAdapter(mSoundboardID);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// The position is restored by the first refresh after resume. Clearing the caches releases
		// the bitmaps, and later photo requests reload them from disk or the network.
		mLastPosition = mListView.getFirstVisiblePosition();
		
		mArtistCache.clear();
		mRequestCache.clear();
		
	}
	
	protected boolean sanityCheck(Object pAdapter, Object pPresenter) {
		// If setupAdapter runs again, callbacks from the older presenter fail this hash check and
		// are dropped.
		return pAdapter != null && pPresenter != null && pPresenter.hashCode() == mActiveHash;
	}
	
	protected void setupAdapter(final String pSoundboardID) {		
		boolean aLandscape = false;
		
		// Any orientation other than portrait counts as landscape.
		if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			aLandscape = false;
		} else {
			aLandscape = true;
		}
		
		mProfileAdapter = new ProfilePresenterAdapter(mActivity.getLayoutInflater(), aLandscape, mArtistDelegate);
		mListView.setAdapter(mProfileAdapter);
		
		IFollowingList aWrapper = new IFollowingList() {
			
			Presenter mPresenter;
			
			@Override
			public void setListSize(final int pSize) {
				if (sanityCheck(mProfileAdapter, mPresenter)) {
					mProfileAdapter.setListSize(pSize);
				}
			}
			
			@Override
			public void refresh() {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (sanityCheck(mProfileAdapter, mPresenter)) {
							mProfileAdapter.notifyDataSetChanged();
							
							// The saved position is applied once, then reset so later refreshes do
							// not jump the list.
							if (mLastPosition != -1) {
								mListView.setSelection(mLastPosition);
								mLastPosition = -1;
							}
						}
					}
				});
			}
			
			@Override
			public void setPresenter(Presenter pPresenter) {
				mPresenter = pPresenter;
			}
			
			@Override
			public void displayArtistFeed(String pArtistID, String pArtistName, String pSoundboardID, boolean... pFollowing) {
				Intent i = new Intent(mActivity, ContentBrowser.class);
				i.putExtra("ContentAreaViewKey",	"Artist Page");
			    i.putExtra("ArtistID", pArtistID);
			    i.putExtra("ArtistName", pArtistName);
			    i.putExtra("SoundboardID", mSoundboardID);
			    i.putExtra("Following", pFollowing[0]);
			    mActivity.startActivity(i);
			}
		};
		
		mFollowPresenter = new ExploreArtistListPresenter(pSoundboardID, mExploreType, this, aWrapper, new SoundboardServer.SoundboardWrapper(), mAnalytics);
		mProfileAdapter.setPresenter(mFollowPresenter);
		// mActiveHash is recorded before go(), so callbacks the presenter fires while starting
		// pass sanityCheck.
		mActiveHash = mFollowPresenter.hashCode();
		
		mFollowPresenter.go();
	}
}
