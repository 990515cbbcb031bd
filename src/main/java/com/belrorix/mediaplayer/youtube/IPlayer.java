package com.belrorix.mediaplayer.youtube;

/**
 * Handle for whatever plays one item; clear releases its state.
 */
public interface IPlayer {

    /**
     * Clears this player.
     */
    public void clear();

}
