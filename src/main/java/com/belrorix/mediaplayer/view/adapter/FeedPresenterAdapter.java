/*
 * Backs a list of feed items whose data comes from a FeedPresenter. The list's count is not read
 * from the presenter; it is set from outside with setListSize. Each row keeps a FeedItemWrapper as
 * its view tag. getView resets a recycled wrapper, lets the presenter fill it through the
 * IFeedView.IFeedItem setters, then records the row position that the click listeners report back.
 * FeedItemWrapper builds a styled, tappable artist-plus-description text, sizes and loads the
 * cover image through its Delegate, and draws a play icon over playable images. setPresenter must
 * be called before the first row is drawn, because getView uses the presenter without a null
 * check.
 */
package com.belrorix.mediaplayer.view.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrorix.logic.presenter.abstr.FeedPresenter;
import com.belrorix.logic.view.IFeedView;
import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.widgets.AnimationImage;

import java.lang.ref.WeakReference;

public class FeedPresenterAdapter extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected FeedPresenter mPresenter;
    protected FeedItemWrapper.Delegate mDelegate;

    /**
     * Row count reported to the list; it stays zero until setListSize is called.
     */
    protected int mSize = 0;
    
    public FeedPresenterAdapter(LayoutInflater pInflater, FeedItemWrapper.Delegate pDelegate) {
        mInflater = pInflater;
        mDelegate = pDelegate;
    }
    
    public void setPresenter(FeedPresenter pPresenter) {
        mPresenter = pPresenter;
    }

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedItemWrapper aWrapper;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.mosaic_feed_item,parent, false);
            // The wrapper captures this presenter for its click listeners when it is created, so a
            // row keeps reporting to the presenter that was set when the row was first inflated.
            aWrapper = new FeedItemWrapper(convertView, mDelegate, mPresenter);         
            convertView.setTag(aWrapper);
        } else {
            aWrapper = (FeedItemWrapper)convertView.getTag();
            // Hides the poster area, clears the image's click listener and re-enables the counts,
            // so state left by the previous item does not show through.
            aWrapper.reset();
        }
        mPresenter.populate(position, aWrapper);
        // The position is stored after populate. Listeners read it only when tapped, so the order
        // only matters for code that reads it during populate.
        aWrapper.updatePosition(position);
        
        return convertView;
    }

    /**
     * Makes the list re-query getCount and redraw its rows, for example after setListSize.
     */
    public void refresh() {
        notifyDataSetChanged();
    }
    
    /**
     * Sets the number of items this list reports.
     * @param pSize
     */
    public void setListSize(int pSize){
        // Only stores the value; the list sees it after refresh.
        mSize = pSize;
    }
    
    public static class FeedItemWrapper implements IFeedView.IFeedItem {
        protected AnimationImage mImage;
        protected View mLikeButton;
        protected View mCommentButton;
        protected Delegate mDelegate;
        protected TextView mDescription;
        protected TextView mLikeText;
        protected TextView mLikeCount;
        protected TextView mCommentCount;
        protected TextView mUGCPoster;
        protected View mUGCContainer;
        protected String mDescriptionText;
        protected String mArtistText;
        protected int mPosition;
        /**
         * Held weakly. The poster, artist-name and image listeners read it and do nothing once it
         * has been cleared. The four listeners set in the constructor call the constructor
         * argument directly instead.
         */
        protected WeakReference<IFeedView.Presenter> mPresenter;
        
        public FeedItemWrapper(View pContainer, Delegate pDelegate, final IFeedView.Presenter pPresenter) {
            mDelegate = pDelegate;
            mPresenter = new WeakReference<IFeedView.Presenter>(pPresenter);
            mImage = (AnimationImage) pContainer.findViewById(R.id.mosaic_feed_item_cover);
            mDescription = (TextView) pContainer.findViewById(R.id.mosaic_feed_item_description);
            mLikeCount = (TextView)pContainer.findViewById(R.id.mosaic_feed_like_count);
            // All listeners in the constructor read mPosition at tap time, so they follow the row
            // as it is recycled.
            mLikeCount.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View pView) {
                    pPresenter.onLikes(mPosition);
                }
            });
            mUGCPoster = (TextView) pContainer.findViewById(R.id.mosaic_feed_item_poster_name);
            mUGCContainer = pContainer.findViewById(R.id.mosaic_feed_ugc_attr);
            mLikeText = (TextView)pContainer.findViewById(R.id.mosaic_feed_artist_like);
            mLikeButton = pContainer.findViewById(R.id.mosaic_feed_artist_like_container);
            mLikeButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View pView) {
                    pPresenter.onLike(mPosition);
                }
            });
            mCommentButton = pContainer.findViewById(R.id.mosaic_feed_comment_container);
            mCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pPresenter.onCommentBox(mPosition);
                }
            });
            
            mCommentCount = (TextView)pContainer.findViewById(R.id.mosaic_feed_comment_count);
            mCommentCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pPresenter.onCommentIcon(mPosition);
                }
            });
        }

        public void updatePosition(int pPosition) {
            mPosition = pPosition;
        }

        /**
         * The artist name should be combined with the description.
         * They can arrive in no specific order
         * @param pArtist
         */
        public void setArtistName(String pArtist) {
            mArtistText = pArtist;
            updateDescription();
        }
        
        public void setDescription(String pDescription) {
            // The artist name and description can arrive in either order; the combined text is
            // built once both are present.
            mDescriptionText = pDescription;
            updateDescription();
        }
        
        public void setLikeCount(int pCount) {
            // A zero count disables the label; reset turns it back on for the next item.
            if(pCount == 0) {
                mLikeCount.setEnabled(false);
            }
            mLikeCount.setText(Integer.toString(pCount));
        }

        public void setCommentCount(int pCount) {
            if(pCount == 0) {
                mCommentCount.setEnabled(false);
            }
            mCommentCount.setText(Integer.toString(pCount));
        }
        
        public void setPosterInfo(String pID, String pName) {
            // Shown here and hidden again by reset, so only items with poster info display the
            // poster row.
            mUGCContainer.setVisibility(View.VISIBLE);
            mUGCPoster.setText(mDelegate.getUGCFormat(pName));
            Drawable aFacebook = mDelegate.getFacebook(pID);
            // setCompoundDrawables draws the drawable at its current bounds, at the start of the
            // poster name.
            mUGCPoster.setCompoundDrawables(aFacebook, null, null, null);
            mUGCPoster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View pView) {
                    IFeedView.Presenter aPresenter = mPresenter.get();
                    if(aPresenter != null) {// the presenter may already have been collected
                        aPresenter.onUGCSelect(mPosition);
                    }
                }
            });
            // Only a drawable of exactly the AnimationDrawable class is started; a bitmap is shown
            // as is.
            if(aFacebook.getClass().equals(AnimationDrawable.class)){
                ((AnimationDrawable)aFacebook).start();
            }
        }
        
        protected void updateDescription() {
            // Until both parts are set, the previous description text stays in place.
            if(mArtistText != null && mDescriptionText != null){
                // For example, artist "Ana" and description "live" give "Ana live". The artist
                // spans cover characters 0 to 3, and the white span covers 4 to 8, skipping the
                // joining space.
                Spannable aSpan = Spannable.Factory.getInstance().newSpannable(mArtistText + " " + mDescriptionText);
                aSpan.setSpan(new ClickableSpan() {
                    
                    @Override
                    public void onClick(View pView) {
                        IFeedView.Presenter aPresenter = mPresenter.get();
                        if(aPresenter != null) {
                            aPresenter.onArtistPress(mPosition);
                        }
                    }
                }, 0, mArtistText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                aSpan.setSpan(new ForegroundColorSpan(mDelegate.getColor(R.color.pink)),0,mArtistText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                aSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, mArtistText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                aSpan.setSpan(new ForegroundColorSpan(mDelegate.getColor(R.color.white)),mArtistText.length() + 1,mArtistText.length()+1+mDescriptionText.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                mDescription.setText(aSpan);
                // Without LinkMovementMethod, the ClickableSpan on the artist name would not
                // receive taps.
                mDescription.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        
        /**
         * Set the image of the feed item.
         * @param pSource
         * @param pWidth
         * @param pHeight
         * @param pIsPlayable true if a play overlay is drawn and the image can be pressed
         */
        public void setImage(String pSource, int pWidth, int pHeight, boolean pIsPlayable) {
            
            // Only downscales, keeping the aspect ratio: with a target width of 480, a 960x640
            // image becomes 480x320. Narrower images keep their size.
            if(pWidth > mDelegate.getTargetWidth()){
                float aScale = (float)mDelegate.getTargetWidth()/pWidth;
                pWidth = (int)(pWidth * aScale);
                pHeight = (int)(pHeight * aScale);
            }
            
            RelativeLayout.LayoutParams aParams = (RelativeLayout.LayoutParams)mImage.getLayoutParams();
            aParams.width = pWidth;
            aParams.height = pHeight;
            mImage.setLayoutParams(aParams);

            // While the list is flinging, only the loading drawable is shown, and getImage is not
            // called.
            if(mDelegate.isFlinging()) {
                Drawable aLoading = mDelegate.getLoading();
                mImage.setImageDrawable(aLoading);
                // The loading drawable is cast and passed on as an AnimationDrawable.
                mImage.setAnimation((AnimationDrawable)aLoading);
            } else {

                // The scaled width is passed as the requested size.
                Drawable aDisplay = mDelegate.getImage(pSource, pWidth);
                // Exact class match: only a plain BitmapDrawable is treated as a finished image
                // that can take the play overlay.
                if(aDisplay.getClass().equals(BitmapDrawable.class)) {
                    BitmapDrawable aBitmapDrawable = (BitmapDrawable)aDisplay;
                    Bitmap aShow = aBitmapDrawable.getBitmap();
    
                    if(pIsPlayable) {
                        // Draws the overlay into a new bitmap, leaving the delegate's bitmap
                        // unchanged.
                        aShow = centerOverlay(aShow, mDelegate.getPlayOverlay());
                    } 
                    
                    mImage.setImageBitmap(aShow);
                    // reset cleared any earlier listener, so only playable images respond to taps.
                    if(pIsPlayable) {
                        mImage.setOnClickListener(new View.OnClickListener() {                   
                            @Override
                            public void onClick(View arg0) {
                                IFeedView.Presenter aPresenter = mPresenter.get();
                                if(aPresenter != null) {
                                    aPresenter.onImagePress(mPosition);
                                }
                            }
                        });
                    }
                } else  {
                    // If an AnimationDrawable is already showing, it is left in place rather than
                    // set again. Any other drawable is replaced and cast to AnimationDrawable.
                    if(mImage.getDrawable() == null  || mImage.getDrawable().getClass().equals(AnimationDrawable.class) == false){
                       mImage.setImageDrawable(aDisplay);
                       mImage.setAnimation((AnimationDrawable)aDisplay);
                    }
                } 
            }
        }

        public static Bitmap centerOverlay(Bitmap pParent, Bitmap pCenterOver) {
            // Copy has the parent's size and config; the parent is drawn at the origin, then the
            // overlay on top.
            Bitmap aOverlayed = Bitmap.createBitmap(pParent.getWidth(), pParent.getHeight(), pParent.getConfig());
            Canvas aCanvas = new Canvas(aOverlayed);
            aCanvas.drawBitmap(pParent, 0, 0, null);
            
            // Integer halves centre the overlay. A 400x300 parent with a 100x100 icon gives left
            // 150 and top 100, and an icon larger than the parent gets negative offsets.
            int top = (pParent.getHeight()/2) - (pCenterOver.getHeight()/2);
            int left = (pParent.getWidth()/2) - (pCenterOver.getWidth()/2);
            aCanvas.drawBitmap(pCenterOver,left,top,null);
            return aOverlayed;
        }

        public void reset() {
            mUGCContainer.setVisibility(View.GONE);
            mImage.setOnClickListener(null);
            mCommentCount.setEnabled(true);
            mLikeCount.setEnabled(true);
        }

        public void setLiked(boolean pLiked) {
            mLikeButton.setSelected(pLiked);
            // Passes the inverse of pLiked to the delegate to get the label text, while the
            // button's selected state shows the current value.
            mLikeText.setText(mDelegate.getLike(!pLiked));
        }
        
        public interface Delegate {

            /**
             * If a user is actively flinging the view the timing may not reach the view
             * so a flag is maintained here.
             */
            boolean isFlinging();
            
            /**
             * Maximum image width; setImage scales wider images down to it.
             */
            int getTargetWidth();
            
            /**
             * Called with the possibly scaled width. setImage treats the result as either a plain
             * BitmapDrawable or an AnimationDrawable.
             */
            Drawable getImage(String pSource, int pSize);

            /**
             * Shown during a fling and cast to AnimationDrawable.
             */
            Drawable getLoading();

            String getLike(boolean pLike);

            /**
             * Produces the poster label from the name passed to setPosterInfo.
             */
            String getUGCFormat(String pFacebookID);

            Drawable getFacebook(String pFacebookID);

            /**
             * Drawn centred over covers marked playable.
             */
            Bitmap getPlayOverlay();

            /**
             * Called with color resource ids, and the result is used as the text color in the
             * description spans.
             */
            int getColor(int pColor);

        }
    }
}
