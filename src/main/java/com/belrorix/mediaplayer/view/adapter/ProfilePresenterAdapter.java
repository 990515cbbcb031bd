package com.belrorix.mediaplayer.view.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrorix.logic.view.IFollowingList;
import com.belrorix.mediaplayer.R;

/**
 * A list of artist tiles, two to a row in portrait and three in landscape, each filled and
 * selected through an IFollowingList presenter.
 */
public class ProfilePresenterAdapter extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected ArtistTileWrapper.Delegate mDelegate;
    protected IFollowingList.Presenter mPresenter;
    protected int mListSize;
    protected int mColumns;

    public ProfilePresenterAdapter(LayoutInflater pInflater, boolean pLandscape, ArtistTileWrapper.Delegate pDelegate) {
        mInflater = pInflater;
        mDelegate = pDelegate;
        updateTargets(pLandscape);
    }

    public void updateTargets(boolean pLandscape) {
        mColumns = pLandscape ? 3 : 2;
    }

    public void setListSize(int pSize) {
        mListSize = pSize;
    }

    public void setPresenter(IFollowingList.Presenter pPresenter) {
        mPresenter = pPresenter;
    }

    @Override
    public int getCount() {
        return (mListSize + mColumns - 1) / mColumns;
    }

    @Override
    public Object getItem(int pPosition) {
        return null;
    }

    @Override
    public long getItemId(int pPosition) {
        return pPosition;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        LinearLayout aRow = (LinearLayout) pConvertView;
        if (aRow == null || aRow.getChildCount() != mColumns) {
            aRow = (LinearLayout) mInflater.inflate(R.layout.mosaic_collection_row, pParent, false);
            for (int i = 0; i < mColumns; i++) {
                View aTile = mInflater.inflate(R.layout.mosaic_collection_item, aRow, false);
                final ArtistTileWrapper aWrapper = new ArtistTileWrapper(aTile, mDelegate);
                aTile.setTag(aWrapper);
                aTile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View pView) {
                        mPresenter.onArtistSelect(aWrapper.mPosition);
                    }
                });
                aRow.addView(aTile);
            }
        }
        for (int i = 0; i < mColumns; i++) {
            View aTile = aRow.getChildAt(i);
            int aPosition = pPosition * mColumns + i;
            aTile.setVisibility(aPosition < mListSize ? View.VISIBLE : View.INVISIBLE);
            if (aPosition < mListSize) {
                ArtistTileWrapper aWrapper = (ArtistTileWrapper) aTile.getTag();
                aWrapper.mPosition = aPosition;
                mPresenter.populate(aPosition, aWrapper);
            }
        }
        return aRow;
    }

    /**
     * One artist tile: the artist's picture and name.
     */
    public static class ArtistTileWrapper implements IFollowingList.IFollowItem {
        protected ImageView mImage;
        protected TextView mName;
        protected Delegate mDelegate;
        protected int mPosition;

        public ArtistTileWrapper(View pView, Delegate pDelegate) {
            mImage = (ImageView) pView.findViewById(R.id.mosaic_collection_image);
            mName = (TextView) pView.findViewById(R.id.mosaic_collection_text);
            mDelegate = pDelegate;
        }

        @Override
        public void setArtistName(String pArtistName) {
            mName.setText(pArtistName);
        }

        /**
         * The presenters give the artist's id, then its picture's address; while the list flings,
         * or when the artist has no picture, the loading drawable shows.
         */
        @Override
        public void setArtistPhoto(String pArtistID, String pPhotoUrl) {
            if (mDelegate.isFlinging() || pPhotoUrl == null) {
                mImage.setImageDrawable(mDelegate.getLoading());
            } else {
                mImage.setImageDrawable(mDelegate.getArtistPhoto(pPhotoUrl, pArtistID));
            }
        }

        public interface Delegate {
            public Drawable getArtistPhoto(String pArtistSrc, String pArtistID);
            public boolean isFlinging();
            public Drawable getLoading();
        }
    }
}
