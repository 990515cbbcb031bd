/*
 * Receives VideoEvent from the Otto bus through onVideoEvent and calls the presenter's
 * onVideoUpdate; events that arrive before a presenter exists wait for setupComplete.
 */
package com.belrorix.data.events;

import com.belrorix.data.IVideoData;
import com.squareup.otto.Subscribe;

public class VideoEventListener extends AbstractEventListener<IVideoData.EventUpdate, VideoEvent> {

    public VideoEventListener(Delegate<IVideoData.EventUpdate> pDelegate) {
        super(pDelegate);
    }

    @Override
    public void executeMethod(VideoEvent pEvent) {
        mDelegate.getPresenter().onVideoUpdate();
    }
	
	@Subscribe
	public void onVideoEvent(VideoEvent pEvent){
		onEvent(pEvent);
	}
}
