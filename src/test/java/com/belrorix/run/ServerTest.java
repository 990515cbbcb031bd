package com.belrorix.run;

import com.belrorix.stubs.SoundboardStubServer;

import org.junit.After;

/**
 * A test that runs Songbird with the Soundboard stand-in server (and the YouTube one where it
 * starts that too): the servers that mDriver started stop after each test.
 */
public abstract class ServerTest {

    protected Driver mDriver;

    /** Starts Songbird with the Soundboard stand-in server on its data file. */
    protected Driver start() throws Exception {
        mDriver = new Driver(Driver.MEDIA).soundboard(SoundboardStubServer.DATA).start();
        return mDriver;
    }

    /**
     * Runs after every test, failed ones too. mDriver is null when start() never ran, and start()
     * never asks for a YouTube server, hence the youtube check.
     */
    @After
    public void stop() {
        if (mDriver != null) {
            mDriver.soundboard.stop();
            if (mDriver.youtube != null) {
                mDriver.youtube.stop();
            }
        }
    }
}
