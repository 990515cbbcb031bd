package com.belrorix.mediaplayer.view.adapter;

import com.belrorix.data.ISoundboard;
import com.belrorix.data.Response;
import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.soundboard.data.UserFeed;
import com.belrorix.stream.StreamException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads the signed-in user's feed a page at a time for a FeedAdapter, and carries out the row
 * actions: a like toggles on the server and in the list, comments and likers go to the delegate.
 * mUpdate runs (off the UI thread) whenever the list changes.
 */
public class FeedRetriever implements FeedAdapter.AccessDelegate, FeedAdapter.FeedActionDelegate {

	/** Updates asked for in one page; a shorter page ends the feed. */
	public static final int PAGE_SIZE = 20;

	/**
	 * The server's listener adds pages from a background thread while the adapter reads on the UI
	 * thread, so the list is synchronized.
	 */
	protected List<ISoundboard.FeedData> mFeedList = Collections.synchronizedList(new ArrayList<ISoundboard.FeedData>());
	protected Runnable mUpdate;
	protected String mSoundboardID;
	protected Delegate mDelegate;
	/** True while a page request is out; no other is sent until its answer comes. */
	protected boolean mGetAttempt = false;
	/** True once a page came back short: there is nothing more to ask for. */
	protected boolean mEmptyUpdate = false;

	public interface Delegate {
		void serverError();

		void showComments(String pFeedID, boolean pKeyboard);

		void showLikes(String pFeedID);
	}

	public FeedRetriever(Runnable pUpdate, String pSoundboardID, Delegate pDelegate) {
		mUpdate = pUpdate;
		mSoundboardID = pSoundboardID;
		mDelegate = pDelegate;
	}

	/**
	 * Clears the list and asks for the first page again.
	 */
	public void refreshList() {
		mFeedList.clear();
		mGetAttempt = true;
		mEmptyUpdate = false;
		// Offset 0, so the first page starts from the top of the feed.
		SoundboardServer.get().getUserFeed(new UserFeedReturn(this), mSoundboardID, 0, PAGE_SIZE);
		// The emptied list is shown at once, before the first page comes back.
		mUpdate.run();
	}

	/**
	 * Asks for the page after the updates held; calls while one is pending are ignored.
	 */
	protected void requestAdditional() {
		if (!mGetAttempt) {
			mGetAttempt = true;
			// The offset is the count already held, so pages follow on. With 40 held, this asks
			// for updates 40 to 59.
			SoundboardServer.get().getUserFeed(new UserFeedReturn(this), mSoundboardID, mFeedList.size(), PAGE_SIZE);
		}
	}

	public int getFeedCount() {
		return mFeedList.size();
	}

	@Override
	public ISoundboard.FeedData getFeedItem(int pPosition) {
		return mFeedList.get(pPosition);
	}

	@Override
	public boolean isFeedComplete() {
		return mEmptyUpdate;
	}

	@Override
	public void requestFeed() {
		requestAdditional();
	}

	/**
	 * Likes or unlikes the update on the server; the row's state and count change at once.
	 */
	@Override
	public void toggleLike(int pPosition) {
		// The list is filled from UserFeed pages, and its entries are taken to be
		// UserFeed.FeedItem.
		UserFeed.FeedItem aItem = (UserFeed.FeedItem) mFeedList.get(pPosition);
		boolean aLike = !aItem.isLiked();
		// The row changes before the server answers. Liked with 5 gives unliked with 4. A failure
		// only calls serverError, and the row keeps the new state.
		aItem.setLiked(aLike, aItem.getLikeCount() + (aLike ? 1 : -1));
		Response<String> aResponse = new Response<String>() {
			@Override
			public void onSuccess(String pValue) {
			}

			@Override
			public void onFailure(Exception pException) {
				mDelegate.serverError();
			}
		};
		if (aLike) {
			new SoundboardServer.SoundboardWrapper().likeFeedItem(aItem.getFeedID(), aResponse);
		} else {
			new SoundboardServer.SoundboardWrapper().unlikeFeedItem(aItem.getFeedID(), aResponse);
		}
		mUpdate.run();
	}

	@Override
	public void showComments(int pPosition, boolean pKeyboard) {
		mDelegate.showComments(mFeedList.get(pPosition).getFeedID(), pKeyboard);
	}

	@Override
	public void showLikes(int pPosition) {
		mDelegate.showLikes(mFeedList.get(pPosition).getFeedID());
	}

	/**
	 * Adds a page's updates to the retriever's list.
	 */
	protected static class UserFeedReturn implements SoundboardListener<UserFeed> {
		protected FeedRetriever mRetriever;

		public UserFeedReturn(FeedRetriever pRetriever) {
			mRetriever = pRetriever;
		}

		@Override
		public void onSuccess(UserFeed pResult) {
			// A null page is handled as a failure, so mGetAttempt is still cleared.
			if (pResult == null) {
				onFailure("No feed in the answer", null);
				return;
			}
			mRetriever.mFeedList.addAll(pResult.getItems());
			// A page shorter than PAGE_SIZE ends the feed. For example, 12 updates is less than
			// 20.
			mRetriever.mEmptyUpdate = pResult.getItems().size() < PAGE_SIZE;
			// This is cleared only after the add, so the next request's offset counts this page.
			mRetriever.mGetAttempt = false;
			mRetriever.mUpdate.run();
		}

		@Override
		public void onFailure(String pError, StreamException pException) {
			// Without this, no later page could ever be asked for.
			mRetriever.mGetAttempt = false;
			mRetriever.mDelegate.serverError();
			mRetriever.mUpdate.run();
		}
	}
}
