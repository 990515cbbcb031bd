package com.belrorix.data;

public interface IMusicData {
	public interface EventUpdate {
		/**
		 * Called when content of the given kind changes, so totals may need refreshing.
		 */
		void onMusicUpdate( Content pContent );
	}
	/**
	 * Tell the music agent you would like total of the following.
	 * @param pContent the content to get a count of
	 * @return true if will respond with response about count.
	 */
	public boolean requestTotal( Content pContent );
	
	
	/**
	 * Delivers the count for the given content kind through the response.
	 */
	public void getContentTotal( Response<Integer> pResponse, Content pContent );
}
