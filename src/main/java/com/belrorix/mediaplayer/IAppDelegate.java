package com.belrorix.mediaplayer;

import android.os.Bundle;

import com.squareup.otto.Bus;

/**
 * Common interface for accessing the current activity's delegate
 * methods.
 */
public interface IAppDelegate {

    /**
     * Returns the shared Otto bus the fragments use to register listeners and post events.
     */
    public Bus getEventBus();
    
    /**
     * Retrieve the current title fragment
     * @return {@link ITitle}
     */
    public ITitle getTitleFragment();
    
    /**
     * Move to a specified screen
     * @param pScreen Screen to move to
     */
    public void moveToScreen(Songbird.SCREENS pScreen);
    
    /**
     * Retrieve the presenter factory to generate presenters
     * @return Returns the {@link IPresenterFactory}
     */
    public IPresenterFactory getPresenterFactory();

    /**
     * Retrieve the Bundle for the current screen.
     */
    public Bundle getBundle();
    
}
