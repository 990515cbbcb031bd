package com.belrorix.mediaplayer.view;

import android.os.AsyncTask;
import android.support.v4.util.LruCache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Class that takes care of possibly several requests of type T that
 * use a string as an identifier.
 * 
 * Clients of this class can request an item to be fetched, the request
 * will be made if one for the same key isn't already pending, and an
 * update is posted after the request has fetched the item.
 */
public class RequestCache<T>
{
	/**
	 * Delegate for the RequestCache. Provides the method for fetching
	 * from the underlying datastore and the method for getting an
	 * approximate size of the data.
	 */
	public interface Delegate<T> 
	{
		/**
		 * Called after a requested item has been fetched and passed
		 * to setItem.
		 */
		public void onUpdate();

		/**
		 * Fetches the item from the underlying datastore, returns null 
		 * if an item cannot be retrieved. This method does not get
		 * called on the UI thread. 
		 * 
		 * @param pKey key of the item to be fetched
		 * @return item to cache
		 */
		public T getItem(final String pKey);
		
		/**
		 * Gets an approximate size of the object
		 * 
		 * @return approximate size in bytes (or some other constant
		 * unit)
		 */
		public int getSize(final T pItem);
	}

	/**
	 * Holds fetched items up to the size limit; least recently used items are evicted first.
	 */
	protected LruCache<String, T> mCache;
	protected Map<String, Boolean> mRequestMap;
	protected Delegate<T> mDelegate;
	protected ReentrantLock mLock;
	
	/**
	 * Creates a new RequestCache, with a pre-determined max cache size limit.
	 * @param pDelegate delegate to use to fetch items from the cache
	 * @param pCacheLimit max limit size
	 */
	public RequestCache(final Delegate<T> pDelegate, final int pCacheLimit)
	{
		mDelegate = pDelegate;
		mLock = new ReentrantLock();
		
		// create the cache, with a dynamic item size
		mCache = new LruCache<String, T>(pCacheLimit)
		{
			@Override 
			protected int sizeOf(String key, T value) 
			{
				// Sizes come from the delegate, so the cache limit is in whatever unit getSize
				// returns.
				return mDelegate.getSize(value);
			}
		};
		
		mRequestMap = new HashMap<String, Boolean>();
	}
	
	/**
	 * Returns an item from the cache, or null if it is not cached.
	 * Does not initiate a request.
	 * 
	 * @param pKey key of the item to be fetched
	 */
	public T getItem(final String pKey)
	{
		try
		{
			// The cache and request map share one lock so a lookup never interleaves with a store.
			mLock.lock();
			return mCache.get(pKey); 
		}
		finally
		{
			mLock.unlock();
		}
	}
	
	/**
	 * Sets an item in the cache; null items are not stored, and either way the key is no longer
	 * pending.
	 * @param pKey key of the item to set
	 */
	public void setItem(final String pKey, final T pItem)
	{
		mLock.lock();
		innerSetItem(pKey, pItem);
		mLock.unlock();
	}
	
	protected void innerSetItem(final String pKey, final T pItem)
	{
		if(pItem != null){
			mCache.put(pKey, pItem);
		}
		// The fetch is over either way, so a later request for a key that got nothing fetches
		// it again.
		mRequestMap.remove(pKey);
	}
	
	/**
	 * Fetches the item in the background, stores it in the cache and
	 * notifies the delegate.
	 * 
	 * @param pKey key of the item to be fetched
	 */
	protected void startRequest(final String pKey)
	{
		new AsyncTask<Void, Void, T>()
		{
			@Override
			protected T doInBackground(Void... params) 
			{
				return mDelegate.getItem(pKey);
			}
			
			@Override
			protected void onPostExecute(T result)
			{
				// Runs on the UI thread, so the cache is filled before the delegate is told to
				// refresh.
				setItem(pKey, result);
				// Nothing new to show when the fetch got nothing; the views ask again when they
				// next draw the item.
				if (result != null) {
					mDelegate.onUpdate();
				}
			}
		}.execute((Void)null);
	}
	
	/**
	 * Requests an item. Checks the request map to see whether a request
	 * for the key is already pending. If not, makes the item request.
	 * 
	 * @param pKey key of the item to be fetched 
	 */
	public void request(final String pKey)
	{
		mLock.lock();
		try
		{
			// A request starts only when no entry exists or the entry is false; while a fetch is
			// in flight the entry stays true, so duplicate requests for the same key are dropped.
			if( !mRequestMap.containsKey(pKey) || !mRequestMap.get(pKey) )
			{
				// no request for this key is pending yet
				mRequestMap.put(pKey, true);
				// The fetch starts while the lock is held; it runs asynchronously, so the lock is
				// released before the result arrives.
				startRequest(pKey);
				return;
			}
		}
		finally
		{
			mLock.unlock();
		}
	}
	
}
