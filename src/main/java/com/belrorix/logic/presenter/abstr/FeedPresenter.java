/*
 * Abstract presenter behind a feed list. A subclass supplies the items through getFeedList, and
 * the rest turns items into row content and user taps into view navigation, analytics events and
 * like requests. go binds the presenter to the view and reports loading to the display delegate.
 * When the load succeeds it stores the list, passes its size to the view and refreshes; empty
 * results and failures go to the delegate. The action handlers look up mData by position, so they
 * rely on a load having succeeded, and liking updates the row at once by swapping in a wrapper
 * item.
 */
package com.belrorix.logic.presenter.abstr;

import com.belrorix.data.IAnalytics;
import com.belrorix.data.ISoundboard;
import com.belrorix.data.Response;
import com.belrorix.logic.view.IFeedView;
import com.belrorix.logic.view.IUserProfile;

import java.util.List;

public abstract class FeedPresenter implements IFeedView.Presenter {

    protected ISoundboard mSoundboard;
    protected IAnalytics mAnalytics;
    protected List<ISoundboard.FeedData> mData;
    protected IUserProfile.DisplayDelegate mDelegate;
    protected IFeedView mView;

    public FeedPresenter(final IFeedView pView,
                         final ISoundboard pSoundboard,
                         final IAnalytics pAnalytics,
                         final IUserProfile.DisplayDelegate pDelegate) {
        mDelegate = pDelegate;
        mAnalytics = pAnalytics;
        mSoundboard = pSoundboard;
        mView = pView;
    }

    @Override
    public void populate(int pPosition, IFeedView.IFeedItem pItem) {
        // Rows asked for before a load, or past the end of the stored list, are left untouched.
        if(mData == null || pPosition >= mData.size()) return;
        ISoundboard.FeedData aTarget = mData.get(pPosition);
        pItem.setArtistName(aTarget.getArtist().getArtistName());
        pItem.setCommentCount(aTarget.getCommentCount());
        pItem.setLikeCount(aTarget.getLikeCount());
        pItem.setDescription(aTarget.getDescription());
        pItem.setLiked(aTarget.isLiked());
        // The cover image goes through an overridable hook, so subclasses can change how it is
        // applied to the row.
        setCoverImage(pItem, aTarget.getCoverImage(), aTarget.isPlayable());

        // Poster fields are set only when UGC info exists; otherwise this call leaves the row's
        // poster fields as they were.
        if(aTarget.getUGCInfo() != null) {
            pItem.setPosterInfo(aTarget.getUGCInfo().getFacebookID(), aTarget.getUGCInfo().getName());
        }
    }

    protected void setCoverImage(IFeedView.IFeedItem pView, ISoundboard.ImageData pData, boolean isPlayable) {
        pView.setImage(pData.getSrc(), pData.getWidth(), pData.getHeight(), isPlayable);
    }

    @Override
    public void onUGCSelect(final int pPosition) {
        // Reads the item's UGC info, which populate shows only when it is non-null.
        ISoundboard.FeedData aTarget = mData.get(pPosition);
        mView.displayUserProfile(aTarget.getUGCInfo().getSoundboardID(),
                aTarget.getUGCInfo().getName(),
                aTarget.getUGCInfo().getFacebookID());
    }

    @Override
    public void onArtistPress(final int pPosition) {
        ISoundboard.FeedData aTarget = mData.get(pPosition);
        mAnalytics.artistSelect(aTarget.getArtist().getArtistName());
        mView.displayArtistFeed(aTarget.getArtist().getArtistID(),
                                aTarget.getArtist().getArtistName());
    }

    @Override
    public void onLike(final int pPosition) {
        ISoundboard.FeedData aTarget = mData.get(pPosition);
        // The analytics flag carries the new state: pressing an item that is already liked reports
        // false, because the press unlikes it.
        mAnalytics.artistLike(aTarget.getArtist().getArtistName(), !aTarget.isLiked());
        if(aTarget.isLiked()) {
            // Unliking passes no callback and liking passes an empty one, so the server's reply is
            // neither awaited nor checked.
            mSoundboard.unlikeFeedItem(aTarget.getFeedID(), null);
        } else {
            mSoundboard.likeFeedItem(aTarget.getFeedID(), new Response<String>() {
                @Override
                public void onSuccess(String pValue) {

                }

                @Override
                public void onFailure(Exception ex) {

                }
            });
        }
        // The local toggle runs right after the request is sent, without waiting for a reply, and
        // the refresh then shows the new state.
        toggleFeedLike(pPosition);
        mView.refresh();
    }

    @Override
    public void onCommentBox(final int pPosition) {
        ISoundboard.FeedData aTarget = mData.get(pPosition);
        mAnalytics.commentClick(aTarget.getArtist().getArtistName());
        mView.displayComments(aTarget.getFeedID(), true);
    }

    @Override
    public void onCommentIcon(final int pPosition) {
        ISoundboard.FeedData aTarget = mData.get(pPosition);
        mAnalytics.commentClick(aTarget.getArtist().getArtistName());
        mView.displayComments(aTarget.getFeedID(), false);
    }

    @Override
    public void onImagePress(final int pPosition) {
        ISoundboard.FeedData aTarget = mData.get(pPosition);
        mAnalytics.artistSelect(aTarget.getArtist().getArtistName());
        mView.displayItem(aTarget.getUrl());
    }

    protected abstract void getFeedList(final Response<List<ISoundboard.FeedData>> pResponse);

    /**
     * Works out the new count from the current state. For example, a liked item with 10 likes
     * becomes unliked with 9, and an unliked item with 10 becomes liked with 11.
     */
    protected void toggleFeedLike(final int pPosition) {
        ISoundboard.FeedData aTarget = mData.get(pPosition);
        int aLikeCount = aTarget.getLikeCount();
        if(aTarget.isLiked()) aLikeCount--;
        else aLikeCount++;

        // Replaces the entry in the list that getFeedList returned, so that list must support set.
        mData.set(pPosition, updateLike(aLikeCount, aTarget));
    }

    /**
     * Returns a view of pTarget with the liked flag inverted and the given count, and every other
     * getter delegates to pTarget. Toggling twice wraps the wrapper, so the flag flips back to its
     * first value.
     */
    protected ISoundboard.FeedData updateLike(final int pLikeCount, final ISoundboard.FeedData pTarget) {
        return new ISoundboard.FeedData() {
            @Override
            public boolean isLiked() {
                return !pTarget.isLiked();
            }

            @Override
            public ISoundboard.PosterInfo getUGCInfo() {
                return pTarget.getUGCInfo();
            }

            @Override
            public int getLikeCount() {
                return pLikeCount;
            }

            @Override
            public String getFeedID() {
                return pTarget.getFeedID();
            }

            @Override
            public String getDescription() {
                return pTarget.getDescription();
            }

            @Override
            public ISoundboard.ImageData getCoverImage() {
                return pTarget.getCoverImage();
            }

            @Override
            public int getCommentCount() {
                return pTarget.getCommentCount();
            }

            @Override
            public ISoundboard.ArtistData getArtist() {
                return pTarget.getArtist();
            }

            @Override
            public boolean isPlayable() {
                return pTarget.isPlayable();
            }

            @Override
            public String getUrl() {
                return pTarget.getUrl();
            }
        };
    }

    @Override
    public void go() {
        mView.setPresenter(this);
        // Loading, empty and error states go through the delegate rather than the view.
        mDelegate.onLoading();
        getFeedList(new Response<List<ISoundboard.FeedData>>() {
            @Override
            public void onSuccess(List<ISoundboard.FeedData> pValue) {
                // An empty result calls onZero but still stores the list and sets the size to 0
                // before refreshing.
                if(pValue.isEmpty()) {
                    mDelegate.onZero();
                }

                mData = pValue;
                mView.setListSize(mData.size());
                mView.refresh();
            }

            @Override
            public void onFailure(Exception ex) {
                mDelegate.onError();
            }
        });


    }

    @Override
    public void onLikes(final int pPosition) {
        ISoundboard.FeedData aTarget = mData.get(pPosition);
        // Always logged under the WhatsNew category, whereas the other handlers use the
        // artist-based analytics calls.
        mAnalytics.pegEvent(IAnalytics.Category.WhatsNew, IAnalytics.Action.FeedItemLikers);
        mView.displayLikers(aTarget.getFeedID());
    }
}
