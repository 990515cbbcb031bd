/*
 * Counts songs by passing SongCountLoader's phone and external totals into the shared counter,
 * which posts a SONG event once both have arrived.
 */
package com.belrorix.data.helper;

import com.belrorix.data.Content;
import com.belrorix.data.loader.SongCountLoader;
import com.squareup.otto.Bus;

public class SongCounter extends AbstractContentCounter implements SongCountLoader.SongLoadDelegate {
	public SongCounter(Bus pBus) {
		super(pBus);
	}
	
	@Override
	public Content getContent() {
		return Content.SONG;
	}

	@Override
	public void onPhoneSong(int pTotal) {
		onPhoneUpdate(pTotal);
	}

	@Override
	public void onExternalSong(int pTotal) {
		onExternalUpdate(pTotal);	
	}
}
