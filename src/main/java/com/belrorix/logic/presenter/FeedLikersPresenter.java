/*
 * Gives the shared fan-badge presenter the users who liked one feed item, requested from
 * ISoundboard by feed ID. Its analytics are reported under the FeedLikers category. The class
 * works like ArtistTopFansPresenter but is keyed by a feed ID instead of an artist ID.
 */
package com.belrorix.logic.presenter;

import com.belrorix.data.IAnalytics;
import com.belrorix.data.ISoundboard;
import com.belrorix.data.Response;
import com.belrorix.logic.presenter.abstr.FanBadgePresenter;
import com.belrorix.logic.view.IFanBadgeView;

import java.util.List;

public class FeedLikersPresenter extends FanBadgePresenter {
    protected String mFeedID;
    protected ISoundboard mSoundboard;

    public FeedLikersPresenter(String pFeedID, IFanBadgeView pView, ISoundboard pSoundboard, IAnalytics pAnalytics) {
        super(pView, pAnalytics);
        this.mFeedID = pFeedID;
        this.mSoundboard = pSoundboard;
    }

    @Override
    protected IAnalytics.Category getCategory() {
        return IAnalytics.Category.FeedLikers;
    }

    @Override
    protected void getFanList(Response<List<ISoundboard.FanData>> pCallback) {
        mSoundboard.getFeedLikers(mFeedID, pCallback);
    }

}
