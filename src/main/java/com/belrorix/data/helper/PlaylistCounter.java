/*
 * Counts playlists by passing PlaylistCountLoader's phone and external totals into the shared
 * counter, which posts a PLAYLIST event once both have been reported.
 */
package com.belrorix.data.helper;

import com.belrorix.data.Content;
import com.belrorix.data.loader.PlaylistCountLoader;
import com.squareup.otto.Bus;

public class PlaylistCounter extends AbstractContentCounter implements PlaylistCountLoader.PlaylistLoadDelegate {
	public PlaylistCounter(Bus pBus) {
		super(pBus);
	}
	
	@Override
	public Content getContent() {
		return Content.PLAYLIST;
	}

	@Override
	public void onPhonePlaylist(int pTotal) {
		onPhoneUpdate(pTotal);
	}

	@Override
	public void onExternalPlaylist(int pTotal) {
		onExternalUpdate(pTotal);	
	}
}
