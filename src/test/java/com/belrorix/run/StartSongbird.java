package com.belrorix.run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.belrorix.stubs.SoundboardStubServer;
import com.belrorix.stubs.YouTubeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The program's start (see README): launches Songbird, then runs the steps of -Dsteps, separated
 * by "|": a visible text to tap, "type:TEXT" to type into the field on screen, "photo" to answer the
 * gallery with a photo and run the image editor, "topfan:ARTIST_ID:NAME" to tap the top-fan
 * notification for that artist, or "back". After the start and each step it
 * prints the screen's texts and writes target/screens/N.png.
 */
@RunWith(SongbirdRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSongbird {

    @Test
    public void run() throws Exception {
        Driver aDriver = new Driver(new File(System.getProperty("media", Driver.MEDIA.getPath())))
            .soundboard(new File(System.getProperty("soundboard", SoundboardStubServer.DATA.getPath())))
            .youtube(new File(System.getProperty("youtube", YouTubeServer.DATA.getPath()))).start();
        String aSteps = System.getProperty("steps", "");
        show(aDriver, 0, "start");
        int aCount = 0;
        for (String aStep : aSteps.split("\\|")) {
            if (aStep.isEmpty()) {
                continue;
            }
            if (aStep.equals("back")) {
                aDriver.back();
            } else if (aStep.equals("photo")) {
                aDriver.choosePhoto();
            } else if (aStep.startsWith("topfan:")) {
                // The top-fan notification that the push service raises, for "topfan:ARTIST_ID:NAME".
                String[] aArtist = aStep.split(":", 3);
                aDriver.tap(aDriver.topFanNotification(aArtist[1], aArtist[2]));
            } else if (aStep.startsWith("type:")) {
                aDriver.type(aStep.substring(5));
            } else {
                aDriver.tap(aStep);
            }
            show(aDriver, ++aCount, aStep);
        }
    }

    private static void show(Driver pDriver, int pStep, String pName) throws Exception {
        File aShot = new File("target/screens/" + pStep + ".png");
        pDriver.screenshot(aShot);
        System.out.println("== " + pStep + " " + pName + " -> " + aShot);
        for (String aText : pDriver.texts()) {
            System.out.println("   " + aText);
        }
        Notification aPlayer = shadowOf((NotificationManager) pDriver.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
        if (aPlayer != null) {
            System.out.println("   [notification] " + aPlayer.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
