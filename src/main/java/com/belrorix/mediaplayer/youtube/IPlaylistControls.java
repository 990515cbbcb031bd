package com.belrorix.mediaplayer.youtube;

import com.belrorix.data.media.MediaList;

/**
 * Abstraction for controls the UI sends to the service.
 *
 */
public interface IPlaylistControls {

    /**
     * Sets up the controls for the given playlist.
     * @param pSound The {@link MediaList.IShellPlaylist} to set up.
     */
    public void setup(MediaList.IShellPlaylist pSound);

    /**
     * Returns the playlist these controls act on.
     */
    public MediaList getPlaylist();

    /**
     * Moves to the next item.
     */
    public void next();

    /**
     * Moves to the previous item.
     */
    public void previous();
}
