/*
 * Loads the artists collected under one soundboard ID and gives them to a list view. Loading,
 * empty and error states go through a profile display delegate. go must be called before rows are
 * shown: it registers this presenter with the view, signals loading and requests the collection.
 * On success mData is replaced, and the view gets its size and a refresh. populate and
 * onArtistSelect then read entries by position.
 */
package com.belrorix.logic.presenter;

import com.belrorix.data.IAnalytics;
import com.belrorix.data.ISoundboard;
import com.belrorix.data.Response;
import com.belrorix.logic.view.IFollowingList;
import com.belrorix.logic.view.IUserProfile;

import java.util.List;

public class FollowingListPresenter implements IFollowingList.Presenter {
    protected int mTargetPosition = -1;

    protected IFollowingList mView;
    protected IUserProfile.DisplayDelegate mDelegate;
    protected ISoundboard mSoundboard;
    protected List<ISoundboard.CollectionData> mData;
    protected String mSoundboardID;
    protected IAnalytics mAnalytics;

    public FollowingListPresenter(String pSoundboardID, IFollowingList pView, ISoundboard pSoundboard, IAnalytics pAnalytics, IUserProfile.DisplayDelegate pDelegate) {
        this.mView = pView;
        this.mDelegate = pDelegate;
        this.mSoundboard = pSoundboard;
        this.mSoundboardID = pSoundboardID;
        this.mAnalytics = pAnalytics;
    }

    @Override
    public void onArtistSelect(int pPosition) {
        // mData is read without a guard, so this expects go's request to have succeeded first.
        ISoundboard.CollectionData aTarget = mData.get(pPosition);
        mAnalytics.artistSelect(aTarget.getArtistInfo().getArtistName());
        mView.displayArtistFeed(aTarget.getArtistInfo().getArtistID(), aTarget.getArtistInfo()
                .getArtistName(), mSoundboardID);
    }

    @Override
    public void populate(int pPosition, IFollowingList.IFollowItem pView) {
        // Rows asked for before loading finishes, or out of range, are skipped.
        if (mData != null && pPosition < mData.size()) {
            ISoundboard.CollectionData aTarget = mData.get(pPosition);
            pView.setArtistName(aTarget.getArtistInfo().getArtistName());
            pView.setArtistPhoto(aTarget.getArtistInfo().getArtistID(), aTarget.getArtistPhoto());
        }
    }

    @Override
    public void go() {
        mView.setPresenter(this);

        mDelegate.onLoading();
        mSoundboard.getUserCollection(mSoundboardID, new Response<List<ISoundboard.CollectionData>>() {

            @Override
            public void onSuccess(List<ISoundboard.CollectionData> pValue) {
                // An empty result signals zero but still sets a list size of zero and refreshes.
                if (pValue.isEmpty()) {
                    mDelegate.onZero();
                }
                mData = pValue;
                mView.setListSize(mData.size());
                mView.refresh();
            }

            @Override
            public void onFailure(Exception ex) {
                // On failure mData stays as it was, so earlier rows remain readable.
                mDelegate.onError();
            }
        });
    }
}
