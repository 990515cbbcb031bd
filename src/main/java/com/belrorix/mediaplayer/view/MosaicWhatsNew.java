/*
 * Shows the social feed inside a content-browser activity, backed by a FeedRetriever and
 * FeedAdapter pair bound to one ListView. The pair is built in the constructor when a soundboard
 * id is already current, or otherwise on the first logged-in onResume. Each onResume may show a
 * one-shot notice and reloads the feed when the server's last feed action has changed; the scroll
 * position saved then is restored once new data arrives. The adapter reaches the activity and a
 * single-thread download executor through mSystem, and the FeedRetriever.Delegate callbacks open
 * the comments and likers screens or report server errors.
 */
package com.belrorix.mediaplayer.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.Utils;
import com.belrorix.mediaplayer.activities.CommentsActivity;
import com.belrorix.mediaplayer.activities.ContentBrowser;
import com.belrorix.mediaplayer.activities.LikersActivity;
import com.belrorix.mediaplayer.view.adapter.FeedAdapter;
import com.belrorix.mediaplayer.view.adapter.FeedRetriever;
import com.belrorix.soundboard.SoundboardServer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MosaicWhatsNew extends BaseContentBrowserView implements FeedRetriever.Delegate {
	/**
	 * Single worker thread, so downloads submitted through mSystem run one at a time in submission
	 * order; it is shut down in onDestroy.
	 */
	protected ExecutorService mExecutor;
	protected FeedRetriever mRetriever;
	protected FeedAdapter mAdapter;
	/**
	 * Last server feed-action value acted on; it starts at 0, and onResume compares it with the
	 * server's current value to decide whether to reload.
	 */
	protected long mLastFeedAction;
	protected ListView mList;
	/**
	 * Bridge handed to FeedAdapter so it can post to the UI thread, start activities and queue
	 * downloads without holding the activity or executor itself.
	 */
	FeedAdapter.SystemDelegate mSystem = new FeedAdapter.SystemDelegate() {

		@Override
		public void uiPost(Runnable pRunnable) {
			mActivity.runOnUiThread(pRunnable);
		}

		@Override
		public void launchIntent(Intent i) {
			mActivity.startActivity(i);
		}

		@Override
		public Future<?> download(Runnable pRunnable) {
			return mExecutor.submit(pRunnable);
		}
	};

	protected String VIEW_CATEGORY = "mosaic:whatsnew";

	public MosaicWhatsNew(Activity aActivity, int aLayoutId, ViewGroup aViewRoot) {
		super(aActivity, aLayoutId, aViewRoot);
		setViewKey("What's New");
		setViewCategory(VIEW_CATEGORY);
		setHeaderViewText(aActivity.getString(R.string.feed));
		// The executor must exist before setupAdapter, because the adapter's downloads go through
		// mSystem.download.
		mExecutor = Executors.newSingleThreadExecutor();
		mList = (ListView) mView.findViewById(R.id.playlist_listing_list);
		
		// With no current soundboard id the adapter is deferred; onResume builds it after a
		// successful login while mRetriever is still null.
		if (SoundboardServer.get().getCurrentSoundBoardId() != null)
			setupAdapter();
	}

	/**
	 * Opens ContentBrowser on the view keyed by pExtra, passing pSecond as the post-navigation
	 * view only when it is non-null; the slide transition is applied only above API level 7.
	 */
	protected void processIntent(String pExtra, String pSecond) {
		Intent i = new Intent(mActivity, ContentBrowser.class);
		i.putExtra("ContentAreaViewKey", pExtra);
		
		if (pSecond != null)
			i.putExtra("SoundboardPostNavView", pSecond);
		
		mActivity.startActivity(i);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

    private void setupWhatNewScreen() {

    	// The notice view may be absent from the layout, in which case nothing is wired or shown.
    	final View top_artist_notice = mView.findViewById(R.id.top_artist_notice);

        if (top_artist_notice != null){

            final View closeButton = mView.findViewById(R.id.top_artist_notice_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    top_artist_notice.setVisibility(View.GONE);
                }
            });

            final View following_text_link = mView.findViewById(R.id.following_text_link);
            following_text_link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	top_artist_notice.setVisibility(View.GONE);
                    moveToProfile();
                }
            });

            top_artist_notice.setVisibility(View.VISIBLE);
            // Raises the notice above its siblings so it draws over the feed list.
            top_artist_notice.getParent().bringChildToFront(top_artist_notice);

            Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            top_artist_notice.startAnimation(animation);

        }

    }

    protected void moveToProfile() {
		Intent i = new Intent(mActivity, ContentBrowser.class);
		i.putExtra("ContentAreaViewKey", "Profile");

		mActivity.startActivity(i);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
			mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
    
	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences aPrefs = mActivity.getSharedPreferences("mediaPlayerPrefs", Context.MODE_PRIVATE);
		// One-shot flag: it is cleared and committed before the notice is shown, so the notice
		// appears once per time the flag is set.
		if (aPrefs.getBoolean("displayTop25", false)) {
			aPrefs.edit().putBoolean("displayTop25", false).commit();
			setupWhatNewScreen();
		}
		boolean loggedIn = SoundboardServer.login(mActivity, "What's New");
		if (loggedIn) {
			if (mRetriever == null)
				setupAdapter();

			// Example: with mLastFeedAction at 0 and the server reporting 5, the first visible row
			// is saved, 5 is stored and the list reloads; a later resume still at 5 skips the
			// reload.
			if (SoundboardServer.get().lastFeedAction() != mLastFeedAction) {
				mLandTarget = mList.getFirstVisiblePosition();
				mLastFeedAction = SoundboardServer.get().lastFeedAction();
				mRetriever.refreshList();
			}
		}
	}

	// List position to restore after the feed reloads; -1 when none is pending
	protected int mLandTarget = -1;
	
	protected void setupAdapter() {
		mRetriever = new FeedRetriever(new Runnable() {
			public void run() {
				// The retriever's callback may arrive on any thread, so adapter and list changes
				// are re-posted to the UI thread.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.notifyDataSetChanged();
						// The saved position is restored only once the feed holds more than one
						// entry, then cleared so later updates do not jump back.
						if (mLandTarget != -1 && mRetriever.getFeedCount() > 1) {
							mList.setSelection(mLandTarget);
							mLandTarget = -1;
						}
					}	
				});
			}
		}, SoundboardServer.get().getCurrentSoundBoardId(), this);
		mAdapter = new FeedAdapter(mActivity, mSystem, mRetriever, mRetriever);
		mList.setAdapter(mAdapter);
	}
	@Override
	public void serverError() {
		// The error flag is set on the adapter immediately, while the toast is posted to the UI
		// thread.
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
		// Likers are shown only while a soundboard is current; otherwise the request is ignored.
		String soundboardID = SoundboardServer.get().getCurrentSoundBoardId();
		if (soundboardID != null) {
			Intent aIntent = new Intent(mActivity, LikersActivity.class);
			aIntent.putExtra("feed_id", pFeedID);
			mActivity.startActivity(aIntent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Queued downloads may still finish, but no new ones are accepted.
		mExecutor.shutdown();
	}
}
