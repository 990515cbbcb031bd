package com.belrorix.mediaplayer.youtube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the media and headset keys and hands each to the YouTube player service, which
 * passes it on to YouTubeMediaButton.
 */
public class MediaButtonReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context pContext, Intent pIntent) {
		Intent aIntent = new Intent(pContext, YouTubePlayerService.class);
		// The whole key intent rides along under MEDIABUTTON.
		aIntent.putExtra(YouTubePlayerService.MEDIABUTTON, pIntent);
		// Each key press starts, or reaches, the service again.
		pContext.startService(aIntent);
	}
}
