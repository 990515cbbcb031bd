/*
 * Abstract presenter that loads a list of fans from a source each subclass supplies and shows it
 * in a fan badge list view. go binds the presenter to the view and sets the loading state. When
 * the load succeeds it stores the list and its size and asks the view to refresh; when it fails it
 * sets the error state. getCount, populate and onUserSelect then read the stored list by position,
 * so getCount stays 0 until a load has succeeded.
 */
package com.belrorix.logic.presenter.abstr;

import com.belrorix.data.IAnalytics;
import com.belrorix.data.ISoundboard;
import com.belrorix.data.Response;
import com.belrorix.logic.view.IFanBadgeView;

import java.util.List;

public abstract class FanBadgePresenter implements IFanBadgeView.Presenter {

    protected IFanBadgeView mView;
    protected IAnalytics mAnalytics;
    protected List<ISoundboard.FanData> mData;
    /**
     * Kept apart from mData so the count stays 0 until a load succeeds; the success callback sets
     * both together.
     */
    protected int mTotal = 0;

    public FanBadgePresenter(final IFanBadgeView pView, final IAnalytics pAnalytics) {
        mView = pView;
        mAnalytics = pAnalytics;
    }

    @Override
    public int getCount() {
        return mTotal;
    }

    @Override
    public void populate(int pPosition, IFanBadgeView.IFanBadgeItem pItem) {
        ISoundboard.FanData aTarget = mData.get(pPosition);
        pItem.setUser(aTarget.getUser().getFacebookID(), aTarget.getUser().getName());
        pItem.setComments(aTarget.getCommentCount());
        pItem.setLikeCount(aTarget.getLikeCount());
        pItem.setUploads(aTarget.getUploadCount());
    }

    @Override
    public void onUserSelect(final int pPosition) {
        mAnalytics.pegEvent(getCategory(), IAnalytics.Action.FanSelect);
        ISoundboard.UserData aTarget = mData.get(pPosition).getUser();
        mView.moveToProfile(aTarget.getName(), aTarget.getSoundboardID(), aTarget.getFacebookID());
    }

    /**
     * Subclasses supply the fans by calling onSuccess or onFailure on pResponse, and getCategory
     * picks the analytics category that onUserSelect reports under.
     */
    protected abstract void getFanList(final Response<List<ISoundboard.FanData>> pResponse);
    protected abstract IAnalytics.Category getCategory();

    @Override
    public void go() {
        mView.setPresenter(this);
        mView.setEmpty(IFanBadgeView.EmptyState.LoadingFans);

        getFanList(new Response<List<ISoundboard.FanData>>() {
            @Override
            public void onSuccess(List<ISoundboard.FanData> pValue) {
                // An empty list sets the None state, but the list is still stored, so the count
                // becomes 0 and the view refreshes. A non-empty result leaves the empty state
                // unchanged here.
                if(pValue.isEmpty()) {
                    mView.setEmpty(IFanBadgeView.EmptyState.None);
                }

                mData = pValue;
                mTotal = mData.size();
                mView.refresh();
            }

            @Override
            public void onFailure(Exception ex) {
                mView.setEmpty(IFanBadgeView.EmptyState.Error);
            }
        });
    }
}
