package com.belrorix.mediaplayer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The local media service. It takes the METHOD.CLEAR that YouTubePlayerService sends before a
 * video plays, and stops: no local media plays alongside a video.
 */
public class SongbirdMedia extends Service {

	@Override
	public int onStartCommand(Intent pIntent, int pFlags, int pStartId) {
		// The intent is null when the system restarts the service; that is ignored.
		if (pIntent != null && "com.belrorix.mediaplayer.METHOD.CLEAR".equals(
				pIntent.getStringExtra("com.belrorix.mediaplayer.METHOD_NAME"))) {
			stopSelf();
		}
		// Not restarted after being killed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent pIntent) {
		// Not bindable.
		return null;
	}
}
