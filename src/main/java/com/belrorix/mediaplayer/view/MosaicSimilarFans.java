/*
 * Sets up the shared fan-list screen for similar fans: a fixed view key, header and loading text
 * from string resources, and a SimilarFansPresenter built over the inherited mFans view.
 */
package com.belrorix.mediaplayer.view;

import android.app.Activity;
import android.view.ViewGroup;

import com.belrorix.analytics.Analytics;
import com.belrorix.logic.presenter.SimilarFansPresenter;
import com.belrorix.logic.view.IFanBadgeView;
import com.belrorix.mediaplayer.R;
import com.belrorix.soundboard.SoundboardServer;

public class MosaicSimilarFans extends AbstractMosaicFan {

	public MosaicSimilarFans(Activity pActivity, int pLayoutId, ViewGroup pRoot) {
		super(pActivity, pLayoutId, pRoot);
	}
	
	@Override
	public String getViewKey() {
		return "Similar Fans";
	}

	@Override
	public String getHeaderText() {
		return mActivity.getString(R.string.soundboard_similar_fans_title);
	}

	@Override
	public String getLoadingMessage() {
		return mActivity.getString(R.string.soundboard_similar_fans_loading);
	}

	@Override
	public IFanBadgeView.Presenter getPresenter() {
		// Each call builds a new presenter with new server and analytics wrappers.
		return new SimilarFansPresenter(mFans, new SoundboardServer.SoundboardWrapper(), new Analytics.PresenterAnalytics());
	}
}
