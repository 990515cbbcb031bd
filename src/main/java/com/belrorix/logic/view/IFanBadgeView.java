/*
 * Contract for the fan badge list that FanBadgePresenter drives. The presenter fills rows through
 * the list presenter contract and handles selection. The view shows user, comment, upload and like
 * figures, an empty state, and profile navigation.
 */
package com.belrorix.logic.view;

import com.belrorix.logic.presenter.IPresenter;
import com.belrorix.logic.presenter.ListPresenter;

public interface IFanBadgeView {
    public interface Presenter extends ListPresenter<IFanBadgeItem>, IPresenter {
        public void onUserSelect(final int pPosition);
    }

    public interface IFanBadgeItem {
        public void setUser(final String pFacebookID, final String pName);
        public void setComments(final int pComments);
        public void setUploads(final int pUploads);
        public void setLikeCount(final int pLikes);
    }

    public void refresh();
    public void setPresenter(final Presenter pPresenter);
    public void setEmpty(final EmptyState pState);
    public void moveToProfile(final String pName, final String pSoundboardID, final String pFacebookID);


    /**
     * FanBadgePresenter shows LoadingFans while loading, None for an empty result and Error when a
     * load fails.
     */
    public enum EmptyState {
        LoadingFans, None, Error
    }
}
