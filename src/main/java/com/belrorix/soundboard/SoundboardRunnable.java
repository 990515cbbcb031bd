package com.belrorix.soundboard;

import com.belrorix.stream.StreamProcessor;

/**
 * A request to the Soundboard server, run on the server's executor, reporting to its listener.
 */
public abstract class SoundboardRunnable<T> implements Runnable {

    protected SoundboardServer server;
    protected SoundboardListener<T> listener;

    /**
     * pListener may be null; reauthorizeSoundboard passes null.
     */
    public SoundboardRunnable(SoundboardServer pServer, SoundboardListener<T> pListener) {
        server = pServer;
        listener = pListener;
    }

    /**
     * Every request asks for JSON; the session cookie goes with it through the shared store.
     */
    protected void setupHeader(StreamProcessor<?> pProcessor) {
        // Only the Accept header is added here.
        pProcessor.addRequestHeader("Accept", "application/json");
    }
}
