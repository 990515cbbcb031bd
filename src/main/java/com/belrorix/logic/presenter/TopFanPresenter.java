/*
 * Configures FanBadgePresenter for the top-fan badge: fans come from ISoundboard.getTopFans, and
 * analytics use the TopFan category.
 */
package com.belrorix.logic.presenter;

import com.belrorix.data.IAnalytics;
import com.belrorix.data.ISoundboard;
import com.belrorix.data.Response;
import com.belrorix.logic.presenter.abstr.FanBadgePresenter;
import com.belrorix.logic.view.IFanBadgeView;

import java.util.List;

public class TopFanPresenter extends FanBadgePresenter {
	protected ISoundboard mSoundboard;
	
	public TopFanPresenter(IFanBadgeView pView, ISoundboard pSoundboard, IAnalytics pAnalytics) {
		super(pView, pAnalytics);
		mSoundboard = pSoundboard;
	}
	
	@Override
	public void getFanList(Response<List<ISoundboard.FanData>> pCallback) {
		mSoundboard.getTopFans(pCallback);
	}

	@Override
	protected IAnalytics.Category getCategory() {
		return IAnalytics.Category.TopFan;
	}
	
	@Override
	public void go() {
		// Records the TopFan page view before the base class starts, using the mAnalytics field it
		// inherits.
		mAnalytics.pageView(IAnalytics.PageView.TopFan);
		super.go();
	}
}
