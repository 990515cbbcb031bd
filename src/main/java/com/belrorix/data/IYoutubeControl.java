/*
 * Reports the current playlist through a callback and plays a given playlist.
 */
package com.belrorix.data;

import com.belrorix.data.media.MediaList;

public interface IYoutubeControl {

    void getCurrentPlaylist(Response<String> pCallback);

    public void play(MediaList.IShellPlaylist pPlaylist);

}
