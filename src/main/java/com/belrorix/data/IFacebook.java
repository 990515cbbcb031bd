package com.belrorix.data;

import com.belrorix.data.media.MediaList;

/**
 * Facebook actions; login state is reported through the callback.
 */
public interface IFacebook {
	public void checkFacebookLogin(Response<Boolean> pCallback);
	/**
	 * Shares a local track by its artist and title.
	 */
	public void shareLocalMedia(String pArtist, String pTitle);
	public void sharePlaylist(MediaList pPlaylist);
}
