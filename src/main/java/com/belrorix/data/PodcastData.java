/*
 * Combines the podcast counts that a PodcastCountLoader reports for external storage and for the
 * phone. Each delegate method stores its total and then posts a PodcastEvent. getPodcastTotal
 * creates the loader on its first call and returns the current sum through a background AsyncTask.
 */
package com.belrorix.data;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.LoaderManager;

import com.belrorix.data.events.PodcastEvent;
import com.belrorix.data.loader.PodcastCountLoader;
import com.squareup.otto.Bus;

public class PodcastData implements IPodcastData, PodcastCountLoader.PodcastCountDelegate {
	protected Context mContext;
	protected Bus mEventBus;
	protected LoaderManager mManager;
	
	protected PodcastCountLoader mLoader;
	
	/**
	 * Both totals start at 0, so a request made before the loader reports yields 0; after reports
	 * of 3 and 5 it yields 8.
	 */
	protected int    mExternalTotal;
	protected int    mPhoneTotal;
	
	public PodcastData(Context pContext, LoaderManager pManager, Bus pEventBus) {
		mContext  = pContext;
		mEventBus = pEventBus;
		mManager  = pManager;
	}
	
	@Override
	public void getPodcastTotal(final Response<Integer> pCallback) {
		if (mLoader == null) {
			mLoader = new PodcastCountLoader(mManager, mContext, this);
		}
		
		AsyncTask<Void, Void, Integer> aTask = new AsyncTask<Void, Void, Integer>(){

			@Override
			protected Integer doInBackground(Void... params) {
				return mExternalTotal + mPhoneTotal;
			}
			
			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				pCallback.onSuccess(result);
			}
			
		};
		aTask.execute((Void) null);
	}
	
	@Override
	public void onPodcastExternal(int pTotal) {
		mExternalTotal = pTotal;
		mEventBus.post(new PodcastEvent());
	}

	@Override
	public void onPodcastPhone(int pTotal) {
		mPhoneTotal = pTotal;
		mEventBus.post(new PodcastEvent());
	}
}
