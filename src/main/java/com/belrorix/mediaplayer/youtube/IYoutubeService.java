package com.belrorix.mediaplayer.youtube;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder interface of YouTubePlayerService: the play state and position.
 */
public interface IYoutubeService extends IInterface {

	public StateUpdate getState() throws RemoteException;

	/**
	 * The service's binder. The service runs in the app's own process, so the binder a bind
	 * hands back is the service's Stub itself.
	 */
	public static abstract class Stub extends Binder implements IYoutubeService {

		public static IYoutubeService asInterface(IBinder pBinder) {
			// This is a plain cast. Only an in-process Stub passes, and any other binder throws
			// ClassCastException.
			return (IYoutubeService) pBinder;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
