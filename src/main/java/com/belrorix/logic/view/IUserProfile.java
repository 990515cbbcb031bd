/*
 * User profile contract. The presenter sets the name and empty state and shares the profile. It
 * also asks the view to show likes or following for a soundboard ID, passing a DisplayDelegate
 * through which the list reports its state.
 */
package com.belrorix.logic.view;

public interface IUserProfile {

    public enum EmptyState {
        LoadingArtist, LoadingLike, NoArtist, NoLike, Gone
    }

    /**
     * FeedPresenter calls onLoading before fetching, onZero on an empty list and onError when the
     * load fails.
     */
    public interface DisplayDelegate {
        public void onLoading();
        public void onZero();
        public void onError();
    }

    public interface Presenter {
        public void onShare();
        public void onFollowingDisplay();
        public void onLikeDisplay();
        public void go();
    }

    public void setName(final String pName);
    public void setEmpty(final EmptyState pState, boolean pHasResults);
    public void displayLikes(final String pSoundboardID, final DisplayDelegate pDelegate);
    public void displayFollowing(final String pSoundboardID, final DisplayDelegate pDelegate);
    public void shareProfile(final String pSoundboardID);
}
