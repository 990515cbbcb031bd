/*
 * Sets up the shared fan-list screen for top fans: a fixed view key, header and loading text from
 * string resources, and a TopFanPresenter built over the inherited mFans view.
 */
package com.belrorix.mediaplayer.view;

import android.app.Activity;
import android.view.ViewGroup;

import com.belrorix.analytics.Analytics;
import com.belrorix.logic.presenter.TopFanPresenter;
import com.belrorix.logic.view.IFanBadgeView;
import com.belrorix.mediaplayer.R;
import com.belrorix.soundboard.SoundboardServer;

public class MosaicTopFan extends AbstractMosaicFan {

	public MosaicTopFan(Activity pActivity, int pLayoutId, ViewGroup pRoot) {
		super(pActivity, pLayoutId, pRoot);
	}
	
	@Override
	public String getViewKey() {
		return "Top Fans";
	}

	@Override
	public String getHeaderText() {
		return mActivity.getString(R.string.title_top_fans);
	}

	@Override
	public String getLoadingMessage() {
		return mActivity.getString(R.string.soundboard_top_fans_loading);
	}

	@Override
	public IFanBadgeView.Presenter getPresenter() {
		// Each call builds a new presenter with new server and analytics wrappers.
		return new TopFanPresenter(mFans, new SoundboardServer.SoundboardWrapper(), new Analytics.PresenterAnalytics());
	}
}
