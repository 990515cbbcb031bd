/*
 * Receives MusicEvent from the Otto bus through onMusicEvent and passes its content type to the
 * presenter's onMusicUpdate, or queues the event while no presenter exists.
 */
package com.belrorix.data.events;

import com.belrorix.data.IMusicData;
import com.squareup.otto.Subscribe;

public class MusicEventListener extends AbstractEventListener<IMusicData.EventUpdate, MusicEvent> {

	public MusicEventListener(Delegate<IMusicData.EventUpdate> pDelegate) {
		super(pDelegate);
	}

	@Override
	public void executeMethod(MusicEvent pEvent) {
		mDelegate.getPresenter().onMusicUpdate(pEvent.getContent());
	}

	@Subscribe
	public void onMusicEvent(MusicEvent pEvent){
		onEvent(pEvent);
	}
}
