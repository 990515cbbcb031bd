package com.belrorix.run;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belrorix.mediaplayer.R;
import com.belrorix.stubs.SoundboardStubServer;
import com.belrorix.stubs.YouTubeServer;
import com.facebook.android.Facebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The program's start (see README): launches Songbird, then runs the steps of -Dsteps, separated
 * by "|": a visible text to tap (in the dialog showing, first), "type:TEXT" to type into the field
 * on screen, "photo" to answer the gallery with a photo and run the image editor,
 * "topfan:ARTIST_ID:NAME" to tap the top-fan notification for that artist,
 * "notification:NAME" to tap the player notification's button notif_NAME, "key:NAME" to press
 * the media key KEYCODE_NAME (presses in a row follow each other at once), "unplug" to take the
 * headset out, or "back". After the start and each step it prints the screen's texts, the
 * dialog's, a toast shown since, the player's notification and the posts that Facebook received
 * since, and writes target/screens/N.png.
 */
@RunWith(SongbirdRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartSongbird {

    /**
     * Toasts and Facebook posts already printed. Both counts grow for the whole run, so each show
     * prints only what came after the previous one.
     */
    private int mToasts;
    private int mPosts;

    @Test
    public void run() throws Exception {
        // The device has a headset in.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        Driver aDriver = new Driver(new File(System.getProperty("media", Driver.MEDIA.getPath())))
            .soundboard(new File(System.getProperty("soundboard", SoundboardStubServer.DATA.getPath())))
            .youtube(new File(System.getProperty("youtube", YouTubeServer.DATA.getPath()))).start();
        // An unset property gives one empty step, skipped below, as are the empty steps of "a||b".
        // No step can hold a "|".
        String[] aSteps = System.getProperty("steps", "").split("\\|");
        show(aDriver, 0, "start");
        // Counts only the steps that were shown, so target/screens/N.png follows the printed
        // numbers; 0 is the start.
        int aCount = 0;
        for (int i = 0; i < aSteps.length; i++) {
            String aStep = aSteps[i];
            if (aStep.isEmpty()) {
                continue;
            }
            if (aStep.equals("back")) {
                aDriver.back();
            } else if (aStep.equals("photo")) {
                aDriver.choosePhoto();
            } else if (aStep.equals("unplug")) {
                aDriver.unplug();
            } else if (aStep.startsWith("topfan:")) {
                // The top-fan notification that the push service raises, for "topfan:ARTIST_ID:NAME".
                String[] aArtist = aStep.split(":", 3);
                // The limit of 3 keeps any ":" inside NAME. A step without NAME throws
                // ArrayIndexOutOfBoundsException.
                aDriver.tap(aDriver.topFanNotification(aArtist[1], aArtist[2]));
            } else if (aStep.startsWith("notification:")) {
                // 13 is the length of "notification:"; likewise 4 for "key:" and 5 for "type:"
                // below.
                aDriver.tapNotification(aStep.substring(13));
            } else if (aStep.startsWith("key:")) {
                aDriver.press(KeyEvent.keyCodeFromString("KEYCODE_" + aStep.substring(4)));
                // In a run of key steps, afterKeys and show wait for the last press. So
                // "key:MEDIA_NEXT|key:MEDIA_NEXT" gives one screen, numbered once and named after
                // the second step.
                if (i + 1 < aSteps.length && aSteps[i + 1].startsWith("key:")) {
                    continue;
                }
                aDriver.afterKeys();
            } else if (aStep.startsWith("type:")) {
                aDriver.type(aStep.substring(5));
            } else {
                // Any other step, a misspelt command included, is taken as a text to tap.
                aDriver.tap(aStep);
            }
            show(aDriver, ++aCount, aStep);
        }
    }

    private void show(Driver pDriver, int pStep, String pName) throws Exception {
        File aShot = new File("target/screens/" + pStep + ".png");
        pDriver.screenshot(aShot);
        System.out.println("== " + pStep + " " + pName + " -> " + aShot);
        for (String aText : pDriver.texts()) {
            System.out.println("   " + aText);
        }
        Dialog aDialog = pDriver.dialog();
        if (aDialog != null) {
            System.out.println("   [dialog] " + String.join(" | ", Driver.texts(aDialog.getWindow().getDecorView())));
        }
        // Only the newest toast's text is printed, even when one step showed several.
        if (ShadowToast.shownToastCount() > mToasts) {
            mToasts = ShadowToast.shownToastCount();
            System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
        }
        View aPlayer = pDriver.notification();
        if (aPlayer != null) {
            // The video, the buttons that show and the share line.
            StringBuilder aLine = new StringBuilder(((TextView) aPlayer.findViewById(R.id.notif_text)).getText());
            for (String aButton : new String[] {"previous", "play", "next", "close"}) {
                if (aPlayer.findViewById(pDriver.activity.getResources().getIdentifier("notif_" + aButton, "id", pDriver.activity.getPackageName())).getVisibility() == View.VISIBLE) {
                    aLine.append(" [").append(aButton).append("]");
                }
            }
            if (aPlayer.findViewById(R.id.notif_share_layout).getVisibility() == View.VISIBLE) {
                // While shared, the line ends with notif_shared_msg, otherwise with
                // notif_share_msg.
                boolean aShared = aPlayer.findViewById(R.id.notif_shared).getVisibility() == View.VISIBLE;
                aLine.append(" | ").append(((TextView) aPlayer.findViewById(aShared ? R.id.notif_shared_msg : R.id.notif_share_msg)).getText());
            }
            System.out.println("   [notification] " + aLine);
        }
        // Nothing is taken out of Facebook.posts() here, so mPosts is the index of the first post
        // not yet printed.
        for (; mPosts < Facebook.posts().size(); mPosts++) {
            Bundle aPost = Facebook.posts().get(mPosts);
            StringBuilder aLine = new StringBuilder();
            for (String aKey : aPost.keySet()) {
                aLine.append(aLine.length() == 0 ? "" : ", ").append(aKey).append("=").append(aPost.get(aKey));
            }
            System.out.println("   [facebook] " + aLine);
        }
    }
}
