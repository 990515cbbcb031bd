/*
 * Counts albums by passing AlbumCountLoader's phone and external totals into the shared counter,
 * which posts an ALBUM event once both have been reported.
 */
package com.belrorix.data.helper;

import com.belrorix.data.Content;
import com.belrorix.data.loader.AlbumCountLoader;
import com.squareup.otto.Bus;

public class AlbumCounter extends AbstractContentCounter implements AlbumCountLoader.AlbumLoadDelegate {
	public AlbumCounter(Bus pBus) {
		super(pBus);
	}
	
	@Override
	public Content getContent() {
		return Content.ALBUM;
	}

	@Override
	public void onPhoneAlbumLoad(int pTotal) {
		onPhoneUpdate(pTotal);
	}

	@Override
	public void onExternalAlbumLoad(int pTotal) {
		onExternalUpdate(pTotal);
	}
}
