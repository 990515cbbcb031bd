/*
 * Loads trending or recommended artists for one soundboard ID and gives them to a following-style
 * list view. A separate explore view shows the loading, empty or error state. go must run first:
 * it registers this presenter with the list view, shows loading and sends the request that
 * mExploreType selects. A successful result becomes mData and sets the list size. After that,
 * populate and onArtistSelect read artists by position.
 */
package com.belrorix.logic.presenter;

import com.belrorix.data.IAnalytics;
import com.belrorix.data.ISoundboard;
import com.belrorix.data.Response;
import com.belrorix.logic.view.IExploreArtists;
import com.belrorix.logic.view.IFollowingList;

import java.util.List;

public class ExploreArtistListPresenter implements IFollowingList.Presenter {
    protected int mTargetPosition = -1;

    protected IExploreArtists mView;
    protected IFollowingList mListView;
    protected ISoundboard mSoundboard;
    protected List<ISoundboard.CollectionData> mData;
    protected String mSoundboardID;
    protected ExploreType mExploreType;
    protected IAnalytics mAnalytics;

    public ExploreArtistListPresenter(String pSoundboardID, ExploreType pExploreType,
                                      IExploreArtists pView, IFollowingList pListView,
                                      ISoundboard pSoundboard, IAnalytics pAnalytics) {
        this.mView = pView;
        this.mListView = pListView;
        this.mExploreType = pExploreType;
        this.mSoundboard = pSoundboard;
        this.mSoundboardID = pSoundboardID;
        this.mAnalytics = pAnalytics;
    }

    @Override
    public void onArtistSelect(int pPosition) {
            // There is no guard here, so this expects go's request to have succeeded and the
            // position to be below the size it set.
            ISoundboard.CollectionData aTarget = mData.get(pPosition);
            mAnalytics.artistSelect(aTarget.getArtistInfo().getArtistName());
            mListView.displayArtistFeed(aTarget.getArtistInfo().getArtistID(), aTarget.getArtistInfo()
                    .getArtistName(), mSoundboardID, aTarget.isCollected());
    }

    @Override
    public void populate(int pPosition, IFollowingList.IFollowItem pView) {
        // Rows asked for before data arrives, or past the end of the list, are left unfilled.
        if (mData != null && pPosition < mData.size()) {
            ISoundboard.CollectionData aTarget = mData.get(pPosition);
            pView.setArtistName(aTarget.getArtistInfo().getArtistName());
            pView.setArtistPhoto(aTarget.getArtistInfo().getArtistID(), aTarget.getArtistPhoto());
        }
    }

    /**
     * A failure uses the Gone state, which is separate from the Empty state shown for a result
     * with no artists.
     */
    protected void error() {
        mView.setEmpty(IExploreArtists.EmptyState.Gone, false);
    }

    protected void loading() {
        mView.setEmpty(IExploreArtists.EmptyState.Loading, true);
    }

    protected void zero() {
        mView.setEmpty(IExploreArtists.EmptyState.Empty, false);
    }

    @Override
    public void go() {
        mListView.setPresenter(this);

        loading();
        Response<List<ISoundboard.CollectionData>> aResponse = new Response<List<ISoundboard.CollectionData>>() {
            @Override
            public void onSuccess(List<ISoundboard.CollectionData> pValue) {
                // An empty result still becomes mData, with a list size of zero. The Empty state
                // is shown first.
                if (pValue.isEmpty()) {
                    zero();
                }
                mData = pValue;
                mListView.setListSize(mData.size());
                mListView.refresh();
            }

            @Override
            public void onFailure(Exception ex) {
                error();
            }
        };

        // Each of the two enum values maps to one request. A null mExploreType makes the switch
        // throw.
        switch (mExploreType) {
            case Trending:
                mSoundboard.getTrendingArtists(mSoundboardID, aResponse);
                break;
            case Recommended:
                mSoundboard.getRecommendedArtists(mSoundboardID, aResponse);
                break;
        }
    }

    public static enum ExploreType {
        Recommended, Trending
    }
}
