/*
 * Runnable that calls reauthorizeSoundboard on the server returned by SoundboardServer.get().
 */
package com.belrorix.soundboard.task;

import com.belrorix.soundboard.SoundboardServer;

public class ReauthorizeSoundboard implements Runnable {

	@Override
	public void run() {
    	SoundboardServer.get().reauthorizeSoundboard();
	}
}
