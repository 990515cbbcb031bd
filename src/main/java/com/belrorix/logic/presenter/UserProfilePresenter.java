/*
 * Shows a user's profile with two tabs, followed artists and likes, and passes itself to the view
 * as the display delegate, so loading and empty callbacks come back here. mDisplayFollowing
 * records the active tab and picks the tab-specific loading or empty state.
 */
package com.belrorix.logic.presenter;

import com.belrorix.data.IAnalytics;
import com.belrorix.logic.view.IUserProfile;

public class UserProfilePresenter implements IUserProfile.Presenter, IUserProfile.DisplayDelegate {
	protected boolean mDisplayFollowing = true;
	protected IUserProfile mView;
	protected IAnalytics mAnalytics;
    protected String mSoundboardID;
    protected String mName;
    
	public UserProfilePresenter(IUserProfile pView, String pName, String pSoundboardID, IAnalytics pAnalytics) {
		mView = pView;
        mSoundboardID = pSoundboardID;
		mAnalytics = pAnalytics;
        mName = pName;
	}
	
	@Override
	public void onShare() {
		mAnalytics.pegEvent(IAnalytics.Category.MyProfile, IAnalytics.Action.Share);
		mView.shareProfile(mSoundboardID);
	}
	
	@Override
	public void onLikeDisplay() {
		// Set before displayLikes so that delegate callbacks from the new tab already get
		// like-specific states.
		mDisplayFollowing = false;
		mAnalytics.tabSelection(false);
		mView.displayLikes(mSoundboardID, this);
	}
	
	@Override
	public void onFollowingDisplay() {
		mAnalytics.tabSelection(true);
        // Logs the tab choice first. go() calls onFollow directly, so the initial tab is shown
        // without a tabSelection event.
        onFollow();
    }
    
    protected void onFollow() {
		mDisplayFollowing = true;
		mView.displayFollowing(mSoundboardID, this);
    }
	
	@Override
    public void onError() {
		mView.setEmpty(IUserProfile.EmptyState.Gone, false);
	}

	@Override
	public void onLoading() {
		if (mDisplayFollowing)
			mView.setEmpty(IUserProfile.EmptyState.LoadingArtist, true);
		else 
			mView.setEmpty(IUserProfile.EmptyState.LoadingLike, true);
	}

	@Override
	public void onZero() {
		if (mDisplayFollowing)
			mView.setEmpty(IUserProfile.EmptyState.NoArtist, false);
		else
			mView.setEmpty(IUserProfile.EmptyState.NoLike, false);
	}

	@Override
	public void go() {
        mView.setName(mName);
        onFollow();
	}
}
