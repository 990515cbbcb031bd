/*
 * YouTube playlist list contract. The presenter fills typed rows through the advanced list
 * contract and handles selection and data updates. The view refreshes and shows a loading, empty
 * or hidden state.
 */
package com.belrorix.logic.view;

import com.belrorix.logic.presenter.AdvancedListPresenter;
import com.belrorix.logic.presenter.IPresenter;

public interface IYouTubePlaylistView {
    public interface Presenter extends AdvancedListPresenter<ViewItemDelegate>, IPresenter {
        public void onSelect(final int pPosition);
        public void onDataUpdate();
    }

    /**
     * Each row reports a view type through TypedViewItem, and takes an icon URL, name, description
     * and a Recommended or Featured state.
     */
    public interface ViewItemDelegate extends TypedViewItem {
        public void setIcon(final String pIconURL);
        public void setName(final String pName);
        public void setDescription(final String pDescription);
        public void setViewState(final ViewStates pState);

        public enum ViewStates {
            Recommended, Featured
        }
    }

    public enum EmptyState {
        Loading, Empty, Gone
    };

    public void setPresenter(final Presenter pPresenter);
    public void refresh();

    public void setEmpty(final EmptyState pState, boolean pHasResults);
}
