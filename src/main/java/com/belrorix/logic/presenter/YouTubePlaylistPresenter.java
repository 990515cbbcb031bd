/*
 * Lists YouTube playlists in one flat list with two sections, recommended and featured, and plays
 * the one the user selects. update() requests the featured list, the recommended list when the
 * provider yields a soundboard ID, and the playing playlist ID; each result arrives in its own
 * callback and refreshes the view. playlistSync drops featured entries that are already
 * recommended. getCount, getViewType, populate and onSelect all map positions with the same
 * layout, so a layout change must be made in all four.
 */
package com.belrorix.logic.presenter;

import com.belrorix.data.IAnalytics;
import com.belrorix.data.ISoundboardPlaylists;
import com.belrorix.data.IYoutubeControl;
import com.belrorix.data.Response;
import com.belrorix.data.media.MediaList;
import com.belrorix.logic.view.IYouTubePlaylistView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Named;
import javax.inject.Provider;

public class YouTubePlaylistPresenter implements IYouTubePlaylistView.Presenter {
	/**
	 * mRecommended stays null until the recommended request succeeds. mPlaylists starts empty, so
	 * getCount works before any data arrives.
	 */
	protected List<MediaList.ISoundboardPlaylist> mRecommended, mPlaylists;
	/**
	 * Starts as an empty string so that setupPlaylist can call equals on it before anything has
	 * played.
	 */
	protected String mCurrentID = "";
	protected IYouTubePlaylistView mView;
	protected IAnalytics mAnalytics;
	protected IYoutubeControl mControl;
	protected ISoundboardPlaylists mPlaylistData;
	protected Provider<String> mSoundboardID = null;
	
	@Inject
	public YouTubePlaylistPresenter(IYouTubePlaylistView pView, IAnalytics pAnalytics,
			IYoutubeControl pControl, ISoundboardPlaylists pPlaylistData,
			@Named("Soundboard") Provider<String> pSoundboardID) {
		mView = pView;
		mAnalytics = pAnalytics;
		mControl = pControl;
		mPlaylistData = pPlaylistData;
		mSoundboardID = pSoundboardID;
		mPlaylists = new ArrayList<MediaList.ISoundboardPlaylist> ();
	}
	
	@Override
	public void onSelect(int pPosition) {
		// Example with 2 recommended and 3 featured: position 0 is a header, 1-2 are recommended,
		// 3 is the featured header and 4-6 are featured. Position 5 becomes 4 after the header, 2
		// after the recommended items and 1 after the featured header, which selects
		// mPlaylists.get(1). Header rows (type 0) are ignored.
		if (pPosition < getCount() && getViewType(pPosition) != 0) {
			if (mRecommended != null && mRecommended.size() > 0) {
				pPosition--;
				if (pPosition < mRecommended.size()) {
					setupPlaylist(mRecommended.get(pPosition));
				} else {
					pPosition -= mRecommended.size();	
					
					if (mPlaylists != null && mPlaylists.size() > 0) {
						pPosition--; //featured tag
						
						if (pPosition < mPlaylists.size()) {
							setupPlaylist(mPlaylists.get(pPosition));
						}
					}
					
				}
			} else {
				// Without recommended items there are no header rows, so the position indexes
				// mPlaylists directly.
				setupPlaylist(mPlaylists.get(pPosition));
			}
		}
	}
	 
	protected void setupPlaylist(MediaList.ISoundboardPlaylist pPlaylist) { 
		// Reselecting the playlist that is already playing does nothing, so it is not restarted
		// and no analytics event is logged.
		if (!mCurrentID.equals(pPlaylist.getSoundboardID())) {
			mControl.play(pPlaylist.getShell());
			
			mCurrentID = pPlaylist.getSoundboardID();
			
			mAnalytics.pegEvent(IAnalytics.Category.YouTubePlaylists, IAnalytics.Action.SelectPlaylist, pPlaylist.getName());
		}
	}
	
	@Override
	public void populate(int pPosition, IYouTubePlaylistView.ViewItemDelegate pViewItem) {
		// Uses the same layout as onSelect. A position past both lists leaves the item view
		// untouched.
		if (mRecommended != null && mRecommended.size() > 0) {
			if (pPosition == 0) {
				setupHeader(IYouTubePlaylistView.ViewItemDelegate.ViewStates.Recommended, pViewItem);
				return;
			}
			
			pPosition--;
			if (mRecommended.size() > pPosition) {
				MediaList.ISoundboardPlaylist aRecommendedPlaylist = mRecommended.get(pPosition);
				setupItemView(aRecommendedPlaylist, pViewItem);
				return;
			} 
			pPosition -= mRecommended.size();
		}
		
		if (mPlaylists != null && mPlaylists.size() != 0) {
			if (mRecommended != null && mRecommended.size() > 0) { 
				if (pPosition == 0) {
					setupHeader(IYouTubePlaylistView.ViewItemDelegate.ViewStates.Featured, pViewItem);
					return;
				}

				pPosition--; //featured tag
			}
			
			if (pPosition < mPlaylists.size()) {
				MediaList.ISoundboardPlaylist aPlaylist = mPlaylists.get(pPosition);
				setupItemView(aPlaylist, pViewItem);
				
				return;
			}
		}
		
	}
	
	@Override
	public int getViewType(int pPosition) {
		if (mRecommended != null && mRecommended.size() > 0) {
			if (pPosition == 0) {
				return 0;
			} 

			pPosition--;
			if (pPosition < mRecommended.size()) {
				return 1;
			} 
				
			pPosition -= mRecommended.size();
		}
		
		// The featured header is the first position after the recommended rows. This returns 0
		// there even if the featured list is empty, but getCount counts that row only when
		// featured items exist.
		if (displayHeaders() && pPosition == 0){
			return 0;
		}
		
		return 1;
	}
	
	@Override
	public void onDataUpdate() {
		update();
	}
	
	protected boolean displayHeaders() {
		return mRecommended != null && mRecommended.size() > 0;
	}
	
	protected void setupHeader(IYouTubePlaylistView.ViewItemDelegate.ViewStates pState,
			IYouTubePlaylistView.ViewItemDelegate pItemView) {
		pItemView.setViewState(pState);
	}
	
	protected void setupItemView(MediaList.ISoundboardPlaylist pPlaylist,
			IYouTubePlaylistView.ViewItemDelegate pItemView) {
		pItemView.setIcon(pPlaylist.getIcon());
		pItemView.setName(pPlaylist.getName());
		pItemView.setDescription(pPlaylist.getDescription());
	}
	
	protected void error() {
		mView.setEmpty(IYouTubePlaylistView.EmptyState.Gone, false);
	}
	
	protected void loading() {
		mView.setEmpty(IYouTubePlaylistView.EmptyState.Loading, true);
	}
	
	protected void zero() {
		mView.setEmpty(IYouTubePlaylistView.EmptyState.Empty, false);
	}

	@Override
	public void go() {
		mView.setPresenter(this);
		
		mAnalytics.pageView(IAnalytics.PageView.YouTubePlaylists);
		
		loading();
		
		update();
	}
	
	protected void update() {
		mPlaylistData.getYouTubePlaylists(new Response<List<MediaList.ISoundboardPlaylist>>() {
			@Override
			public void onSuccess(List<MediaList.ISoundboardPlaylist> pValue) {
				// An empty result shows the empty state but still goes through featuredUpdate and
				// refresh.
				if (pValue.size() == 0) {
					zero();
				}
				
				featuredUpdate(pValue);
				
				mView.refresh();
			}

			@Override
			public void onFailure(Exception ex) {
				error();
			}
		});
		
		// The recommended request is made only when the provider currently yields an ID; otherwise
		// mRecommended keeps its last value.
		if (mSoundboardID.get() != null) {
			updateSoundboardID(mSoundboardID.get());
		}
		
		mControl.getCurrentPlaylist(new Response<String>() {
			@Override
			public void onSuccess(String pValue) {
				if (pValue != mCurrentID) {
					mCurrentID = pValue;
					mView.refresh();
				}
			}

			@Override
			public void onFailure(Exception ex) {
			}
		});
	}
	
	protected void updateSoundboardID(String pSoundboardID){
		mPlaylistData.getRecommendedPlaylists(mSoundboardID.get(), 
				new Response<List<MediaList.ISoundboardPlaylist>>() {
			@Override
			public void onSuccess(List<MediaList.ISoundboardPlaylist> pValue) {
				recommendedUpdate(pValue);
				mView.refresh();
			}

			@Override
			public void onFailure(Exception ex) {
				
			}
		});
	}
	
	/**
	 * Both setters synchronize on this presenter, so featured and recommended results arriving
	 * together do not interleave inside playlistSync.
	 */
	protected synchronized void featuredUpdate(List<MediaList.ISoundboardPlaylist> pPlaylists) {
		mPlaylists = pPlaylists;
		playlistSync();
	}
	
	protected synchronized void recommendedUpdate(List<MediaList.ISoundboardPlaylist> pPlaylists) {
		mRecommended = pPlaylists;
		playlistSync();
	}
	
	/**
	 * Remove the recommended playlists from the featured list.
	 */
	protected void playlistSync() {
		// Filters only once both lists are known; until then the featured list stays as given. For
		// example, recommended IDs a and c with featured a, b, c leave featured as just b, held in
		// a new list.
		if (mRecommended != null && mPlaylists != null) {
			ArrayList<String> aRecIDList = new ArrayList<String>(mRecommended.size());
			Iterator<MediaList.ISoundboardPlaylist> aIterator = mRecommended.iterator();
			
			while(aIterator.hasNext()) {
				MediaList.ISoundboardPlaylist aTarget = aIterator.next();
				aRecIDList.add(aTarget.getSoundboardID());
			}
			
			List<MediaList.ISoundboardPlaylist> aNewPlaylist = new ArrayList<MediaList.ISoundboardPlaylist>();
			aIterator = mPlaylists.iterator();
			
			while(aIterator.hasNext()) {
				MediaList.ISoundboardPlaylist aTarget = aIterator.next();
				if (!aRecIDList.contains(aTarget.getSoundboardID()))
					aNewPlaylist.add(aTarget);
			}
			
			mPlaylists = aNewPlaylist;
		}
	}
	
	@Override
	public int getCount() {
		if (mRecommended == null || mRecommended.size() == 0){
			return mPlaylists.size();
		}
		
		// The added one counts the recommended header, and featured items add another header row.
		// With 2 recommended and 3 featured, this gives 2 + 1 + 3 + 1 = 7.
		int aSize = mRecommended.size() + 1;
		
		if (mPlaylists != null && mPlaylists.size() > 0) {
			aSize += mPlaylists.size() + 1;
		}
		
		return aSize;
	}
}
