/*
 * Gives the shared fan-badge presenter the top fans of one artist, requested from ISoundboard by
 * artist ID. Its analytics are tagged with the ArtistProfile category. getFanList only forwards
 * the callback it is given to that request, so the callback decides what happens with the result.
 */
package com.belrorix.logic.presenter;

import com.belrorix.data.IAnalytics;
import com.belrorix.data.ISoundboard;
import com.belrorix.data.Response;
import com.belrorix.logic.presenter.abstr.FanBadgePresenter;
import com.belrorix.logic.view.IFanBadgeView;

import java.util.List;

public class ArtistTopFansPresenter extends FanBadgePresenter {
    protected ISoundboard mSoundboard;
    protected String mArtistID;

    public ArtistTopFansPresenter(IFanBadgeView pView, String pArtistID, ISoundboard pSoundboard, IAnalytics pAnalytics) {
        super(pView, pAnalytics);
        this.mSoundboard = pSoundboard;
        this.mArtistID = pArtistID;
    }

    @Override
    protected void getFanList(Response<List<ISoundboard.FanData>> pCallback) {
        mSoundboard.getArtistTopFans(mArtistID, pCallback);
    }

    @Override
    protected IAnalytics.Category getCategory() {
        return IAnalytics.Category.ArtistProfile;
    }
}
