/*
 * Shows a list that the presenter lays out entirely: it gives the count and each position's view
 * type, and it fills every row through the ItemWrapper kept in that row's tag. Thumbnails come
 * from a RequestCacheClean; on a miss the cache is asked to fetch the image, and the row shows no
 * icon until it is drawn again.
 */
package com.belrorix.mediaplayer.view.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.logic.view.IYouTubePlaylistView;
import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.view.RequestCacheClean;

/**
 * The YouTube playlist listing's rows as the presenter lays them out: headers (view type 0) and
 * playlists (view type 1) with name, description and the thumbnail that the image cache fetches.
 */
public class YouTubePlaylistAdapter extends BaseAdapter
{
	protected LayoutInflater mInflater;
	protected RequestCacheClean mCache;
	protected IYouTubePlaylistView.Presenter mPresenter;

	public YouTubePlaylistAdapter(LayoutInflater pInflater, RequestCacheClean pCache, IYouTubePlaylistView.Presenter pPresenter)
	{
		mInflater = pInflater;
		mCache = pCache;
		mPresenter = pPresenter;
	}

	@Override
	public int getCount()
	{
		return mPresenter.getCount();
	}

	@Override
	public Object getItem(int pPosition)
	{
		return null;
	}

	@Override
	public long getItemId(int pPosition)
	{
		return pPosition;
	}

	@Override
	public int getViewTypeCount()
	{
		// Two types let the list recycle headers and playlist rows apart from each other, which
		// getView relies on because it picks a layout only when it inflates a new view.
		return 2;
	}

	@Override
	public int getItemViewType(int pPosition)
	{
		return mPresenter.getViewType(pPosition);
	}

	@Override
	public boolean isEnabled(int pPosition)
	{
		// Header rows (type 0) cannot be selected or pressed.
		return mPresenter.getViewType(pPosition) != 0;
	}

	@Override
	public View getView(int pPosition, View pConvertView, ViewGroup pParent)
	{
		int aType = mPresenter.getViewType(pPosition);
		if(pConvertView == null)
		{
			// A recycled view is reused as it is, on the list's promise that it has the same view
			// type as this position.
			pConvertView = mInflater.inflate(aType == 0 ? R.layout.youtube_header_row : R.layout.youtube_playlist_item, pParent, false);
			pConvertView.setTag(new ItemWrapper(pConvertView, aType));
		}
		mPresenter.populate(pPosition, (ItemWrapper)pConvertView.getTag());
		return pConvertView;
	}

	/**
	 * One row's views, filled by the presenter.
	 */
	protected class ItemWrapper implements IYouTubePlaylistView.ViewItemDelegate
	{
		protected int mType;
		protected TextView mHeader, mName, mDescription;
		protected ImageView mIcon;

		public ItemWrapper(View pView, int pType)
		{
			mType = pType;
			// All four views are looked up whatever the type; any id the inflated layout lacks
			// gives null, so only the setters that match getViewType can be used on a row.
			mHeader = (TextView)pView.findViewById(R.id.youtube_header_title);
			mName = (TextView)pView.findViewById(R.id.youtube_playlist_item_name);
			mDescription = (TextView)pView.findViewById(R.id.youtube_playlist_item_description);
			mIcon = (ImageView)pView.findViewById(R.id.youtube_playlist_icon_play_icon);
		}

		@Override
		public int getViewType()
		{
			return mType;
		}

		/**
		 * Shows the cached thumbnail, or asks the cache for it; the view refreshes when it comes.
		 */
		@Override
		public void setIcon(String pIconURL)
		{
			// A null address skips the cache and clears the icon. On a miss the request is sent
			// and the null bitmap still clears any thumbnail left on a recycled row.
			Bitmap aBitmap = (pIconURL == null) ? null : mCache.getItem(pIconURL);
			if(aBitmap == null && pIconURL != null)
			{
				mCache.request(pIconURL);
			}
			mIcon.setImageBitmap(aBitmap);
		}

		@Override
		public void setName(String pName)
		{
			mName.setText(pName);
		}

		@Override
		public void setDescription(String pDescription)
		{
			mDescription.setText(pDescription);
		}

		@Override
		public void setViewState(ViewStates pState)
		{
			// Every state other than Recommended shows the featured title.
			mHeader.setText(pState == ViewStates.Recommended ? R.string.recommended : R.string.featured);
		}
	}
}
