package com.belrorix.logic.presenter;

import com.belrorix.data.Content;
import com.belrorix.data.IMusicData;
import com.belrorix.data.Response;
import com.belrorix.logic.view.IAppController;
import com.belrorix.logic.view.IMusicScreenView;

/**
 * Presenter set to pass data from the music data to the music view. 
 */
public class MusicScreenPresenter implements IMusicScreenView.Presenter, IMusicData.EventUpdate {
	protected IAppController mController;
	
	protected IMusicData mData;
	protected IMusicScreenView mView;
	
	/**
	 * Create a presenter with a view and data component.
	 * @param pView - view to display the data.
	 * @param pController - App controller.
	 * @param pData - Music data cursor.
	 */
	public MusicScreenPresenter( IMusicScreenView pView, IAppController pController, IMusicData pData) {
		mData = pData;
		mView = pView;
		mController = pController;
		
		//Request all the possibly data totals
		Content[] aRequests = new Content[] {Content.SONG, Content.ALBUM, Content.ARTIST,
				Content.GENRE, Content.PLAYLIST};
		
		// Every count is requested up front, so the view can fill all five totals without waiting
		// for a data change event.
		for (Content aContent : aRequests)
			requestUpdate(aContent);
	}
	
	/**
	 * Send a request to the data to update it's count.
	 * @param pContent - piece of data we are asking for.
	 */
	protected void requestUpdate(final Content pContent) {
		// The total is fetched only when requestTotal returns true; otherwise the view keeps
		// whatever total it already shows until onMusicUpdate arrives.
		if (mData.requestTotal(pContent))
			mData.getContentTotal(getContent(pContent), pContent);
	}
	
	@Override
	public void onPlaylist() {
		mController.change(IAppController.VIEW_INTENT.PLAYLISTS);
	}
	
	@Override
    public void onArtist() {
		mController.change(IAppController.VIEW_INTENT.ARTISTS);
	}
	
	@Override
	public void onSong() {
		mController.change(IAppController.VIEW_INTENT.SONGS);
	}
	
	@Override
	public void onAlbum() {
		mController.change(IAppController.VIEW_INTENT.ALBUMS);
	}
	
	@Override
	public void onGenre() {
		mController.change(IAppController.VIEW_INTENT.GENRES);
	}
	
	protected void updateView(Content pContent, Integer pValue) {
		// Content values outside these five are ignored. A null pValue would throw on unboxing in
		// Integer.toString.
		switch (pContent) {
		case ALBUM:
			mView.setAlbumTotal(Integer.toString(pValue));
			break;
		case ARTIST:
			mView.setArtistTotal(Integer.toString(pValue));
			break;
		case GENRE:
			mView.setGenreTotal(Integer.toString(pValue));
			break;
		case PLAYLIST:
			mView.setPlaylistTotal(Integer.toString(pValue));
			break;
		case SONG:
			mView.setSongTotal(Integer.toString(pValue));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Generate the response used to update the data and notify of updates.
	 * @param pContent - the piece of data we are requesting.
	 * @return a response meant to generate a called to updateView when the data is figured out.
	 */
	protected Response<Integer> getContent(final Content pContent) {
		// The content kind is captured so the async result lands in the matching view field;
		// failures leave the old total on screen.
		return new Response<Integer>() {
			@Override
			public void onSuccess(Integer pValue) {
				updateView(pContent, pValue);				
			}
			@Override
			public void onFailure(Exception ex) {
			}
		};
	}
	
	@Override
	public void onMusicUpdate(Content pContent) {
		// Unlike requestUpdate, a change event always refetches, without asking requestTotal
		// first.
		mData.getContentTotal(getContent(pContent), pContent);
	}
}
