/*
 * Turns a paged feed into list rows. takeCount snapshots the feed size, completeness and error
 * flag into mCount, mComplete and mExtra. getCount, getItemViewType and getView read only that
 * snapshot, so the list sees a stable size until notifyDataSetChanged takes a new one. Update rows
 * are built by FeedItemWrapper and filled by mRowPresenter from the AccessDelegate, and the
 * wrapper asks mItemDelegate for strings, colours and pictures. Pictures download through
 * SystemDelegate, are cached in mImages on the UI thread, and each arrival refreshes the list.
 */
package com.belrorix.mediaplayer.view.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrorix.data.ISoundboard;
import com.belrorix.logic.view.IFeedView;
import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.activities.ContentBrowser;
import com.belrorix.mediaplayer.widgets.AnimationImage;
import com.belrorix.util.BitmapUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * List adapter for a feed that an AccessDelegate loads page by page: one row per update, then a
 * loading row (which asks for the next page) until the feed is complete, or an empty row when the
 * feed has no updates. Row presses go to the FeedActionDelegate; poster, artist and picture open
 * their screens through the SystemDelegate.
 */
public class FeedAdapter extends AbstractSoundboardAdapter {

    /**
     * Row kinds. getViewTypeCount reports three, so a recycled view is only handed back for a row
     * of the same kind.
     */
    protected static final int TYPE_ITEM = 0;
    protected static final int TYPE_LOADING = 1;
    protected static final int TYPE_EMPTY = 2;

    protected Activity mActivity;
    protected LayoutInflater mInflator;
    protected Resources mResource;
    protected SystemDelegate mSystem;
    protected AccessDelegate mAccess;
    protected FeedActionDelegate mAction;
    /**
     * While set and the feed is incomplete there is no loading row, so the list stops asking for
     * pages until refreshDownload.
     */
    protected boolean mServerError = false;
    /** The updates and the extra row the list was last told of; they change only in notifyDataSetChanged. */
    protected int mCount = 0;
    protected int mExtra = 0;
    protected boolean mComplete = false;
    /**
     * Downloaded pictures by source, kept for the adapter's life. mDownloads records every source
     * already requested, so each is fetched at most once; a source whose download gives no bitmap
     * is never requested again and keeps showing the spinner.
     */
    protected Map<String, Bitmap> mImages = new HashMap<String, Bitmap>();
    protected Map<String, Future<?>> mDownloads = new HashMap<String, Future<?>>();

    /**
     * What the adapter needs of the system: the UI thread, starting screens and a download thread.
     */
    public interface SystemDelegate {
        void uiPost(Runnable pRunnable);

        void launchIntent(Intent i);

        Future<?> download(Runnable pRunnable);
    }

    /**
     * The feed's updates as loaded so far.
     */
    public interface AccessDelegate {
        int getFeedCount();

        ISoundboard.FeedData getFeedItem(int pPosition);

        boolean isFeedComplete();

        /** Asks for the next page. */
        void requestFeed();
    }

    /**
     * What the row presses do.
     */
    public interface FeedActionDelegate {
        void toggleLike(int pPosition);

        void showComments(int pPosition, boolean pKeyboard);

        void showLikes(int pPosition);
    }

    /**
     * takeCount runs here so that getCount is valid before the list first asks for it.
     */
    public FeedAdapter(Activity pActivity, SystemDelegate pSystem, AccessDelegate pAccess, FeedActionDelegate pToggleLikeDelegate) {
        mActivity = pActivity;
        mInflator = pActivity.getLayoutInflater();
        mResource = pActivity.getResources();
        mSystem = pSystem;
        mAccess = pAccess;
        mAction = pToggleLikeDelegate;
        takeCount();
    }

    @Override
    public void setServerError(boolean pError) {
        mServerError = pError;
    }

    @Override
    public void refreshDownload() {
        mServerError = false;
        mAccess.requestFeed();
    }

    @Override
    public void notifyDataSetChanged() {
        // Takes the new snapshot before the list re-reads getCount; in the other order the list
        // would see the old size.
        takeCount();
        super.notifyDataSetChanged();
    }

    protected void takeCount() {
        // Examples: 10 loaded, incomplete, no error gives 11 rows, the last one loading. 10 loaded
        // and complete gives 10 rows. 0 loaded and complete gives 1 empty row. 10 loaded,
        // incomplete, with an error gives 10 rows and no loading row.
        mCount = mAccess.getFeedCount();
        mComplete = mAccess.isFeedComplete();
        // One more row after the updates: loading until complete, or the empty row.
        mExtra = ((!mComplete && !mServerError) || (mComplete && mCount == 0)) ? 1 : 0;
    }

    @Override
    public int getCount() {
        return mCount + mExtra;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int pPosition) {
        // Any position at or past mCount is the extra row. For example, with mCount 10, position
        // 10 is the loading row if the feed is incomplete, otherwise the empty row.
        if (pPosition < mCount) {
            return TYPE_ITEM;
        }
        return mComplete ? TYPE_EMPTY : TYPE_LOADING;
    }

    @Override
    public Object getItem(int pPosition) {
        // Rows read their update through mAccess by position, so no item object is handed out.
        return null;
    }

    @Override
    public long getItemId(int pPosition) {
        return pPosition;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        switch (getItemViewType(pPosition)) {
            case TYPE_LOADING:
                // Drawing the loading row is what asks for the next page, so scrolling to the end
                // drives paging. It is called on every redraw of this row, so repeated calls while
                // a page loads must be harmless to the AccessDelegate.
                mAccess.requestFeed();
                return getLoadingView(pConvertView, pParent);
            case TYPE_EMPTY:
                return getEmptyView(pConvertView, pParent);
            default:
                FeedPresenterAdapter.FeedItemWrapper aWrapper;
                // A new row gets a wrapper stored as its tag. A recycled row's wrapper is reset
                // before it is filled, so nothing from its earlier update remains.
                if (pConvertView == null) {
                    pConvertView = mInflator.inflate(R.layout.mosaic_feed_item, pParent, false);
                    aWrapper = new FeedPresenterAdapter.FeedItemWrapper(pConvertView, mItemDelegate, mRowPresenter);
                    pConvertView.setTag(aWrapper);
                } else {
                    aWrapper = (FeedPresenterAdapter.FeedItemWrapper) pConvertView.getTag();
                    aWrapper.reset();
                }
                aWrapper.updatePosition(pPosition);
                mRowPresenter.populate(pPosition, aWrapper);
                return pConvertView;
        }
    }

    protected View getEmptyView(View pConvertView, ViewGroup pParent) {
        // Inflated anew on each call; pConvertView is not reused for the empty or loading row.
        return mInflator.inflate(R.layout.mosaic_no_feed, pParent, false);
    }

    protected View getLoadingView(View pConvertView, ViewGroup pParent) {
        // Reuses the face_item layout and FriendAdapter's wrapper for a spinner and text. The
        // layout's image must be an AnimationImage for the cast below to succeed.
        View aView = mInflator.inflate(R.layout.face_item, pParent, false);
        FriendAdapter.ViewWrapper aWrapper = new FriendAdapter.ViewWrapper(aView);
        AnimationDrawable aAnimation = (AnimationDrawable) mResource.getDrawable(R.drawable.spinner);
        aWrapper.mImage.setImageDrawable(aAnimation);
        ((AnimationImage) aWrapper.mImage).setAnimation(aAnimation);
        aWrapper.mText.setText(R.string.mosaic_feed_loading);
        return aView;
    }

    /**
     * A picture downloaded once on the download thread; the spinner shows until it is there.
     */
    protected Drawable getImage(final String pSource, final int pWidth) {
        // There are three outcomes. A cached bitmap gives a new drawable over it. An uncached
        // source not yet requested starts one download. Anything else returns only the spinner,
        // and a null source never downloads.
        Bitmap aBitmap = mImages.get(pSource);
        if (aBitmap != null) {
            return new BitmapDrawable(mResource, aBitmap);
        }
        if (pSource != null && !mDownloads.containsKey(pSource)) {
            mDownloads.put(pSource, mSystem.download(new Runnable() {
                @Override
                public void run() {
                    // Only the decode runs on the download thread. The cache write and the refresh
                    // are posted to the UI thread, so mImages is read and written there only.
                    final Bitmap aLoaded = BitmapUtils.getBitmap(pSource, pWidth);
                    if (aLoaded != null) {
                        mSystem.uiPost(new Runnable() {
                            @Override
                            public void run() {
                                mImages.put(pSource, aLoaded);
                                // Refreshes the whole list; visible rows redraw and now find the
                                // bitmap in mImages.
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            }));
        }
        // Example: two rows with the same source both get the spinner, and only one download
        // starts.
        return mResource.getDrawable(R.drawable.spinner);
    }

    /**
     * Navigation goes back into ContentBrowser, which picks the view from ContentAreaViewKey.
     */
    protected Intent browse(String pKey) {
        Intent aIntent = new Intent(mActivity, ContentBrowser.class);
        aIntent.putExtra("ContentAreaViewKey", pKey);
        return aIntent;
    }

    protected FeedPresenterAdapter.FeedItemWrapper.Delegate mItemDelegate = new FeedPresenterAdapter.FeedItemWrapper.Delegate() {
        @Override
        public boolean isFlinging() {
            return false;
        }

        @Override
        public int getTargetWidth() {
            // Pictures are sized to 292/320 of the screen width, multiplying before the integer
            // division. For example, a 720 px screen gives 720 * 292 / 320 = 657 px.
            return mResource.getDisplayMetrics().widthPixels * 292 / 320;
        }

        @Override
        public Drawable getImage(String pSource, int pSize) {
            return FeedAdapter.this.getImage(pSource, pSize);
        }

        @Override
        public Drawable getLoading() {
            return mResource.getDrawable(R.drawable.spinner);
        }

        @Override
        public String getLike(boolean pLike) {
            return mResource.getString(pLike ? R.string.like : R.string.unlike);
        }

        @Override
        public String getUGCFormat(String pName) {
            return mResource.getString(R.string.soundboard_ugc_attr, pName);
        }

        @Override
        public Drawable getFacebook(String pFacebookID) {
            // 27 dp in pixels, truncated; for example, density 2.0 gives 54 px. The bounds are set
            // on the returned drawable so it has that size wherever it is drawn.
            int aSize = (int) (27 * mResource.getDisplayMetrics().density);
            Drawable aDrawable = getImage(mResource.getString(R.string.facebook_photo_url, pFacebookID), aSize);
            aDrawable.setBounds(0, 0, aSize, aSize);
            return aDrawable;
        }

        @Override
        public Bitmap getPlayOverlay() {
            // Decoded again on each call; no copy is kept here.
            return BitmapFactory.decodeResource(mResource, R.drawable.media_indicator);
        }

        @Override
        public int getColor(int pColor) {
            return mResource.getColor(pColor);
        }
    };

    /**
     * Fills a row from its update and takes the row's presses.
     */
    protected IFeedView.Presenter mRowPresenter = new IFeedView.Presenter() {
        @Override
        public void go() {
        }

        @Override
        public void populate(int pPosition, IFeedView.IFeedItem pItem) {
            // getArtist is dereferenced for every update, while the cover image and poster info
            // are optional and skipped when null.
            ISoundboard.FeedData aData = mAccess.getFeedItem(pPosition);
            pItem.setArtistName(aData.getArtist().getArtistName());
            pItem.setDescription(aData.getDescription());
            pItem.setLikeCount(aData.getLikeCount());
            pItem.setCommentCount(aData.getCommentCount());
            pItem.setLiked(aData.isLiked());
            if (aData.getCoverImage() != null) {
                ISoundboard.ImageData aImage = aData.getCoverImage();
                pItem.setImage(aImage.getSrc(), aImage.getWidth(), aImage.getHeight(), aData.isPlayable());
            }
            if (aData.getUGCInfo() != null) {
                pItem.setPosterInfo(aData.getUGCInfo().getFacebookID(), aData.getUGCInfo().getName());
            }
        }

        @Override
        public void onUGCSelect(int pPosition) {
            ISoundboard.PosterInfo aPoster = mAccess.getFeedItem(pPosition).getUGCInfo();
            // The key is "Profile" followed by the poster's soundboard id, which ContentBrowser
            // maps to its profile view; for example, id 42 gives "Profile42".
            Intent aIntent = browse("Profile" + aPoster.getSoundboardID());
            aIntent.putExtra("FullName", aPoster.getName());
            aIntent.putExtra("SoundboardID", aPoster.getSoundboardID());
            aIntent.putExtra("FacebookID", aPoster.getFacebookID());
            mSystem.launchIntent(aIntent);
        }

        @Override
        public void onArtistPress(int pPosition) {
            ISoundboard.ArtistData aArtist = mAccess.getFeedItem(pPosition).getArtist();
            // ContentBrowser maps this key to MosaicArtistPage, which reads ArtistID and
            // ArtistName for its fans and header.
            Intent aIntent = browse("Artist Page");
            aIntent.putExtra("ArtistID", aArtist.getArtistID());
            aIntent.putExtra("ArtistName", aArtist.getArtistName());
            mSystem.launchIntent(aIntent);
        }

        @Override
        public void onLike(int pPosition) {
            // Like, likers and comment presses pass the row position to the FeedActionDelegate;
            // only navigation is handled in this class.
            mAction.toggleLike(pPosition);
        }

        @Override
        public void onLikes(int pPosition) {
            mAction.showLikes(pPosition);
        }

        @Override
        public void onCommentBox(int pPosition) {
            // The comment box asks for the keyboard, and the comment icon does not.
            mAction.showComments(pPosition, true);
        }

        @Override
        public void onCommentIcon(int pPosition) {
            mAction.showComments(pPosition, false);
        }

        @Override
        public void onImagePress(int pPosition) {
            // Opens the update's URL with whatever app can view it.
            mSystem.launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(mAccess.getFeedItem(pPosition).getUrl())));
        }
    };
}
