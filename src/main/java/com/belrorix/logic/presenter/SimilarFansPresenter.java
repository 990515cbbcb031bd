/*
 * Fills in the two variable parts of FanBadgePresenter for the similar-fans badge. The fan list
 * comes from ISoundboard.getSimilarFans, which receives the caller's callback unchanged, and
 * analytics use the SimilarFans category.
 */
package com.belrorix.logic.presenter;

import com.belrorix.data.IAnalytics;
import com.belrorix.data.ISoundboard;
import com.belrorix.data.Response;
import com.belrorix.logic.presenter.abstr.FanBadgePresenter;
import com.belrorix.logic.view.IFanBadgeView;

import java.util.List;

public class SimilarFansPresenter extends FanBadgePresenter {
	protected ISoundboard mSoundboard;
	protected String mSoundboardID;
	
	public SimilarFansPresenter(IFanBadgeView pView, ISoundboard pSoundboard, IAnalytics pAnalytics) {
		super(pView, pAnalytics);
		mSoundboard = pSoundboard;
	}
	
	@Override
	protected void getFanList(Response<List<ISoundboard.FanData>> pCallback) {
		mSoundboard.getSimilarFans(pCallback);
	}

	@Override
	protected IAnalytics.Category getCategory() {
		return IAnalytics.Category.SimilarFans;
	}
}
