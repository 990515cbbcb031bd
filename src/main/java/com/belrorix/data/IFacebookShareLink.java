package com.belrorix.data;

public interface IFacebookShareLink {
	/**
	 * Share the content via a link.
	 * pCaption description to put on
	 * pPlaylistUrl the url of the item, may be null
	 */
	void shareLink( String pTrackName, String pCaption, String pPlaylistUrl, String pImageUrl );
}
