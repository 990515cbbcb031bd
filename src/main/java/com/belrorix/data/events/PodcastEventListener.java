/*
 * Receives PodcastEvent from the Otto bus through onPodcastEvent and calls the presenter's
 * onPodcastUpdate, queueing events while the presenter is null.
 */
package com.belrorix.data.events;

import com.belrorix.data.IPodcastData;
import com.squareup.otto.Subscribe;

public class PodcastEventListener extends AbstractEventListener<IPodcastData.EventUpdate, PodcastEvent> {

	public PodcastEventListener(Delegate<IPodcastData.EventUpdate> pDelegate) {
		super(pDelegate);
	}

	@Override
	public void executeMethod(PodcastEvent pEvent) {
		mDelegate.getPresenter().onPodcastUpdate();
	}
	
	@Subscribe
	public void onPodcastEvent(PodcastEvent pEvent){
		onEvent(pEvent);
	}

}
