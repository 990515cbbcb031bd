package com.belrorix.mediaplayer.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.analytics.Analytics;
import com.belrorix.logic.presenter.ArtistTopFansPresenter;
import com.belrorix.logic.view.IFanBadgeView;
import com.belrorix.mediaplayer.R;
import com.belrorix.soundboard.SoundboardServer;

/**
 * The Artist Page: one artist's top fans and feed, for the artist the intent's "ArtistID" and
 * "ArtistName" name.
 */
public class MosaicArtistPage extends BaseContentBrowserView {

	protected String mArtistID;
	protected MosaicFans mFans;
	protected IFanBadgeView.Presenter mFanPresenter;

	public MosaicArtistPage(Activity pActivity, int pLayoutId, ViewGroup pViewRoot) {
		super(pActivity, pLayoutId, pViewRoot);
		Intent aIntent = mActivity.getIntent();
		mArtistID = aIntent.getStringExtra("ArtistID");
		setViewKey("Artist Page");
		setHeaderViewText(aIntent.getStringExtra("ArtistName"));

		mFans = new MosaicFans(mActivity, (ListView) mView.findViewById(R.id.artist_top_fans),
				(TextView) mView.findViewById(R.id.artist_top_fans_loading),
				mActivity.getString(R.string.soundboard_top_fans_loading),
				mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Built and started once; later resumes keep what is shown.
		if (mFanPresenter == null) {
			mFanPresenter = new ArtistTopFansPresenter(mFans, mArtistID, new SoundboardServer.SoundboardWrapper(),
					new Analytics.PresenterAnalytics());
			mFanPresenter.go();
		}
	}
}
