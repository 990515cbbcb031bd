/*
 * Tests YouTubeMediaButton, built from a real PlayerWrapper, the TelephonyManager, analytics that
 * record each action into mEvents, and fake playlist controls that record next and previous.
 * Headset-hook presses close together are counted and handled as one action after a delay: two
 * skip, three go back, and other counts do nothing. Next and previous keys act at once and play
 * their sound again. During a ringing or off-hook call, presses do nothing.
 */
package com.belrorix.mediaplayer.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.belrorix.data.media.MediaList;
import com.belrorix.run.SongbirdRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The headset button: presses close together count as one action, chosen by their number.
 */
@RunWith(SongbirdRunner.class)
public class YouTubeMediaButtonTest {

    /**
     * Synchronized because the executor thread and the test thread both touch it.
     */
    private final List<String> mEvents = Collections.synchronizedList(new ArrayList<String>());
    private ScheduledExecutorService mExecutor;
    private TelephonyManager mTelephony;
    private YouTubeMediaButton mButton;

    @Before
    public void setUp() {
        // The device's player stands in for the asset sounds.
        ShadowMediaPlayer.setMediaInfoProvider(pSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Application aApp = RuntimeEnvironment.getApplication();
        mExecutor = Executors.newSingleThreadScheduledExecutor();
        mTelephony = (TelephonyManager) aApp.getSystemService(Context.TELEPHONY_SERVICE);
        // Records only the action argument of each analytics event.
        MediaAnalytics aAnalytics = new MediaAnalytics((pPage, pAction, pLabel, pValue) -> mEvents.add(pAction));
        PlayerWrapper aPlayer = new PlayerWrapper(mExecutor, new Publisher(aApp.getContentResolver()), aAnalytics,
                (PowerManager) aApp.getSystemService(Context.POWER_SERVICE), pEnabled -> { });
        IPlaylistControls aControls = new IPlaylistControls() {
            public void setup(MediaList.IShellPlaylist pSound) { }
            public MediaList getPlaylist() { return null; }
            public void next() { mEvents.add("next"); }
            public void previous() { mEvents.add("previous"); }
        };
        mButton = new YouTubeMediaButton(aPlayer, mTelephony, aApp, aAnalytics, mExecutor, () -> aControls);
    }

    @After
    public void tearDown() {
        mExecutor.shutdownNow();
    }

    private void press(int pTimes) throws Exception {
        for (int i = 0; i < pTimes; i++) {
            for (int aAction : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                // Each press is a key-down followed by a key-up.
                mButton.processMediaButton(new Intent(Intent.ACTION_MEDIA_BUTTON)
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(aAction, KeyEvent.KEYCODE_HEADSETHOOK)));
            }
        }
        // Runs after the action the presses scheduled.
        mExecutor.schedule(() -> null, 800, TimeUnit.MILLISECONDS).get();
    }

    @Test
    public void twoPressesSkipThreeGoBackMoreDoNothing() throws Exception {
        assertTrue("the asset sounds load", mButton.mPlayersLoaded);
        press(2);
        // The playlist's own next comes before the analytics event "remote next".
        assertEquals("[next, remote next]", mEvents.toString());
        mEvents.clear();
        press(3);
        assertEquals("[previous, remote previous]", mEvents.toString());
        mEvents.clear();
        // Four presses match no action.
        press(4);
        // One press with nothing playing and no playlist does nothing either.
        press(1);
        assertEquals("[]", mEvents.toString());
        // The count starts again after each action.
        press(2);
        assertEquals("[next, remote next]", mEvents.toString());
    }

    @Test
    public void aSecondNextOrPreviousWhileItsSoundPlaysPlaysItAgain() {
        // The sounds' players answer a call in a wrong state as a device's do.
        shadowOf(mButton.mSkipPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        shadowOf(mButton.mPrevPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // Key codes for next and previous are handled on arrival with no counting, so their events
        // appear without waiting on the executor.
        for (int aKey : new int[] {KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PREVIOUS}) {
            mButton.processMediaButton(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, aKey)));
        }
        // Both sound players are still playing after being started a second time.
        assertTrue(mButton.mSkipPlayer.isPlaying());
        assertTrue(mButton.mPrevPlayer.isPlaying());
        assertEquals("[next, remote next, next, remote next, previous, remote previous, previous, remote previous]", mEvents.toString());
    }

    @Test
    public void pressesDuringACallAreLeftToThePhone() throws Exception {
        // Ringing and off-hook are both treated as a call; five presses in all add no event.
        shadowOf(mTelephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        press(2);
        shadowOf(mTelephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        press(3);
        assertEquals("[]", mEvents.toString());
    }
}
