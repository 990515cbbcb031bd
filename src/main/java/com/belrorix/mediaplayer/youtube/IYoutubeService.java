package com.belrorix.mediaplayer.youtube;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The binder interface of YouTubePlayerService: the play state and position.
 */
public interface IYoutubeService extends IInterface {

	public StateUpdate getState() throws RemoteException;

	public static abstract class Stub extends Binder implements IYoutubeService {
		protected static final String DESCRIPTOR = "com.belrorix.mediaplayer.youtube.IYoutubeService";
		protected static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service itself when it is in this process, otherwise a proxy that calls it through the binder.
		 */
		public static IYoutubeService asInterface(IBinder pBinder) {
			if (pBinder == null) {
				return null;
			}
			IInterface aLocal = pBinder.queryLocalInterface(DESCRIPTOR);
			if (aLocal instanceof IYoutubeService) {
				return (IYoutubeService) aLocal;
			}
			return new Proxy(pBinder);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int pCode, Parcel pData, Parcel pReply, int pFlags) throws RemoteException {
			if (pCode == TRANSACTION_getState) {
				pData.enforceInterface(DESCRIPTOR);
				StateUpdate aState = getState();
				pReply.writeNoException();
				pReply.writeInt(1);
				aState.writeToParcel(pReply, 0);
				return true;
			}
			return super.onTransact(pCode, pData, pReply, pFlags);
		}

		protected static class Proxy implements IYoutubeService {
			protected IBinder mRemote;

			protected Proxy(IBinder pRemote) {
				mRemote = pRemote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			@Override
			public StateUpdate getState() throws RemoteException {
				Parcel aData = Parcel.obtain();
				Parcel aReply = Parcel.obtain();
				try {
					aData.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getState, aData, aReply, 0);
					aReply.readException();
					return aReply.readInt() != 0 ? StateUpdate.CREATOR.createFromParcel(aReply) : null;
				} finally {
					aReply.recycle();
					aData.recycle();
				}
			}
		}
	}
}
