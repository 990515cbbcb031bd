/*
 * Contract for a list of followed artists. The view takes the list size and refreshes, the
 * presenter fills each row with an artist name and photo, and a selection leads to an artist feed.
 */
package com.belrorix.logic.view;

import com.belrorix.logic.presenter.IPresenter;

public interface IFollowingList {
    public void setListSize(int pSize);
    public void setPresenter(final Presenter pPresenter);
    public void refresh();
    public void displayArtistFeed(final String pArtistID, final String pArtistName, final String pSoundboardID, boolean... pFollowing);

    public interface Presenter extends IPresenter {
        public void populate(final int pPosition, final IFollowItem pItem);
        public void onArtistSelect(final int pPosition);
    }

    public interface IFollowItem {
        public void setArtistName(final String pArtistName);
        public void setArtistPhoto(final String pArtistID, final String pPhotoUrl);
    }
}
