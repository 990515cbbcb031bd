/*
 * Lets a view offer the camera or the library as a content source, with hasCamera telling it
 * whether a camera is present.
 */
package com.belrorix.logic.view;

public interface IContentSelectionView {

    public interface Presenter {
        public void onCamera();
        public void onLibrary();
    }

    public void hasCamera(final Boolean pCamera);
}
