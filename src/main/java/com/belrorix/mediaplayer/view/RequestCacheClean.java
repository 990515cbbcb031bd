package com.belrorix.mediaplayer.view;

import android.graphics.Bitmap;

import java.util.concurrent.ExecutorService;

/**
 * Implements RequestCache with an ExecutorService that runs the
 * requests, falling back to the default behaviour if none is given.
 */
public class RequestCacheClean extends RequestCache<Bitmap>
{
	protected ExecutorService mExecutor;

	public RequestCacheClean(	Delegate<Bitmap> pDelegate, int pCacheLimit,
								ExecutorService pExecutor)
	{
		super(pDelegate, pCacheLimit);
		mExecutor = pExecutor;
	}
	
	@Override
	protected void startRequest(final String pKey)
	{
		if(mExecutor != null)
		{
			// Here the fetch, store and onUpdate all run on an executor thread, not the UI thread,
			// so the delegate must handle that.
			mExecutor.execute(new Runnable()
			{
				@Override
				public void run() 
				{
					final Bitmap bitmap = mDelegate.getItem(pKey);
					
					setItem(pKey, bitmap);
					if (bitmap != null)
					{
						mDelegate.onUpdate();
					}
				}
			});
		}
		else
		{
			super.startRequest(pKey);
		}

	}
	
	/**
	 * Clears all the RequestCache data (the Map and the LRUCache).
	 */
	public void clear()
	{
		mLock.lock();
		// Dropping pending flags lets in-flight keys be requested again; a fetch still running may
		// later store its result.
		mRequestMap.clear();
		mCache.evictAll();
		mLock.unlock();
	}
	

}
