package com.belrorix.data;

import com.belrorix.data.media.MediaList;

/**
 * Facebook actions; login state is reported through the callback.
 */
public interface IFacebook {
	public void checkFacebookLogin(Response<Boolean> pCallback);
	/**
	 * Shares a local item by its id with a user message.
	 */
	public void shareLocalMedia(String localMediaId, String message);
	public void sharePlaylist(MediaList pPlaylist);
}
