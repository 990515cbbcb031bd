/*
 * Lays out fan badges in list rows of fixed width, four badges per row in landscape and two in
 * portrait, and draws the badge data from an IFanBadgeView.Presenter. getView turns a row position
 * into a run of badge indices. It passes each slot, a FanBadgeWrapper, to the presenter's
 * populate, or blanks the slot when its index is past the presenter's count. Each row view keeps
 * its ViewWrapper as its tag, so recycled rows skip view lookups; a row built for a different
 * per-row count is inflated again. setPresenter must be called before rows can show data, and
 * updateTargets after the orientation changes.
 */
package com.belrorix.mediaplayer.view.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.logic.view.IFanBadgeView;
import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.widgets.AnimationImage;

public class FanAdapter extends BaseAdapter {

    /**
     * Layout ids of the badge slots in one landscape row, left to right. The array's length is the
     * number of badges per row, and its order decides which badge index each slot receives.
     */
    protected static final int[] LANDSCAPE_TARGETS = new int[]{ R.id.fan_badge_row_far_left_item, 
                                                                R.id.fan_badge_row_left_item,
                                                                R.id.fan_badge_row_right_item, 
                                                                R.id.fan_badge_row_far_right_item };
    /**
     * Portrait rows hold only the two inner slots of the same row layout.
     */
    protected static final int[] PORTRAIT_TARGETS = new int[]{ R.id.fan_badge_row_left_item, 
                                                                R.id.fan_badge_row_right_item };
    protected LayoutInflater mInflater;
    protected IFanBadgeView.Presenter mPresenter;
    protected FanBadgeWrapper.Delegate mItemDelegate;
    /**
     * One of the two constant arrays. Its length drives the row count, the index arithmetic in
     * getView and the recycling check.
     */
    protected int[] mTargets;
    
    public FanAdapter(LayoutInflater pInflator, boolean pLandscape, FanBadgeWrapper.Delegate pItemDelegate) {
        mInflater = pInflator;
        mTargets = getTarget(pLandscape);
        mItemDelegate = pItemDelegate;
    }

    public void setPresenter(IFanBadgeView.Presenter pPresenter) {
        mPresenter = pPresenter;
    }
    
    /**
     * Switches the per-row layout without calling notifyDataSetChanged itself. Rows already built
     * for the other count are rebuilt in getView, because recreateView compares their slot count
     * with the new length.
     */
    public void updateTargets(boolean pLandscape) {
        mTargets = getTarget(pLandscape);
    }
    
    protected int[] getTarget(boolean pLandscape){
        return (pLandscape) ? LANDSCAPE_TARGETS : PORTRAIT_TARGETS;
    }
    
    @Override
    public int getCount() {
        // Rounds the badge count up to whole rows. With 5 badges, landscape gives (5+3)/4 = 2 rows
        // and portrait gives (5+1)/2 = 3, and the last row is partly filled. Without a presenter
        // there are no rows.
        int aPartialFactor = mTargets.length - 1;
        return (mPresenter == null) ? 0 : (mPresenter.getCount() + aPartialFactor )/ mTargets.length;
    }

    @Override
    public Object getItem(int pPosition) {
        return null;
    }

    @Override
    public long getItemId(int pPosition) {
        return 0;
    }

    @Override
    public View getView(int pPosition, View convertView, ViewGroup pParent) {
        ViewWrapper aWrapper;
        if(convertView == null) {
            convertView = createView(pParent);
            aWrapper = createWrapper(convertView, pPosition);
            
        } else {
            
            // The tag set in createWrapper holds this row's ViewWrapper.
            aWrapper = (ViewWrapper)convertView.getTag();
            if(aWrapper.recreateView(mTargets.length)){
                // The number of items per row changed, so the recycled row cannot be reused.
                convertView = createView(pParent);
                aWrapper = createWrapper(convertView, pPosition);
            } else {
                // Restores the visibility and enabled states that noItem or a zero count may have
                // changed while the row showed other badges.
                aWrapper.reset();
            }
        }

        // First badge index of this row: for example, landscape row 2 starts at badge 8 and covers
        // badges 8 to 11.
        int aIndex = pPosition * mTargets.length;

        for(FanBadgeWrapper aItem: aWrapper.getWrapper()) {
            // Slots past the last badge are made INVISIBLE, so they keep their space in the row.
            if(mPresenter.getCount() > aIndex) {
                mPresenter.populate(aIndex, aItem);
            } else {
                aItem.noItem();
            }
            // Replaces the offset given at construction with the real badge index. The click
            // listener reads this field when tapped.
            aItem.updatePosition(aIndex);
            aIndex++;
        }

        return convertView;
    }

    protected View createView(ViewGroup pParent) {
        // Inflated without attaching, because the list attaches the returned view itself.
        return mInflater.inflate(R.layout.fan_badge_row, pParent, false);
    }
    
    protected ViewWrapper createWrapper(View pTargetView, int pPosition) {
        ViewWrapper aWrapper = new ViewWrapper(pTargetView, mTargets, pPosition, mItemDelegate);
        pTargetView.setTag(aWrapper);
        return aWrapper;
    }
    
    /**
     * An object to house all of the views in a flattened hierarchy and to optimize
     * how scrolling is achieved.
     */
    public static class ViewWrapper {
        /**
         * One wrapper per slot, in the same order as the target ids.
         */
        protected FanBadgeWrapper[] mWrappers;
        /**
         * Slot count at build time, which recreateView compares with the adapter's current count.
         */
        protected int mTargetSize;
        
        public ViewWrapper(View pView, int[] pTargets, int pOffset, FanBadgeWrapper.Delegate pDelegate) {
            int aCount = 0;
            mTargetSize = pTargets.length;
            mWrappers = new FanBadgeWrapper[pTargets.length];
            for(int aTarget : pTargets) {
                
                // Each slot looks up its own child views by id. Its starting position is pOffset
                // plus its slot number, and getView replaces it before any data is shown.
                mWrappers[aCount] = new FanBadgeWrapper(pOffset + aCount, pView.findViewById(aTarget), pDelegate);
                aCount++;
            }
        }
        
        public FanBadgeWrapper[] getWrapper() {
            return mWrappers;
        }

        public boolean recreateView(int pLength) {
            return pLength != mTargetSize;
        }

        public void reset() {
            for(FanBadgeWrapper aTarget : mWrappers) {
                aTarget.reset();
            }
        }
    }

    public static class FanBadgeWrapper implements IFanBadgeView.IFanBadgeItem {

        protected TextView mComment;
        protected View mContainer;
        protected TextView mLike;
        protected AnimationImage mImage;
        protected TextView mUpload;
        protected TextView mName;
        protected int mPosition;
        protected Delegate mDelegate;
        protected View mClickTarget;
        protected int mImageSize;
        
        /**
         * Wraps pView to retrieve all of the sub views.
         * @param pView
         */
        public FanBadgeWrapper(int pPosition, View pView, Delegate pDelegate){
            mDelegate = pDelegate;
            mContainer = pView;
            // Square size, read once from the delegate. It is applied to the image while the slot
            // is empty or shows an animated placeholder.
            mImageSize = mDelegate.getImageSize();
            mClickTarget = pView.findViewById(R.id.fan_badge_click_area);
            mImage = (AnimationImage)pView.findViewById(R.id.fan_badge_image);
            mName = (TextView)pView.findViewById(R.id.fan_badge_name);
            mComment = (TextView)pView.findViewById(R.id.fan_badge_comment);
            mLike = (TextView)pView.findViewById(R.id.fan_badge_like);
            mUpload = (TextView)pView.findViewById(R.id.fan_badge_upload);
            updatePosition(pPosition);
        }

        public void noItem() {
            // Hides the slot while keeping its space, and gives the image the fixed square size so
            // an earlier bitmap's wrap-content size does not carry over.
            mContainer.setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams aParams = mImage.getLayoutParams();
            aParams.height = mImageSize;
            aParams.width = mImageSize;
            mImage.setLayoutParams(aParams);
        }

        public void reset() {
            // Undoes noItem and the zero-count disabling done by the setters below, so a recycled
            // slot starts visible and enabled.
            mContainer.setVisibility(View.VISIBLE);
            mComment.setEnabled(true);
            mLike.setEnabled(true);
            mUpload.setEnabled(true);            
        }
        
        public void updatePosition(int pPosition) {
            mPosition = pPosition;
        }
        
        /* (non-Javadoc)
         * @see com.belrorix.logic.view.IFanBadgeView.IFanBadgeItem#setUser(java.lang.String, java.lang.String)
         */
        @Override
        public void setUser(String pImageID, String pUserName) {
            mName.setText(pUserName);
            // The listener reads mPosition only when tapped, so a recycled badge reports the index
            // it was last given.
            mClickTarget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDelegate.onItemSelect(mPosition);
                }
            });
            Drawable aDisplay = mDelegate.getFacebook(pImageID);
            // Exact class match: only a plain AnimationDrawable takes this branch. Any other
            // drawable is cast to BitmapDrawable.
            if(aDisplay.getClass().equals(AnimationDrawable.class)) {
                mImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ViewGroup.LayoutParams aParams = mImage.getLayoutParams();
                aParams.height = mImageSize;
                aParams.width = mImageSize;
                mImage.setLayoutParams(aParams);
                mImage.setImageDrawable(aDisplay);
                // The image widget receives the animation as well as the drawable.
                mImage.setAnimation((AnimationDrawable)aDisplay);
            } else {
                Bitmap aBitmap = ((BitmapDrawable)aDisplay).getBitmap();
                ViewGroup.LayoutParams aParams = mImage.getLayoutParams();
                // A real picture sizes itself to the bitmap and is center-cropped, instead of
                // using the square placeholder size.
                aParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                aParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                mImage.setLayoutParams(aParams);
                mImage.setImageBitmap(aBitmap);
                
                // Clears any animation left from an earlier placeholder in this slot.
                mImage.setAnimation((AnimationDrawable)null);
                mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
        }

        /* (non-Javadoc)
         * @see com.belrorix.logic.view.IFanBadgeView.IFanBadgeItem#setLikeCount(int)
         */
        @Override
        public void setLikeCount(int pLikes) {
            mLike.setText(Integer.toString(pLikes));
            // A zero count disables the label; reset re-enables it when the row is reused.
            if(pLikes == 0) {
                mLike.setEnabled(false);
            }
        }

        /* (non-Javadoc)
         * @see com.belrorix.logic.view.IFanBadgeView.IFanBadgeItem#setComments(int)
         */
        @Override
        public void setComments(int pComments) {
            mComment.setText(Integer.toString(pComments));
            if(pComments == 0) {
                mComment.setEnabled(false);
            }       
        }

        /* (non-Javadoc)
         * @see com.belrorix.logic.view.IFanBadgeView.IFanBadgeItem#setUploads(int)
         */
        @Override
        public void setUploads(int pUploads) {
            mUpload.setText(Integer.toString(pUploads));
            if(pUploads == 0) {
                mUpload.setEnabled(false);
            }
        }
        /**
         * Supplied by the adapter's owner. getFacebook returns the drawable for an image id,
         * onItemSelect receives a badge index on tap, and getImageSize gives the square size used
         * for empty and animated slots.
         */
        public interface Delegate {

            Drawable getFacebook(String pImageID);

            void onItemSelect(int pPosition);

            int getImageSize();

        }
    }
}
