package com.belrorix.data;

public interface IFacebookShareLink {
	/**
	 * Share the content via a link.
	 * pArtistName the artist the link is about
	 * pLink the url of the item, may be null
	 */
	void shareLink( String pMessage, String pArtistName, String pLink, String pImageUrl );
}
