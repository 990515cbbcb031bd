/*
 * Read access to a social music service. The nested interfaces are read-only views of feed items,
 * artists, comments, users, images, posters, collections and fans. Each method delivers its result
 * asynchronously through a Response callback, usually as a list of those views. None of the
 * methods return a value directly, so callers act only once the callback fires.
 */
package com.belrorix.data;

import com.belrorix.data.media.MediaList;

import java.util.List;

public interface ISoundboard {
	/**
	 * View of one feed item: like and comment counts, liked and playable flags, its artist, the
	 * poster and a cover image.
	 */
	public interface FeedData {
		int getLikeCount();
		
		int getCommentCount();
		
		String getFeedID();
		
		String getUrl();
		
		boolean isLiked();
		
		boolean isPlayable();
		
		String getDescription();
		
		ArtistData getArtist();
		
		PosterInfo getUGCInfo();
		
		ImageData getCoverImage();
	}
	
	public interface ArtistData {
		String getArtistName();
		
		String getArtistID();
	}
	
	public interface CommentData {
		UserData getUser();
		
		String getIdentifier();
		
		String getComment();
	}
	
	public interface UserData {
		String getFacebookID();
		
		String getSoundboardID();
		
		String getName();
	}
	
	public interface ImageData {
		int getHeight();
		
		int getWidth();
		
		String getSrc();
	}
	
	public interface PosterInfo {
		String getFacebookID();
		
		String getSoundboardID();
		
		String getName();
	}
	
	/**
	 * One artist entry in a collection, with a collection time as a long and a collected flag.
	 */
	public interface CollectionData {
		ArtistData getArtistInfo();
		
		long getCollectionTime();
		
		String getArtistPhoto();
		
		boolean isCollected();
	}
	
	public interface FanData {
		UserData getUser();
		
		int getCommentCount();
		
		int getLikeCount();
		
		int getUploadCount();
	}
	
	/**
	 * Takes a start and a count to select a slice of the user's feed.
	 */
	void getUserFeed(String pSoundboardID, int pStart, int pCount, Response<List<FeedData>> pCallback);
	
	void getUserLikes(String pSoundboardID, int pStart, int pCount, Response<List<FeedData>> pCallback);
	
	void getCommentList(String pFeedID, Response<List<CommentData>> pCallback);
	
	void postComment(String pMessage, String pReplyTo, Response<CommentData> pCallback);
	
	/**
	 * Liking and unliking report back a string through the callback.
	 */
	void likeFeedItem(String pFeedID, Response<String> pCallback);
	
	void unlikeFeedItem(String pFeedID, Response<String> pCallback);
	
	void getFeedLikers(String pFeedID, Response<List<FanData>> pCallback);
	
	void getUserCollection(String pSoundboardID, Response<List<CollectionData>> pCallback);
	
	void getTopFans(Response<List<FanData>> pCallback);
	
	void getSimilarFans(Response<List<FanData>> pCallback);
	
	void getArtistTopFans(String pArtistID, Response<List<FanData>> pCallback);
	
	void getRecommendedArtists(String pCategoryID, Response<List<CollectionData>> pCallback);
	
	void getTrendingArtists(String pArtistID, Response<List<CollectionData>> pCallback);
	
	/**
	 * Two overloads: one without an artist and one narrowed by pArtistID.
	 */
	void getYouTubePlaylists(Response<List<MediaList.ISoundboardPlaylist>> pCallback);
	
	void getYouTubePlaylists(String pArtistID, Response<List<MediaList.ISoundboardPlaylist>> pCallback);
}
