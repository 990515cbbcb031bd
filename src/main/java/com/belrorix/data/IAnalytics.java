/*
 * Analytics hooks. The enums give fixed page, category and action names, and the remaining methods
 * record tab, artist, like and comment interactions by identifier.
 */
package com.belrorix.data;

public interface IAnalytics {
	public static enum PageView {
		TopFan,
		YouTubePlaylists
	}
	public static enum Category {
		TopFan,
		WhatsNew,
		ArtistProfile,
		FeedLikers,
		MyProfile,
		FeedComments,
		SimilarFans,
		YouTubePlaylists
	}
	public static enum Action {
		FanSelect,
		FeedItemLikers,
		Share,
		Post,
		SelectPlaylist
	}
	void pageView(PageView pPage );
	
	void pegEvent( Category pCategory, Action pAction );
	
	/**
	 * Same category and action pair as the two-argument form, plus a free-text label.
	 */
	void pegEvent( Category pCategory, Action pAction, String pLabel );

	void tabSelection( boolean pSelection );
	
	void artistSelect( String pIdentifier );
	
	void artistLike( String pIdentifier, boolean pIsLike );
	
	void commentClick( String pCommentId );

}
