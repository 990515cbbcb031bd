/*
 * Artist bio view showing the bio text and the follow state, with a follow action for the
 * presenter.
 */
package com.belrorix.logic.view;

public interface IMosaicArtistBio {
    public interface Presenter {
        public void onFollow();
    }

    public void setBio(final String pBio);
    public void setFollowing(final boolean pFollowing);
}
