/*
 * Counts genres by passing GenreCountLoader's phone and external totals into the shared counter,
 * which posts a GENRE event once both have been reported.
 */
package com.belrorix.data.helper;

import com.belrorix.data.Content;
import com.belrorix.data.loader.GenreCountLoader;
import com.squareup.otto.Bus;

public class GenreCounter extends AbstractContentCounter implements GenreCountLoader.GenreLoadDelegate {
	public GenreCounter(Bus pBus) {
		super(pBus);
	}
	
	@Override
	public Content getContent() {
		return Content.GENRE;
	}

	@Override
	public void onPhoneGenreLoad(int pTotal) {
		onPhoneUpdate(pTotal);
	}

	@Override
	public void onExternalGenreLoad(int pTotal) {
		onExternalUpdate(pTotal);	
	}
}
