/*
 * A view that shows a loading, empty or hidden placeholder, along with whether results exist.
 */
package com.belrorix.logic.view;

public interface IExploreArtists {
    public void setEmpty(final EmptyState pState, boolean pHasResults);

    public enum EmptyState {
        Loading, Empty, Gone
    };

}
