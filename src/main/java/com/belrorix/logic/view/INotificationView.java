/*
 * Contract for a playback notification. The presenter reacts to close, play/pause, next, previous
 * and share taps, and to changes in play state or Facebook state. It pushes the title, artist,
 * playing and share flags to the view and can show or hide the notification. ViewType separates
 * local media from YouTube, and isInteractive is a query that the view answers.
 */
package com.belrorix.logic.view;

import com.belrorix.logic.presenter.IPresenter;

public interface INotificationView {
    public enum ViewType {
        LOCAL_MEDIA, YOUTUBE
    }

    public interface Presenter extends IPresenter {
        public void onClose();
        public void onPlayPause();
        public void onPlayStateChanged();
        public void onNext();
        public void onPrevious();
        public void onShare();
        public void onFacebookStateChanged();
    }

    public void setTitle(final String pTrackName);
    public void setArtist(final String pArtistName);
    public void setPlaying(final boolean pPlaying);
    public void setCanShare(final boolean pCanShare);
    public void setIsYouTubePlaylist(boolean pIsYoutubePlaylist);
    public void displayNotification(final boolean pDisplay);
    public boolean isInteractive();
}
