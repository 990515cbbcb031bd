/*
 * Gives the shared feed presenter the feed items a user has liked, requested by user ID.
 * getFeedList always passes the fixed arguments 0 and 100, so every call sends the same request.
 * mSoundboard is the field set by the base class constructor.
 */
package com.belrorix.logic.presenter;

import com.belrorix.data.IAnalytics;
import com.belrorix.data.ISoundboard;
import com.belrorix.data.Response;
import com.belrorix.logic.presenter.abstr.FeedPresenter;
import com.belrorix.logic.view.IFeedView;
import com.belrorix.logic.view.IUserProfile;

import java.util.List;

public class LikeFeedPresenter extends FeedPresenter {
    protected String mUserID;

    public LikeFeedPresenter(String pUserID, IFeedView pView, ISoundboard pSoundboard, IAnalytics pAnalytics, IUserProfile.DisplayDelegate pDelegate){
        super(pView, pSoundboard, pAnalytics, pDelegate);
        this.mUserID = pUserID;
    }

    @Override
    protected void getFeedList(Response<List<ISoundboard.FeedData>> pCallback) {
        mSoundboard.getUserLikes(mUserID, 0, 100, pCallback);
    }

}
