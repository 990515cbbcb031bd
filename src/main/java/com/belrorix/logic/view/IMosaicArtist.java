/*
 * Presenter actions for an artist screen: open its what's new feed or its artist info.
 */
package com.belrorix.logic.view;

public interface IMosaicArtist {
    public interface Presenter {
        public void onWhatsNew();
        public void onArtistInfo();
    }
}
