/*
 * Combines two separately reported counts, one per storage source, into one total and posts a
 * MusicEvent for the subclass's Content on the shared Bus. It posts only after both counts have
 * arrived, and it posts again on every later update.
 */
package com.belrorix.data.helper;

import com.belrorix.data.Content;
import com.belrorix.data.events.MusicEvent;
import com.squareup.otto.Bus;

public abstract class AbstractContentCounter {
	protected boolean mPhoneSet = false;
	protected boolean mExternalSet = false;
	protected int mPhoneTotal;
	protected int mExternalTotal;
	protected Bus mEventBus;
	
	public AbstractContentCounter(Bus pBus) {
		mEventBus = pBus;
	}
	
	public int getTotal() {
		return mPhoneTotal + mExternalTotal;
	}
	
	public boolean isSetup() {
		return mExternalSet && mPhoneSet;
	}
		
	/**
	 * Both flags stay true once set, so the first post waits for the second source and every later
	 * update reposts.
	 */
	protected void checkSend() {
		if(mExternalSet && mPhoneSet) {
			mEventBus.post(new MusicEvent(getContent()));
		}
	}
	
	protected void onExternalUpdate(int pTotal) {
		mExternalSet = true;
		mExternalTotal = pTotal;
		checkSend();
	}
	
	protected void onPhoneUpdate(int pTotal) {
		mPhoneSet = true;
		mPhoneTotal = pTotal;
		checkSend();
	}
	
	public abstract Content getContent();
}
