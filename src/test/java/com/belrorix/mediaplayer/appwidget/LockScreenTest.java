/*
 * Tests the lock screen in the running app. A playlist and a video are published through
 * Publisher, and both ScreenStateReceiver settings are turned on. Screen-off then screen-on
 * broadcasts then start LockScreenWidget. The widget is built from that intent, its texts are
 * checked, and its Like intent to YouTubePlayerService is read back through LockScreenWidget's
 * static getters. The second test shows that a screen-on alone, the preference off, or the display
 * setting off each start nothing.
 */
package com.belrorix.mediaplayer.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belrorix.mediaplayer.service.ScreenStateReceiver;
import com.belrorix.mediaplayer.youtube.Publisher;
import com.belrorix.mediaplayer.youtube.mediaType.SoundboardPlaylist;
import com.belrorix.mediaplayer.youtube.mediaType.YouTubeMediaItem;
import com.belrorix.run.Driver;
import com.belrorix.run.SongbirdRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * The lock screen as the running program shows it: the screen receiver that Songbird registers,
 * the widget it starts, and the Like that goes to the player service.
 */
@RunWith(SongbirdRunner.class)
public class LockScreenTest {

    /**
     * Sends screen-off then screen-on and returns the activity this started, or null if none was
     * started.
     */
    private Intent turnScreenOffAndOn(Driver pDriver) {
        Application aApp = RuntimeEnvironment.getApplication();
        aApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        aApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // In Robolectric a sendBroadcast only queues delivery; idling the main looper runs the
        // receivers.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the last one.
        return shadowOf(aApp).getNextStartedActivity();
    }

    @Test
    public void screenOnShowsTheCurrentVideoAndLikeSendsItToTheService() throws Exception {
        Driver aDriver = new Driver(Driver.MEDIA).start();
        Application aApp = RuntimeEnvironment.getApplication();
        // The published video's title and the playlist's name are what the widget is expected to
        // show.
        Publisher aPublisher = new Publisher(aApp.getContentResolver());
        aPublisher.publishPlaylist(new SoundboardPlaylist("42", "http://localhost/playlists/42", "PLyt",
                "Road Songs", "Songs for the road", "http://localhost/42.png", Arrays.asList("7")));
        aPublisher.publishMediaItem(new YouTubeMediaItem("v1", "First Video", 120));
        // Both settings are turned on here, since the second test shows that either one off blocks
        // the widget.
        ScreenStateReceiver.updateDisplay(aApp, true);
        ScreenStateReceiver.updatePrefrence(aApp, true);

        Intent aShown = turnScreenOffAndOn(aDriver);
        assertEquals(LockScreenWidget.class.getName(), aShown.getComponent().getClassName());
        // Points the driver's controller and activity at the widget, so that texts() and tap() act
        // on the lock screen.
        aDriver.controller = Robolectric.buildActivity(LockScreenWidget.class, aShown).setup();
        aDriver.activity = aDriver.controller.get();
        assertTrue(aDriver.texts().toString(), aDriver.texts().containsAll(Arrays.asList("First Video", "Road Songs")));

        aDriver.tap("Like");
        // The Like intent is the last one in the service list.
        Intent aLike = aDriver.services.get(aDriver.services.size() - 1);
        assertEquals("com.belrorix.mediaplayer.youtube.YouTubePlayerService", aLike.getComponent().getClassName());
        assertTrue(LockScreenWidget.isFacebookLike(aLike));
        assertEquals("First Video", LockScreenWidget.getTitle(aLike));
        assertEquals("Road Songs", LockScreenWidget.getArtist(aLike));
        // The link, image and description come from the playlist's second, sixth and fifth
        // constructor arguments; the title comes from the video.
        assertEquals("http://localhost/playlists/42", LockScreenWidget.getLink(aLike));
        assertEquals("http://localhost/42.png", LockScreenWidget.getImage(aLike));
        assertEquals("Songs for the road", LockScreenWidget.getDescription(aLike));
    }

    @Test
    public void lockScreenNeedsBothSettingsAndAnOffBeforeOn() throws Exception {
        Driver aDriver = new Driver(Driver.MEDIA).start();
        Application aApp = RuntimeEnvironment.getApplication();
        // A screen-on with no screen-off before it shows nothing.
        ScreenStateReceiver.updateDisplay(aApp, true);
        ScreenStateReceiver.updatePrefrence(aApp, true);
        aApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(aApp).getNextStartedActivity());

        ScreenStateReceiver.updatePrefrence(aApp, false);
        // With the preference off, even a proper off-then-on starts nothing.
        assertNull(turnScreenOffAndOn(aDriver));
        ScreenStateReceiver.updatePrefrence(aApp, true);
        ScreenStateReceiver.updateDisplay(aApp, false);
        assertNull(turnScreenOffAndOn(aDriver));
    }
}
