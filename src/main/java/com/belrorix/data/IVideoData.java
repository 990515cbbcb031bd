package com.belrorix.data;

/**
 * Source of video totals; results are delivered asynchronously through a Response callback.
 */
public interface IVideoData {
	public interface EventUpdate {
        void onVideoUpdate();
    }

	/**
	 * Get the total amount of videos across all media sources
	 */
	void getVideoTotal(Response<Integer> pCallback);
}
