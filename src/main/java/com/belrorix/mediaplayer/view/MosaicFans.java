/*
 * Shows a list of fan badges whose Facebook pictures arrive through a size-bounded request cache.
 * When the adapter asks mItemDelegate for a picture, a cache hit is wrapped as a drawable; a miss
 * queues a request and returns a spinner. The cache loads through mFacebookDelegate, using a
 * single-thread executor: it reads a saved file or downloads and saves the picture, then onUpdate
 * posts notifyDataSetChanged so the adapter asks again and finds the bitmap. refresh and setEmpty
 * only touch views on the UI thread, and setPresenter must run before a row is selected, since
 * onItemSelect forwards to mPresenter.
 */
package com.belrorix.mediaplayer.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.facebook.util.FacebookUtils;
import com.belrorix.logic.view.IFanBadgeView;
import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.Utils;
import com.belrorix.mediaplayer.activities.ContentBrowser;
import com.belrorix.mediaplayer.view.adapter.FanAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;

public class MosaicFans implements IFanBadgeView {
	
	protected Activity mActivity;
	protected ListView mFanList;
	protected TextView mEmptyView;
	protected String mLoadingMessage;
	protected RequestCacheClean mCache;
	protected Presenter mPresenter;
	protected Drawable mSpinner;
	protected FanAdapter mAdapter;
	protected Bitmap mUserDefault;
	
	protected FanAdapter.FanBadgeWrapper.Delegate mItemDelegate = new FanAdapter.FanBadgeWrapper.Delegate() {
		@Override
		public int getImageSize() {
			// The size is 150 density-independent pixels, so a density of 2.0 gives 300 px.
			return (int) (mActivity.getResources().getDisplayMetrics().density * 150);
		}
		@Override
		public Drawable getFacebook(String pFacebookID) {
			// On a miss the spinner stays until the cache calls onUpdate and the list redraws the
			// row.
			Bitmap aImage = mCache.getItem(pFacebookID);
			Drawable drawable;
			if (aImage != null) {
				drawable = new BitmapDrawable(aImage);
			} else {
				mCache.request(pFacebookID);
				drawable = mActivity.getResources().getDrawable(R.drawable.spinner);
			}
			return drawable;
		}
		@Override
		public void onItemSelect(int pPosition) {
			mPresenter.onUserSelect(pPosition);
		}
	};
	
	protected RequestCache.Delegate<Bitmap> mFacebookDelegate = new RequestCache.Delegate<Bitmap>() {
		@Override
		public Bitmap getItem(String pKey) {
			// The disk copy is named by the Facebook id plus the suffix "large" in the app's
			// private files directory, so a saved picture is decoded without network access.
			File aTarget = new File(mActivity.getFilesDir(), pKey + "large");
			Bitmap aBitmap;
			if (aTarget.exists()) {
				aBitmap = BitmapFactory.decodeFile(aTarget.getAbsolutePath());
			} else {
				// This uses the same 150 dp size as getImageSize, so downloaded pictures fit the
				// badge.
				int aTargetSize = (int)(mActivity.getResources().getDisplayMetrics().density * 150);
				aBitmap = FacebookUtils.downloadNormalBitmap(pKey, aTargetSize);
				if (aBitmap != null) {
					try {
						// The disk copy is only a shortcut; when writing fails the file is removed
						// and the downloaded bitmap is still returned.
						FileOutputStream aStream = new FileOutputStream(aTarget);
						try {
							if (!aBitmap.compress(Bitmap.CompressFormat.JPEG, 100, aStream)) {
								throw new IOException("Failed writing " + aTarget);
							}
						} finally {
							aStream.close();
						}
					} catch (IOException ex) {
						Log.e("BitmapWrite", "Failed writing bitmap", ex);
						aTarget.delete();
					}
				}
			}
			// This is null when the download returns null or the saved file cannot be decoded.
			return aBitmap;
		}

		@Override
		public int getSize(Bitmap pItem) {
			// The cost in bytes assumes 4 bytes per pixel, so a 300 x 300 picture counts as
			// 360,000 bytes against the cache budget.
			return pItem.getHeight() * pItem.getWidth() * 4;
		}

		@Override
		public void onUpdate() {
			// Update the list
			mFanList.post(new Runnable() {
				public void run() {
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	};
	
	public MosaicFans(Activity pActivity, ListView pFanList, TextView pEmptyView, String pLoadingMessage, boolean pIsLandscape) {
        mActivity = pActivity;
        mLoadingMessage = pLoadingMessage;
        mFanList = pFanList;
        mEmptyView = pEmptyView;
        ActivityManager aManager = (ActivityManager)mActivity.getApplicationContext().getSystemService(Activity.ACTIVITY_SERVICE);
        // The budget is one eighth of the app's memory class in bytes: a memory class of 64 gives
        // 1,048,576 * 64 / 8 = 8,388,608 bytes.
        int aCacheSize = 1024*1024 * aManager.getMemoryClass() / 8;
        mCache = new RequestCacheClean(mFacebookDelegate, aCacheSize, Executors.newSingleThreadExecutor());
        // The list shows this view while the adapter has no rows; setEmpty changes its text and
        // spinner.
        mFanList.setEmptyView(mEmptyView);
        mAdapter = new FanAdapter(mActivity.getLayoutInflater(), pIsLandscape, mItemDelegate);
        mFanList.setAdapter(mAdapter);
	}
	
	/**
	 * The default picture is decoded and scaled once, then kept in mUserDefault, so later calls
	 * return it at the first size whatever pSize they pass.
	 */
	protected Bitmap getDefaultUser(int pSize) {
		Bitmap aScaled;
		if (mUserDefault != null) {
			aScaled = mUserDefault;
		} else {
			Bitmap aSource = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.generic_user_big);
			aScaled = Bitmap.createScaledBitmap(aSource, pSize, pSize, true);
			// createScaledBitmap can return the source itself when no scaling is needed, so the
			// source is recycled only when a new bitmap was made.
			if (aSource != aScaled) {
				aSource.recycle();
			}
			mUserDefault = aScaled;
		}
		
		return aScaled;
	}
	
	@Override
	public void refresh() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	
	@Override
	public void setEmpty(final EmptyState pEmptyState) {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (pEmptyState) {
				case None:
					// No fans: the loading text and spinner go, and the list stays empty.
					mEmptyView.setText("");
					mEmptyView.setCompoundDrawables(null, null, null, null);
					break;
				case Error:
					// On error the empty view is hidden and the failure is reported only through a
					// toast.
					mEmptyView.setVisibility(View.INVISIBLE);
					Utils.showLongToast(mActivity, mActivity.getString(R.string.network_error));
					break;
				case LoadingFans:
					mEmptyView.setText(mLoadingMessage);
					final AnimationDrawable aSpinner = (AnimationDrawable)mActivity.getResources().getDrawable(R.drawable.spinner);
					int aSize = (int) (mActivity.getResources().getDisplayMetrics().density * 27); // spinner size in dp
					// setCompoundDrawables uses the bounds as given, so they must be set first; at
					// a density of 1.5 the spinner is 40 x 40 px.
					aSpinner.setBounds(0, 0, aSize, aSize);
					mEmptyView.setCompoundDrawables(aSpinner, null, null, null);
					mEmptyView.post(new Runnable() {
						@Override
						public void run() {
							// The animation is started by a post, so it runs after the text view
							// has taken the new drawable.
							aSpinner.run();
						}
					});
					break;
				}
			}
		});
	}
	
	public void updateTargets(boolean pIsLandscape) {
		if (mAdapter != null)
			mAdapter.updateTargets(pIsLandscape);
	}
	
	@Override
	public void setPresenter(Presenter pPresenter) {
		// Row selections reach mPresenter through mItemDelegate, and the adapter gets the same
		// presenter.
		mPresenter = pPresenter;
		mAdapter.setPresenter(pPresenter);
	}
	
	@Override
	public void moveToProfile(String pFullName, String pSoundboardID, String pFacebookID) {
		Intent aIntent = new Intent(mActivity, ContentBrowser.class);
		// The view key joins "Profile" and the soundboard id, so id 42 gives "Profile42".
		aIntent.putExtra("ContentAreaViewKey", "Profile" +  pSoundboardID);
		aIntent.putExtra("FullName", pFullName);
		aIntent.putExtra("SoundboardID", pSoundboardID);
		aIntent.putExtra("FacebookID", pFacebookID);
		mActivity.startActivity(aIntent);
	}

}
