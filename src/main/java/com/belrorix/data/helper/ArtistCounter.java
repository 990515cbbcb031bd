/*
 * Counts artists by passing ArtistCountLoader's phone and external totals into the shared counter,
 * which posts an ARTIST event once both are known.
 */
package com.belrorix.data.helper;

import com.belrorix.data.Content;
import com.belrorix.data.loader.ArtistCountLoader;
import com.squareup.otto.Bus;

public class ArtistCounter extends AbstractContentCounter implements ArtistCountLoader.ArtistLoadDelegate {
	public ArtistCounter(Bus pBus) {
		super(pBus);
	}
	
	@Override
	public Content getContent() {
		return Content.ARTIST;
	}

	@Override
	public void onPhoneArtist(int pTotal) {
		onPhoneUpdate(pTotal);
	}

	@Override
	public void onExternalArtist(int pTotal) {
		onExternalUpdate(pTotal);		
	}
}
