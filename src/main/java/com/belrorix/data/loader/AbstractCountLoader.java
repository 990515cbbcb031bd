/*
 * Runs two COUNT queries through a LoaderManager, one against an external media URI and one
 * against a phone-storage URI, and hands each resulting number to a Delegate. Subclasses supply
 * the loader IDs, both URIs, the counted column and an optional selection. The constructor starts
 * both loaders itself, so the subclass getters are called before the subclass constructor
 * finishes.
 */
package com.belrorix.data.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.belrorix.mediaplayer.LoaderIds;

public abstract class AbstractCountLoader {
	protected LoaderManager mManager;
	protected Context mContext;
	protected Delegate mDelegate;
	
	public AbstractCountLoader(LoaderManager pManager, Context pContext, Delegate pDelegate) {
		mManager = pManager;
		mContext = pContext;
		mDelegate = pDelegate;
		// Field initializers run before this body, so both callback objects already exist here.
		// Overrides of getTargetID run before the subclass's own fields are set.
		mManager.initLoader(getTargetID().getExternalCountID(), null, mExternalCountCallback);
		mManager.initLoader(getTargetID().getPhoneCountID(), null, mPhoneCountCallback);
	}
	
	protected LoaderManager.LoaderCallbacks<Cursor> mExternalCountCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public void onLoaderReset(Loader<Cursor> pLoader) {
			// A reset reports zero instead of leaving the last count standing.
			mDelegate.onExternalTotal(0);
		}
		
		@Override
		public void onLoadFinished(Loader<Cursor> pLoader, Cursor pCursor) {
			// A null cursor counts as zero items. Otherwise the single row holds the count in
			// column 0, so a result of 42 calls onExternalTotal(42).
			if(pCursor == null) {
				mDelegate.onExternalTotal(0);
			} else {
				pCursor.moveToFirst();		
				mDelegate.onExternalTotal(pCursor.getInt(0));
			}
		}
		
		@Override
		public Loader<Cursor> onCreateLoader(int pId, Bundle pArgs) {
			return getExternalCountLoader();
		}
	};
	
	protected LoaderManager.LoaderCallbacks<Cursor> mPhoneCountCallback = new LoaderManager.LoaderCallbacks<Cursor>() {
		@Override
		public void onLoaderReset(Loader<Cursor> pLoader) {
			mDelegate.onPhoneTotal(0);
		}
		
		@Override
		public void onLoadFinished(Loader<Cursor> pLoader, Cursor pCursor) {
			if(pCursor == null) {
				mDelegate.onPhoneTotal(0);
			} else {
				pCursor.moveToFirst();		
				mDelegate.onPhoneTotal(pCursor.getInt(0));
			}
		}
		
		@Override
		public Loader<Cursor> onCreateLoader(int pId, Bundle pArgs) {
			return getPhoneCountLoader();
		}
	};

	protected CursorLoader getExternalCountLoader() {
		// A projection such as COUNT(_id) makes the query return one row holding the count rather
		// than every matching row.
		String[] projection = new String[]{"COUNT(" + getCountTarget() + ")"};
		
		return new CursorLoader(mContext,
			getExternalURI(), projection, getSelection(), getSelectionArgs(), null);
	}
	
	protected CursorLoader getPhoneCountLoader() {
		String[] projection = new String[]{"COUNT(" + getCountTarget() + ")"};
		
		return new CursorLoader(mContext,
			getPhoneURI(), projection, getSelection(), getSelectionArgs(), null);
	}
	
	protected abstract LoaderIds getTargetID();
	protected abstract Uri getExternalURI();
	protected abstract Uri getPhoneURI();
	protected abstract String getCountTarget();
	
	/**
	 * Null by default, which counts every row at the URI. Subclasses override this together with
	 * getSelectionArgs to filter.
	 */
	protected String getSelection() {
		return null;
	}
	
	protected String[] getSelectionArgs() {
		return null;
	}
	
	public static interface Delegate {
		public void onExternalTotal(int pTotal);
		public void onPhoneTotal(int pTotal);
	}
}
