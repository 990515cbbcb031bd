/*
 * Combines the video counts that a VideoCountLoader reports for external storage and for the
 * phone. Each delegate method stores its total and posts a VideoEvent for listeners. getVideoTotal
 * creates the loader on its first call, sums the stored totals on a background AsyncTask and
 * returns the sum through the callback on the main thread.
 */
package com.belrorix.data;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.LoaderManager;

import com.belrorix.data.events.VideoEvent;
import com.belrorix.data.loader.VideoCountLoader;
import com.squareup.otto.Bus;

public class VideoData implements IVideoData, VideoCountLoader.VideoCountDelegate {
	protected Context mContext;
	protected Bus mEventBus;
	protected LoaderManager mManager;
	
	protected VideoCountLoader mVideoLoader;
	
	/**
	 * Both totals start at 0; after only an external report of 4, the total is 4.
	 */
	protected int    mExternalTotal;
	protected int    mPhoneTotal;
	
	public VideoData(Context pContext, LoaderManager pManager, Bus pEventBus) {
		mContext  = pContext;
		mManager  = pManager;
		mEventBus = pEventBus;
	}

	@Override
	public void getVideoTotal(final Response<Integer> pCallback) {
		if (mVideoLoader == null) {
			mVideoLoader = new VideoCountLoader(mManager, mContext, this);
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
	public void onVideoExternalTotal(int pTotal) {
		mExternalTotal = pTotal;
		mEventBus.post(new VideoEvent());
	}

	@Override
	public void onVideoPhoneTotal(int pTotal) {
		mPhoneTotal = pTotal;
		mEventBus.post(new VideoEvent());
	}
}
