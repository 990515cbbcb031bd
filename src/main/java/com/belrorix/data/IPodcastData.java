package com.belrorix.data;

public interface IPodcastData {
	public interface EventUpdate {
		/**
		 * For now point of change is enough
		 */
		void onPodcastUpdate(  );
	}
	
	/**
	 * asynchronous callback, called when the result is ready.
	 * @param pResponse what to notify about how many of table.
	 */
	void getPodcastTotal( Response<Integer> pResponse );
}
