/*
 * Caches images by key for list adapters. loadImage shows a cached bitmap or a loading
 * placeholder, and on a miss runs the caller's ImageLoader on a fixed thread pool. The loader
 * calls cacheBitmap, which scales the image, stores it in the entry, saves it through the Store
 * and posts notifyDataSetChanged, so getView calls loadImage again and finds it. Every 35
 * loadImage calls, an aging task drops in-memory bitmaps beyond 30, least recently read first.
 * Aged entries stay in the map and reload from the saved file or the source. Map lookups and the
 * aging scan synchronize on the map.
 */
package com.belrorix.mediaplayer.view.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belrorix.mediaplayer.widgets.AnimationImage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BitmapCache {

    /**
     * save returns the file written, or null, in which case the entry keeps no location.
     */
    public static interface Store {
        File save(String pKey, Bitmap pBitmap);
        Bitmap get(String pKey);
        void delete(String pKey);
    }

    /**
     * Subclasses fetch mCacheEntry's source in run and pass the result, or null on failure, to
     * cacheBitmap; init must be called before submitting, which loadImage does.
     */
    public abstract static class ImageLoader implements Runnable {
        protected Store mStore;
        protected CacheEntry mCacheEntry;
        protected int mTargetWidth;
        protected int mTargetHeight;
        protected Bitmap mMissingBitmap;

        public ImageLoader() {
        }
        
        protected final void cacheBitmap(Bitmap pOriginalBitmap) {
            // A null result stores the missing image, so the entry stops loading and the spinner
            // ends.
            if (pOriginalBitmap == null) {
                pOriginalBitmap = mMissingBitmap;
            }

            Bitmap aBitmap;
            // Width 0 means no target size was set. Otherwise the image is scaled, e.g. to
            // 300x300, and the original is recycled unless it is the shared missing bitmap.
            if (mTargetWidth != 0) {
                aBitmap = Bitmap.createScaledBitmap(pOriginalBitmap, mTargetWidth, mTargetHeight, false);
                if (pOriginalBitmap != mMissingBitmap) {
                    pOriginalBitmap.recycle();
                }
            }
            else {
                aBitmap = pOriginalBitmap;
            }

            // The bitmap is set before saving, so the adapter refresh is posted even if the save
            // fails.
            mCacheEntry.setBitmap(aBitmap);
            File aLocation = mStore.save(mCacheEntry.getKey(), aBitmap);
            if(aLocation != null) {
            	mCacheEntry.setLocation(aLocation.getPath());
            }
        }

        public void init(Bitmap pMissingBitmap, Store pStore, CacheEntry pCacheEntry, int pWidth, int pHeight) {
            mMissingBitmap = pMissingBitmap;
            mStore = pStore;
            mCacheEntry = pCacheEntry;
            mTargetWidth = pWidth;
            mTargetHeight = pHeight;
        }

        @Override
        abstract public void run();
    }

    /**
     * Per-key state: the bitmap, which is null before loading and after aging, the saved file and
     * the adapter to refresh. mLastAccess starts at Long.MAX_VALUE, so an unread entry sorts as
     * newest and is aged last.
     */
    public class CacheEntry {
        private Bitmap mBitmap;
        private long mLastAccess = Long.MAX_VALUE;
        private boolean mBitmapLoading = true;
        private String mKey;
        private String mSource;
        private String mLocation;
        private BaseAdapter mAdapter;
        private Handler mUIHandler;

        public CacheEntry(String pKey, String pSource, BaseAdapter pAdapter, Handler pUIHandler) {
            mKey = pKey;
            mSource = pSource;
            mAdapter = pAdapter;
            mUIHandler = pUIHandler;
        }

        public String getKey() {
            return mKey;
        }

        public void update() {
            // Set on each getBitmap call; aging uses it to pick the oldest entries.
            mLastAccess = System.currentTimeMillis();
        }

        public Bitmap getBitmap() {
            update();
            return mBitmap;
        }

        /**
         * A non-null bitmap ends loading and posts a refresh. Null, from aging, only drops the
         * reference and leaves loading false, so loadImage knows to reload.
         */
        public void setBitmap(Bitmap pBitmap) {
            mBitmap = pBitmap;

            if (pBitmap != null) {
                mBitmapLoading = false;
                
                // Notify the adapter on the UI thread.
                mUIHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        public String getSource() {
            return mSource;
        }

        public String getLocation() {
            return mLocation;
        }

        /**
         * A null location puts the entry back into loading, so later binds show the placeholder
         * and start no second load.
         */
        public void setLocation(String aLocation) {
            mLocation = aLocation;
            if(aLocation == null) {
            	mBitmapLoading = true;
            }
        }

        public boolean getBitmapLoading() {
            return mBitmapLoading;
        }
        
        public BaseAdapter getAdapter() {
            return mAdapter;
        }
    }

    /** Number of loadImage calls between cache agings */
    private final int CACHE_AGING_INTERVAL = 35;
    private Bitmap mLoadingBitmap;
    private Handler mUIHandler;
    private AnimationDrawable mLoadingAnimation;
    private RelativeLayout.LayoutParams mImageLayout;
    private int mTargetWidth;
    private int mTargetHeight;
    private Bitmap mMissingBitmap;
    /**
     * No new aging task is queued while this one is unfinished.
     */
    private Future<?> mAgingTask;
    private int mMaxBitmaps;
    /**
     * Counts loadImage calls toward the aging interval.
     */
    private int mCacheAgingCount = 0;
    private Map<String, CacheEntry> mCache = new HashMap<String, CacheEntry>();
    private ExecutorService mExecService;
    private Store mStore;


    /**
     * Defaults are no scaling (0x0) and 30 bitmaps in memory. The pool runs downloads, disk reads
     * and aging, and pUIHandler receives adapter refreshes.
     */
    public BitmapCache(Store pStore, int pDownloadThreads, Handler pUIHandler) {
        mTargetWidth = 0;
        mTargetHeight = 0;
        mMaxBitmaps = 30;

        mStore = pStore;
        mExecService = Executors.newFixedThreadPool(pDownloadThreads);
        mUIHandler = pUIHandler;
    }

    /**
     * An animation takes precedence over a loading bitmap and needs the view to be an
     * AnimationImage. mImageLayout is applied whichever placeholder is shown.
     */
    private void setImageLoading(ImageView pImageView) {
        if (mLoadingAnimation != null) {
            pImageView.setImageDrawable(mLoadingAnimation);
            ((AnimationImage)pImageView).setAnimation(mLoadingAnimation);
        }
        else if (mLoadingBitmap != null) {
            pImageView.setImageBitmap(mLoadingBitmap);
        }

        pImageView.setLayoutParams(mImageLayout);
    }

    public void setLoadingBitmap(Bitmap pBitmap) {
        mLoadingBitmap = pBitmap;
    }

    public void setLoadingAnimation(AnimationDrawable pAnimation) {
        mLoadingAnimation = pAnimation;
    }

    public void setImageLayout(RelativeLayout.LayoutParams pLayoutParams) {
        mImageLayout = pLayoutParams;
    }

    public void setTargetDimensions(int pX, int pY) {
        mTargetWidth = pX;
        mTargetHeight = pY;
    }

    public void setMissingBitmap(Bitmap pBitmap) {
        mMissingBitmap = pBitmap;
    }

    /**
     * There are three cases under the map lock. An unknown key gets a new entry and its loader is
     * submitted. An entry still loading only gets the placeholder. A loaded entry returns its
     * bitmap or, if aged out, reloads from its saved file or else from its source.
     */
    public void loadImage(String pKey, String pSource, BaseAdapter pAdapter, ImageView pImageView, ImageLoader pLoader) {
        Bitmap aBitmap = null;

        synchronized (mCache) {
            // The entry enters the map before the download starts, so later binds for the same key
            // wait instead of starting duplicates.
            if (!mCache.containsKey(pKey)) {
                // We don't have the bitmap cached, make a cache entry and queue a request for it.
                // TODO - Should try to load from disk first and (if that works) avoid network.
                CacheEntry aEntry = new CacheEntry(pKey, pSource, pAdapter, mUIHandler);
                mCache.put(pKey, aEntry);

                pLoader.init(mMissingBitmap, mStore, aEntry, mTargetWidth, mTargetHeight);
                mExecService.submit(pLoader);
            }
            else {
                CacheEntry aEntry = mCache.get(pKey);
                if (!aEntry.getBitmapLoading()) {
                    aBitmap = aEntry.getBitmap();
                    if(aBitmap == null) {
                    	String aLocation = aEntry.getLocation();
                    	// The disk read returns early, leaving the view as it is and the aging
                    	// counter unchanged; the view updates when setBitmap posts the refresh.
                    	if(aLocation != null && new File(aLocation).exists()) {
                    		mExecService.execute(new LocalImageLoader(this, aEntry, pLoader));
                    		return;
                    	}
                    	
                    	// Clearing the location marks the entry loading, so later binds wait for
                    	// this fetch.
                    	aEntry.setLocation(null);
                    	
                        // The bitmap was aged out and there is no file on disk, so fetch it again.
                        pLoader.init(mMissingBitmap, mStore, aEntry, mTargetWidth, mTargetHeight);
                        mExecService.submit(pLoader);
                    }
                }
            }
        }

        if (aBitmap != null) {
            // The placeholder is cleared before the bitmap is shown.
            pImageView.setImageDrawable(null);
            pImageView.setAnimation(null);
            pImageView.setImageBitmap(aBitmap);
        }
        else {
            setImageLoading(pImageView);
        }

        ageCacheCheck();
    }

    /**
     * Example: the 35th call resets the count to 0 and starts aging.
     */
    public void ageCacheCheck() {
        mCacheAgingCount++;
        if (mCacheAgingCount >= CACHE_AGING_INTERVAL) {
            mCacheAgingCount = 0;
            ageCache();
        }
    }

    public void ageCache() {
        boolean aDoAging = false;
        if (mAgingTask == null || mAgingTask.isDone()) {
            aDoAging = true;
        }

        if (aDoAging) {
            mAgingTask = mExecService.submit(new AgeCacheRunnable(mCache, mMaxBitmaps));
        }
    }

    /**
     * Counts entries that hold a bitmap and drops the excess over mMaxBitmaps, least recently read
     * first. With 30 allowed and 34 held, the overage is 4, and the four oldest entries lose their
     * bitmaps.
     */
    private static class AgeCacheRunnable implements Runnable {
        private static Comparator<CacheEntry> mCacheEntryLastAccessComparator =  new Comparator<CacheEntry>() {
            @Override
            public int compare(CacheEntry pLeft, CacheEntry pRight) {
                // An explicit comparison avoids the overflow that subtraction would hit with the
                // Long.MAX_VALUE start value.
                return (pLeft.mLastAccess < pRight.mLastAccess) ? -1 : (pLeft.mLastAccess > pRight.mLastAccess) ? 1 : 0;
            }
        };

        private final int mMaxBitmaps;
        private Map<String, CacheEntry> mCache;

        public AgeCacheRunnable(Map<String, CacheEntry> pCache, int pMaxBitmaps) {
            mCache = pCache;
            mMaxBitmaps = pMaxBitmaps;
        }

		@Override
		public void run() {
			// Starts at minus the limit, so after counting it equals the number of bitmaps over
			// the limit.
			int aMemoryOverage = -mMaxBitmaps;
			ArrayList<CacheEntry> aCacheEntriesByLastAccess;
			synchronized(mCache) {
				aCacheEntriesByLastAccess = new ArrayList<CacheEntry>(mCache
						.size());
				for (CacheEntry aEntry : mCache.values()) {
					// The field is read, not getBitmap(), so the last access times stay as the
					// views left them.
					if (aEntry.mBitmap != null) {
						aMemoryOverage++;
						aCacheEntriesByLastAccess.add(aEntry);
					}
				}

				if (aMemoryOverage <= 0) {
					return;
				}
			}

			// Sorting and clearing run outside the lock, so loadImage isn't held up. Cleared
			// entries keep their file location.
			Collections.sort(aCacheEntriesByLastAccess,
					mCacheEntryLastAccessComparator);

			for (CacheEntry entry : aCacheEntriesByLastAccess) {
				// Only the reference is dropped; the bitmap is not recycled here.
				entry.setBitmap(null);

				if (--aMemoryOverage == 0) {
					break;
				}
			}
		}
    }
    
    /**
     * Reads an aged-out entry's saved file on a pool thread, using the location captured when the
     * loader was built.
     */
    private static class LocalImageLoader implements Runnable {
    	
		private BitmapCache mCache;
		private CacheEntry mCacheEntry;
		private String mLocation;
		private ImageLoader mLoader;
		
		public LocalImageLoader(BitmapCache pCache, CacheEntry aEntry, ImageLoader pLoader) {
			mCache = pCache;
			mCacheEntry = aEntry;
			mLocation = mCacheEntry.getLocation();
			mLoader = pLoader;
		}
    	
		@Override
		public void run() {
			// On success, setBitmap posts the adapter refresh; the file already holds the scaled
			// image cacheBitmap saved.
			Bitmap aBitmap = BitmapFactory.decodeFile(mLocation);
			if(aBitmap != null) {
				mCacheEntry.setBitmap(aBitmap);
			} else {
				mCacheEntry.setLocation(null);
				// If the file cannot be decoded the location was cleared and the entry marked
				// loading, so the loader fetches it again from its source; no view is updated here.
				mLoader.init(mCache.mMissingBitmap, mCache.mStore, mCacheEntry, mCache.mTargetWidth, mCache.mTargetHeight);
				// Reuses the loader that was passed to the loadImage call that queued this read.
				mCache.mExecService.submit(mLoader);
			}
		}
    	
    }
}
