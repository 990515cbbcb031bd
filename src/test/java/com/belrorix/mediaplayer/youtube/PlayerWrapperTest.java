/*
 * Tests PlayerWrapper, the YouTube service's player. It is built on a single-thread executor, a
 * Publisher on the app's content resolver, analytics that discard events, the PowerManager and a
 * listener that does nothing. A second item is set while the first is still preparing; the second
 * source must then play and hold a wake lock. A player error must stop playback and release the
 * lock.
 */
package com.belrorix.mediaplayer.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.os.PowerManager;

import com.belrorix.data.media.MediaItem;
import com.belrorix.run.SongbirdRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** The player of the YouTube service: items switched while another prepares, and player errors. */
@RunWith(SongbirdRunner.class)
public class PlayerWrapperTest {

    /**
     * A minimal YouTube-type item with duration 0.
     */
    private static final MediaItem VIDEO = new MediaItem() {
        public MediaType getType() { return MediaType.Youtube; }
        public int getDuration() { return 0; }
    };

    private ScheduledExecutorService mExecutor;
    private PlayerWrapper mPlayer;

    @Before
    public void setUp() {
        // Every data source reports 60000 ms with no preparation delay, so prepare completes as
        // soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(pSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Application aApp = RuntimeEnvironment.getApplication();
        mExecutor = Executors.newSingleThreadScheduledExecutor();
        mPlayer = new PlayerWrapper(mExecutor, new Publisher(aApp.getContentResolver()), new MediaAnalytics((pPage, pAction, pLabel, pValue) -> { }),
                (PowerManager) aApp.getSystemService(Context.POWER_SERVICE), pEnabled -> { });
    }

    @After
    public void tearDown() {
        // shutdownNow stops the executor's thread so it does not outlive the test.
        mExecutor.shutdownNow();
    }

    /** Runs what the executor and the player's callbacks on the main looper have queued. */
    private void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            // On the single thread an empty task finishes only after earlier work, and idling then
            // runs callbacks posted to the main looper; five rounds cover work that hops between
            // the two.
            mExecutor.submit(() -> null).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void anItemStartedWhileTheLastPreparesPlaysAndAnErrorLetsTheCpuSleep() throws Exception {
        mPlayer.setItem(VIDEO, "http://streams/first");
        mPlayer.start();
        // Lets the executor run the first start but not the main looper, so the first item's
        // prepare has not completed.
        mExecutor.submit(() -> null).get();
        // The first is still preparing when the next is asked for.
        mPlayer.setItem(VIDEO, "http://streams/second");
        mPlayer.start();
        settle();
        // mPlayer.mPlayer is the wrapped platform MediaPlayer, whose source must be the second
        // stream.
        assertEquals(DataSource.toDataSource("http://streams/second"), shadowOf(mPlayer.mPlayer).getDataSource());
        assertTrue(mPlayer.getState().isPlaying());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Error what=1 is MediaPlayer.MEDIA_ERROR_UNKNOWN; the shadow calls the listener directly,
        // so the checks follow with no settling.
        shadowOf(mPlayer.mPlayer).invokeErrorListener(1, 0);
        assertFalse(mPlayer.getState().isPlaying());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
