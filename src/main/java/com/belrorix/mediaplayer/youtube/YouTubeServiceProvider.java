package com.belrorix.mediaplayer.youtube;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This is a helper class to manage a connection to a Youtube Service.
 * 
 */
public class YouTubeServiceProvider {
	protected enum STATE {
		Disconnected,
		Connecting,
		Connected
	};
	
	protected IYoutubeService mService;
	protected Delegate mDelegate;
	protected List<YoutubeConnection> mConnectionList;
	protected List<String> mLongConnectionList;
	protected ReentrantLock mItemLock;
	protected STATE mCurrentState;
	
	public interface Delegate {
		public void bindYoutubeService(ServiceConnection pConnection);
		public void unbindYouTube(ServiceConnection pConnection);
	}
	
	public interface YoutubeConnection {
		public void onConnected(IYoutubeService pService) throws RemoteException;
	}
	
	protected ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Dropping to Disconnected makes the next getYoutubeService call bind again.
			mItemLock.lock();
			mCurrentState = STATE.Disconnected;
			mItemLock.unlock();
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The lock is held while queued callbacks run, so a callback that calls back into this
			// provider re-enters the same ReentrantLock on this thread.
			mItemLock.lock();
			mCurrentState = STATE.Connected;
			mService = IYoutubeService.Stub.asInterface(service);
			// Queued callbacks get the new service before any later caller, because
			// getYoutubeService needs the lock that is held here.
			callQueued();
			// As after a callback run while connected, the binding is dropped unless held.
			checkBinding();
			mItemLock.unlock();
		}
	};
	
	public YouTubeServiceProvider(Delegate pDelegate) {
		mConnectionList = new ArrayList<YoutubeConnection>();
		mLongConnectionList = new ArrayList<String>();
		mDelegate = pDelegate;
		mCurrentState = STATE.Disconnected;
		mItemLock = new ReentrantLock();
	}
	
	/**
	 * Request the service to hold a binding until it is released.
	 * @param pTag - The object holding the connection.  This will be used for releasing.
	 */
	public void requestLongConnection(String pTag) {
		// Tags act as a set: requesting the same tag twice still needs only one release.
		if (!mLongConnectionList.contains(pTag)) {
			mLongConnectionList.add(pTag);
		}
	}
	
	/**
	 * Releases a long running process.
	 * @param pTag - Name of object to release.
	 */
	public void releaseLongConnection(String pTag) {
		// Removing a tag that is not held changes nothing, but checkBinding still runs and may
		// unbind.
		mLongConnectionList.remove(pTag);
		checkBinding();
	}
	
	/**
	 * Gets the youtube service.  The process is asyncronous and is handled
	 *   by the callback YoutubeConnection pConnection.  If the service is
	 *   connected or a connection is in progress, the pConnection will be
	 *   stored and called in order.
	 * @param pConnection - Callback class
	 */
	public void getYoutubeService(YoutubeConnection pConnection) {
		mItemLock.lock();
		switch(mCurrentState) {
			// Falls through on purpose: after starting the bind, the callback is queued just like
			// in the Connecting case.
			case Disconnected:
				startupService();			
			case Connecting:
				mConnectionList.add(pConnection);
				break;
			case Connected:
				// When already connected the callback runs at once, and the binding is dropped
				// right after unless a long connection holds it.
				callConnection(pConnection);
				checkBinding();
				break;
		}
		mItemLock.unlock();
	}

	/**
	 * If the service is not being held by a long connection, stop the service.
	 */
	protected void checkBinding() {
		// Unbinding only happens from Connected, so a bind that is still in progress is never cut
		// off here.
		if (mLongConnectionList.size() <= 0
				&& mCurrentState == STATE.Connected) {
			mDelegate.unbindYouTube(mServiceConnection);
			mCurrentState = STATE.Disconnected;
		}
	}
	
	/**
	 * Help function to reduce repeated code.
	 * @param pConnection - Callback class
	 * @return - True on success.
	 */
	protected boolean callConnection(YoutubeConnection pConnection) {
		// A RemoteException is swallowed and reported only as false.
		boolean aSuccess = false;
		try {
			pConnection.onConnected(mService);
			aSuccess = true;
		} catch (RemoteException e) {
		}
		return aSuccess;
	}
	
	/**
	 * Open a connection to the youtube service.
	 */
	protected void startupService() {
		mCurrentState = STATE.Connecting;
		mDelegate.bindYoutubeService(mServiceConnection);
	}
	
	/**
	 * Process all the queued callbacks. 
	 */
	protected void callQueued() {
		ArrayList<YoutubeConnection> aRemoveConnections =
				new ArrayList<YoutubeConnection>();
		Iterator<YoutubeConnection> aIterator = mConnectionList.iterator();
		while (aIterator.hasNext()) {
			YoutubeConnection aConnection = aIterator.next();
			// Stops at the first failed callback so that callbacks keep their order; that callback
			// and everything after it stay queued.
			if (!callConnection(aConnection)) {
				break;
			}
			aRemoveConnections.add(aConnection);
		}
		
		// When every callback succeeded the whole list is cleared at once instead of removing
		// items one by one.
		if (aRemoveConnections.size() == mConnectionList.size()) {
			mConnectionList.clear();
		} else {
			for (YoutubeConnection aConnection : aRemoveConnections) {
				mConnectionList.remove(aConnection);
			}			
		}
	}
}
