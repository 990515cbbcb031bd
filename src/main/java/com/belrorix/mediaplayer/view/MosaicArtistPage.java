/*
 * Builds the Artist Page from its starting intent: the artist id and name, plus a soundboard id
 * for the feed. The top-fans list is filled by an ArtistTopFansPresenter that starts on the first
 * resume. The feed is an ArtistFeedAdapter over an ArtistFeedRetriever, which is passed as both
 * its data source and its row-action handler. The page is the retriever's delegate, so server
 * errors, comment screens and liker screens come back here. A single-thread executor downloads
 * feed pictures and is shut down when the page is destroyed.
 */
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
import com.belrorix.mediaplayer.Utils;
import com.belrorix.mediaplayer.activities.CommentsActivity;
import com.belrorix.mediaplayer.activities.LikersActivity;
import com.belrorix.mediaplayer.view.adapter.ArtistFeedAdapter;
import com.belrorix.mediaplayer.view.adapter.ArtistFeedRetriever;
import com.belrorix.mediaplayer.view.adapter.FeedAdapter;
import com.belrorix.mediaplayer.view.adapter.FeedRetriever;
import com.belrorix.soundboard.SoundboardServer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The Artist Page: one artist's top fans and feed, for the artist the intent's "ArtistID" and
 * "ArtistName" name.
 */
public class MosaicArtistPage extends BaseContentBrowserView implements FeedRetriever.Delegate {

	protected String mArtistID;
	protected MosaicFans mFans;
	protected IFanBadgeView.Presenter mFanPresenter;
	protected ArtistFeedRetriever mRetriever;
	protected ArtistFeedAdapter mAdapter;
	// Feed pictures download one at a time on this thread.
	protected ExecutorService mExecutor = Executors.newSingleThreadExecutor();

	/**
	 * Binds the adapter to this activity: UI posts run on its UI thread, screens start from it,
	 * and picture downloads queue on mExecutor.
	 */
	protected FeedAdapter.SystemDelegate mSystem = new FeedAdapter.SystemDelegate() {
		@Override
		public void uiPost(Runnable pRunnable) {
			mActivity.runOnUiThread(pRunnable);
		}

		@Override
		public void launchIntent(Intent pIntent) {
			mActivity.startActivity(pIntent);
		}

		@Override
		public Future<?> download(Runnable pRunnable) {
			return mExecutor.submit(pRunnable);
		}
	};

	public MosaicArtistPage(Activity pActivity, int pLayoutId, ViewGroup pViewRoot) {
		super(pActivity, pLayoutId, pViewRoot);
		// ContentBrowser sets the intent that names this page before it creates the view, so these
		// extras belong to this page.
		Intent aIntent = mActivity.getIntent();
		mArtistID = aIntent.getStringExtra("ArtistID");
		setViewKey("Artist Page");
		setHeaderViewText(aIntent.getStringExtra("ArtistName"));

		mFans = new MosaicFans(mActivity, (ListView) mView.findViewById(R.id.artist_top_fans),
				(TextView) mView.findViewById(R.id.artist_top_fans_loading),
				mActivity.getString(R.string.soundboard_top_fans_loading),
				mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

		// The adapter's loading row asks for the feed when it shows.
		mRetriever = new ArtistFeedRetriever(new Runnable() {
			@Override
			public void run() {
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
					}
				});
			}
		}, aIntent.getStringExtra("SoundboardID"), mArtistID, this);
		// The retriever is passed twice: it supplies the feed and it handles the row presses.
		mAdapter = new ArtistFeedAdapter(mActivity, mSystem, mRetriever, mRetriever);
		((ListView) mView.findViewById(R.id.artist_whatsnew)).setAdapter(mAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Built and started once; later resumes keep what is shown.
		if (mFanPresenter == null) {
			// Fans are fetched only on the first resume; later resumes keep the presenter and do
			// not reload.
			mFanPresenter = new ArtistTopFansPresenter(mFans, mArtistID, new SoundboardServer.SoundboardWrapper(),
					new Analytics.PresenterAnalytics());
			mFanPresenter.go();
		}
	}

	@Override
	public void serverError() {
		// The flag takes effect at the next notifyDataSetChanged, when takeCount drops the loading
		// row and paging stops until the feed is refreshed.
		mAdapter.setServerError(true);
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.showLongToast(mActivity, mActivity.getString(R.string.network_error));
			}
		});
	}

	@Override
	public void showComments(String pFeedID, boolean pKeyboard) {
		Intent aIntent = new Intent(mActivity, CommentsActivity.class);
		aIntent.putExtra("feed_id", pFeedID);
		aIntent.putExtra("keyboard_force", pKeyboard);
		mActivity.startActivity(aIntent);
	}

	@Override
	public void showLikes(String pFeedID) {
		Intent aIntent = new Intent(mActivity, LikersActivity.class);
		aIntent.putExtra("feed_id", pFeedID);
		mActivity.startActivity(aIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// No new picture downloads are accepted after this. Already queued ones still run to
		// completion.
		mExecutor.shutdown();
	}
}
