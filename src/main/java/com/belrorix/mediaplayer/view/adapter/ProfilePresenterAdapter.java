/*
 * Lays a flat list of followed artists out as rows of equal-width tiles for a list view. getCount
 * turns the artist count into a row count, and getView maps each tile slot back to a flat artist
 * index and has the presenter fill that slot through the tile's ArtistTileWrapper. getView calls
 * the presenter for every slot below mSize, so setPresenter has to be called before a nonzero size
 * is drawn. A tap goes from the tile's wrapper back to the presenter with the flat index from the
 * tile's last bind.
 */
package com.belrorix.mediaplayer.view.adapter;

import android.graphics.drawable.AnimationDrawable;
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
import com.belrorix.mediaplayer.widgets.AnimationImage;

/**
 * The profile's followed artists as rows of tiles, two a row in portrait and four in landscape.
 * The item count comes from setListSize; the presenter fills each tile.
 */
public class ProfilePresenterAdapter extends BaseAdapter {

    /**
     * Tiles per row; each is also the child count that a reusable row has to have.
     */
    protected static final int PORTRAIT_TILES = 2;
    protected static final int LANDSCAPE_TILES = 4;

    protected LayoutInflater mInflater;
    protected IFollowingList.Presenter mPresenter;
    protected ArtistTileWrapper.Delegate mDelegate;
    /**
     * Current tiles per row, set only by updateTargets.
     */
    protected int mTiles;
    /**
     * Count of artists, not of rows.
     */
    protected int mSize = 0;

    public ProfilePresenterAdapter(LayoutInflater pInflater, boolean pLandscape, ArtistTileWrapper.Delegate pDelegate) {
        mInflater = pInflater;
        mDelegate = pDelegate;
        updateTargets(pLandscape);
    }

    public void setPresenter(IFollowingList.Presenter pPresenter) {
        mPresenter = pPresenter;
    }

    public void setListSize(int pSize) {
        mSize = pSize;
    }

    /**
     * Rows already shown keep their tiles until the list is notified.
     */
    public void updateTargets(boolean pLandscape) {
        mTiles = pLandscape ? LANDSCAPE_TILES : PORTRAIT_TILES;
    }

    @Override
    public int getCount() {
        // Rounds up: 5 artists in portrait give (5 + 2 - 1) / 2 = 3 rows, the last holding one
        // artist; 0 artists give 0 rows.
        return (mSize + mTiles - 1) / mTiles;
    }

    @Override
    public Object getItem(int pPosition) {
        // Artists are reached through the presenter by flat index, not as list items.
        return null;
    }

    @Override
    public long getItemId(int pPosition) {
        return pPosition;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        ViewGroup aRow = (ViewGroup) pConvertView;
        // A recycled row built for the other orientation has the wrong number of tiles, so it is
        // rebuilt instead of reused; this is how a changed updateTargets takes hold once the list
        // redraws.
        if (aRow == null || aRow.getChildCount() != mTiles) {
            aRow = (ViewGroup) mInflater.inflate(R.layout.mosaic_collection_row, pParent, false);
            for (int i = 0; i < mTiles; i++) {
                View aTile = mInflater.inflate(R.layout.mosaic_collection_item, aRow, false);
                // A width of 0 with weight 1 splits the row's width evenly among its tiles.
                aTile.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                // The wrapper rides in the tile's tag so a recycled row is rebound without finding
                // its views again.
                aTile.setTag(new ArtistTileWrapper(aTile, mDelegate, this));
                aRow.addView(aTile);
            }
        }
        for (int i = 0; i < mTiles; i++) {
            View aTile = aRow.getChildAt(i);
            // Flat artist index of this slot: in landscape, row 2, slot 3 gives 2 * 4 + 3 = 11.
            int aIndex = pPosition * mTiles + i;
            ArtistTileWrapper aWrapper = (ArtistTileWrapper) aTile.getTag();
            // Set on every bind because a recycled tile may now stand for another artist, and the
            // click listener reads this field.
            aWrapper.mPosition = aIndex;
            // Slots past the last artist stay in place, unseen, so the row keeps its layout.
            aTile.setVisibility(aIndex < mSize ? View.VISIBLE : View.INVISIBLE);
            if (aIndex < mSize) {
                mPresenter.populate(aIndex, aWrapper);
            }
        }
        return aRow;
    }

    /**
     * One artist's tile: photo and name; a press selects the artist.
     */
    public static class ArtistTileWrapper implements IFollowingList.IFollowItem {
        protected AnimationImage mImage;
        protected TextView mName;
        protected Delegate mDelegate;
        protected int mPosition;

        public ArtistTileWrapper(View pView, Delegate pDelegate, final ProfilePresenterAdapter pAdapter) {
            mDelegate = pDelegate;
            mImage = (AnimationImage) pView.findViewById(R.id.mosaic_collection_image);
            mName = (TextView) pView.findViewById(R.id.mosaic_collection_text);
            pView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pClicked) {
                    // The presenter is read from the adapter at tap time, so one set after the row
                    // was built is still used.
                    pAdapter.mPresenter.onArtistSelect(mPosition);
                }
            });
        }

        @Override
        public void setArtistName(String pArtistName) {
            mName.setText(pArtistName);
        }

        /**
         * The presenter gives the artist's id, then its photo's address (null when it has none).
         */
        @Override
        public void setArtistPhoto(String pID, String pSrc) {
            // Three cases: a null address clears the photo; while the delegate reports flinging,
            // its loading drawable is shown instead; otherwise the delegate supplies the photo for
            // the address and id.
            Drawable aDisplay;
            if (pSrc == null) {
                aDisplay = null;
            } else if (mDelegate.isFlinging()) {
                aDisplay = mDelegate.getLoading();
            } else {
                aDisplay = mDelegate.getArtistPhoto(pSrc, pID);
            }
            mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mImage.setImageDrawable(aDisplay);
            // Passing null when the drawable is not an animation stops any animation left running
            // from the tile's previous artist.
            mImage.setAnimation(aDisplay instanceof AnimationDrawable ? (AnimationDrawable) aDisplay : null);
        }

        /**
         * Supplies the tile's pictures: the photo for an address and id, the loading drawable, and
         * whether the list is flinging.
         */
        public interface Delegate {
            Drawable getArtistPhoto(String pSrc, String pID);

            boolean isFlinging();

            Drawable getLoading();
        }
    }
}
