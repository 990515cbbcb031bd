package com.belrorix.mediaplayer.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.belrorix.data.media.MediaList;
import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.SongbirdApplication;
import com.belrorix.mediaplayer.activities.YouTubeFullScreen;
import com.belrorix.mediaplayer.youtube.mediaType.ShellPlaylist;
import com.belrorix.run.Driver;
import com.belrorix.run.ServerTest;
import com.belrorix.run.SongbirdRunner;
import com.belrorix.stubs.SoundboardStubServer;
import com.belrorix.stubs.YouTubeServer;
import com.facebook.android.Facebook;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The YouTube player service: a playlist tapped in Songbird (Night Owls After Dark, three videos
 * in shuffled order) played from the YouTube stand-in server on the media player stand-in, with
 * its notification, driven by the intents that the notification and the player control send.
 */
@RunWith(SongbirdRunner.class)
public class YouTubePlayerTest extends ServerTest {

    /**
     * The playlist's three titles. Tests check membership or whole sets, never positions, because
     * the player shuffles the order.
     */
    private static final List<String> OWLS = Arrays.asList("Midnight Call", "Moonlit Street", "Last Train");
    private static final String PLAYLIST = "Night Owls After Dark";

    private Driver start(File pYouTube) throws Exception {
        mDriver = new Driver(Driver.MEDIA).soundboard(SoundboardStubServer.DATA).youtube(pYouTube).start();
        return mDriver;
    }

    /** The video title after the playlist's name in the notification. */
    private String video() {
        String aText = ((TextView) mDriver.notification().findViewById(R.id.notif_text)).getText().toString();
        // The text reads "<playlist> - <title>". For Night Owls After Dark the name is 21
        // characters, and adding 3 for " - " makes substring(24) leave only the title. The
        // assertion fails first if the text names another playlist.
        assertTrue(aText, aText.startsWith(PLAYLIST + " - "));
        return aText.substring(PLAYLIST.length() + 3);
    }

    private void send(Intent pIntent) {
        // settle() hands this recorded start to the service's single instance as onStartCommand,
        // then lets the work it triggers finish.
        mDriver.activity.startService(pIntent);
        mDriver.settle();
    }

    /** Lets the video playing now run to its end. */
    private void finish() {
        // Runs 240 s of the main looper's clock at once instead of waiting in real time. settle()
        // then delivers any start intents that the completion caused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(240));
        mDriver.settle();
    }

    @Test
    public void aPlaylistFeedEntryWithoutALinkLeavesItsSlotEmpty() throws Exception {
        // getIDs keeps one slot per feed entry. The first entry has an empty link array and gives
        // null instead of being dropped; the second gives v2, the v parameter of its watch URL.
        assertEquals(Arrays.asList(null, "v2"), Arrays.asList(YouTubePlaylistData.getIDs(new JSONObject(
            "{\"feed\": {\"entry\": [{\"link\": []}, {\"link\": [{\"href\": \"https://www.youtube.com/watch?v=v2\"}]}]}}"))));
    }

    @Test
    public void aTapPlaysAVideoNextAnotherEachCompletionTheNextAndTheLastStartsOver() throws Exception {
        // Tapping the view showing YouTube, then the playlist's name, starts playback, so the
        // notification is up before video() reads it.
        start(YouTubeServer.DATA).tap("YouTube").tap(PLAYLIST);
        String aFirst = video();
        assertTrue(aFirst, OWLS.contains(aFirst));
        mDriver.tapNotification("next");
        String aSecond = video();
        assertTrue(aSecond, OWLS.contains(aSecond));
        // With three shuffled videos, next has to land on one of the other two.
        assertNotEquals(aFirst, aSecond);
        finish();
        // After the second video completes, the third plays. The three titles together must equal
        // OWLS, so none repeated within the pass.
        Set<String> aPlayed = new HashSet<String>(Arrays.asList(aFirst, aSecond, video()));
        assertEquals(new HashSet<String>(OWLS), aPlayed);
        // After the last the playlist starts again, in a new order.
        finish();
        assertTrue(OWLS.contains(video()));
        // notif_close stays hidden while a video plays; it only shows once playback is paused.
        assertEquals(View.INVISIBLE, mDriver.notification().findViewById(R.id.notif_close).getVisibility());
    }

    @Test
    public void aPlaylistNotYetStoredPlaysOnceFetched() throws Exception {
        // Only the servers start and nothing is tapped, so no playlist is stored yet. The service
        // receives a shell that carries just the Soundboard id pl1.
        start(YouTubeServer.DATA);
        Intent aIntent = new Intent(mDriver.activity, YouTubePlayerService.class);
        // The anonymous shell returns itself from getShell, reports type Shell with source
        // SoundboardPlaylist, and gives only the id.
        YouTubePlayerService.Command.SetupPlaylist.setup(aIntent, new ShellPlaylist(new MediaList.IShellPlaylist() {
            public MediaList.IShellPlaylist getShell() { return this; }
            public MediaList.ListType getType() { return MediaList.ListType.Shell; }
            public MediaList.ListType getSource() { return MediaList.ListType.SoundboardPlaylist; }
            public String getID() { return "pl1"; }
        }));
        send(aIntent);
        assertTrue(OWLS.contains(video()));
    }

    @Test
    public void twoHeadsetPressesPlayTheNextVideo() throws Exception {
        start(YouTubeServer.DATA).tap("YouTube").tap(PLAYLIST);
        String aFirst = video();
        // press() neither settles nor waits between presses, so the two arrive together.
        // afterKeys() then sleeps past the 666 ms the player waits after the last press, and the
        // pair acts as one double press that skips ahead.
        mDriver.press(KeyEvent.KEYCODE_HEADSETHOOK).press(KeyEvent.KEYCODE_HEADSETHOOK).afterKeys();
        assertNotEquals(aFirst, video());
    }

    @Test
    public void pauseAndPlayChangeTheNotification() throws Exception {
        start(YouTubeServer.DATA).tap("YouTube").tap(PLAYLIST);
        assertEquals(View.INVISIBLE, mDriver.notification().findViewById(R.id.notif_close).getVisibility());
        // Pausing through the service's METHOD_NAME extra shows notif_close; tapping the
        // notification's play button hides it again.
        send(new Intent(mDriver.activity, YouTubePlayerService.class).putExtra("com.belrorix.mediaplayer.METHOD_NAME", "com.belrorix.mediaplayer.METHOD.PAUSE"));
        assertEquals(View.VISIBLE, mDriver.notification().findViewById(R.id.notif_close).getVisibility());
        mDriver.tapNotification("play");
        assertEquals(View.INVISIBLE, mDriver.notification().findViewById(R.id.notif_close).getVisibility());
    }

    @Test
    public void unpluggingTheHeadsetPauses() throws Exception {
        start(YouTubeServer.DATA).tap("YouTube").tap(PLAYLIST);
        // state 1 is a headset plugged in, which leaves playback running.
        mDriver.activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        mDriver.settle();
        assertEquals(View.INVISIBLE, mDriver.notification().findViewById(R.id.notif_close).getVisibility());
        // state 0 is the headset removed, which pauses playback and so shows notif_close.
        mDriver.activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        mDriver.settle();
        assertEquals(View.VISIBLE, mDriver.notification().findViewById(R.id.notif_close).getVisibility());
    }

    @Test
    public void theServiceStopsFollowingCallsWhenItStops() throws Exception {
        new Driver(Driver.MEDIA);
        Robolectric.buildService(YouTubePlayerService.class).create().destroy();
        TelephonyManager aTelephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // After destroy, the telephony shadow must list no phone-state events being listened for.
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(aTelephony).getEventFlags());
    }

    @Test
    public void shareWhenSignedInPostsThePlaylistToTheFeed() throws Exception {
        start(YouTubeServer.DATA).tap("Explore").tap("Top fans").tap("Connect").back().back().tap("YouTube").tap(PLAYLIST);
        assertEquals(View.VISIBLE, mDriver.notification().findViewById(R.id.notif_share).getVisibility());
        // Measuring from the size before the tap keeps posts made earlier out of the check;
        // exactly one new post must follow.
        int aBefore = Facebook.posts().size();
        mDriver.tapNotification("share");
        assertEquals(aBefore + 1, Facebook.posts().size());
        String aMessage = Facebook.posts().get(aBefore).getString("message");
        assertTrue(aMessage, aMessage.contains(PLAYLIST));
        assertEquals(View.VISIBLE, mDriver.notification().findViewById(R.id.notif_shared).getVisibility());
    }

    @Test
    public void fullScreenShowsTheVideoSurface() throws Exception {
        start(YouTubeServer.DATA).tap("YouTube").tap(PLAYLIST);
        // Paused, the screen asks the service for its state once.
        send(new Intent(mDriver.activity, YouTubePlayerService.class).putExtra("com.belrorix.mediaplayer.METHOD_NAME", "com.belrorix.mediaplayer.METHOD.PAUSE"));
        // Only service intents sent after the full-screen activity opens are searched for
        // SetSurface, so the earlier count is recorded first.
        int aBefore = mDriver.services.size();
        mDriver.start(YouTubeFullScreen.class);
        SurfaceView aSurface = (SurfaceView) mDriver.activity.findViewById(R.id.fullscreen_video_surface);
        assertEquals(View.VISIBLE, aSurface.getVisibility());
        // The system makes the surface; the screen hands it to the player.
        ShadowSurfaceView.FakeSurfaceHolder aHolder = shadowOf(aSurface).getFakeSurfaceHolder();
        // Robolectric makes no real surface, so each callback the screen registered on the fake
        // holder is called by hand with surfaceCreated.
        for (SurfaceHolder.Callback aCallback : aHolder.getCallbacks()) {
            aCallback.surfaceCreated(aHolder);
        }
        mDriver.settle();
        // The screen's question to the service is answered, and the binding is let go.
        assertEquals(YouTubeServiceProvider.STATE.Disconnected, ((SongbirdApplication) mDriver.activity.getApplication()).getYouTube().mCurrentState);
        boolean aSet = false;
        for (Intent aIntent : mDriver.services.subList(aBefore, mDriver.services.size())) {
            aSet |= "SetSurface".equals(aIntent.getStringExtra("Command"));
        }
        assertTrue(mDriver.services.toString(), aSet);
    }

    @Test
    public void aVideoWhoseInfoAnswersAnErrorIsSkipped() throws Exception {
        File aData = File.createTempFile("youtube", ".json");
        aData.deleteOnExit();
        Files.write(aData.toPath(), new String(Files.readAllBytes(YouTubeServer.DATA.toPath()), "UTF-8")
            .replace("[\"owls01\", \"owls02\", \"owls03\"]", "[\"larks99\", \"owls01\"]").getBytes("UTF-8"));
        start(aData).tap("YouTube").tap(PLAYLIST);
        assertEquals("Midnight Call", video());
        mDriver.tapNotification("next");
        // Next skips larks99, so the only playable video, Midnight Call, comes around again.
        assertEquals("Midnight Call", video());
    }
}
