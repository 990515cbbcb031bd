/*
 * Asynchronous playback control. Each command or query delivers its result through a Response
 * callback instead of returning it.
 */
package com.belrorix.data;

import com.belrorix.data.media.MediaList;
import com.belrorix.data.media.TrackData;

public interface IPlayerControl {
	public void play( Response<Boolean> pCallback );
	public void pause( Response<Boolean> pCallback );
	public void next( Response<Boolean> pCallback );
	public void previous( Response<Boolean> pCallback );
	public void isPlaying( Response<Boolean> pCallback );
	public void getCurrentPlaylist( Response<MediaList> pCallback );
	public void getCurrentTrack( Response<TrackData> pCallback );
}
