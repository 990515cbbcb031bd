package com.belrorix.soundboard;

/**
 * The client of the Soundboard server.
 */
public class SoundboardServer {

    private static final SoundboardServer sInstance = new SoundboardServer();

    protected String mSoundboardId;

    public static SoundboardServer get() {
        return sInstance;
    }

    /**
     * The signed-in user's Soundboard id, or null when nobody is signed in.
     */
    public String getCurrentSoundBoardId() {
        return mSoundboardId;
    }
}
