/*
 * Tests how a video's stream is chosen. YouTubePlaybackObject.updateTarget picks from a list of
 * streams. YouTubeStream.decodeItem reads a query-string stream item that has empty fields. The
 * player delegate's isHQ is derived from the "stream.hq" preference and the wifi state.
 */
package com.belrorix.mediaplayer.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrorix.run.SongbirdRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

/** The stream a video plays: quality by stream.hq and wifi, 3gpp only as a fallback. */
@RunWith(SongbirdRunner.class)
public class StreamChoiceTest {

    /**
     * The URLs are just labels, so getUrl shows which stream was chosen.
     */
    private static final YouTubeStream.VideoInfo GPP = new YouTubeStream.SolidVideo(VideoData.VideoType.GPP, null, "gpp");
    private static final YouTubeStream.VideoInfo HD = new YouTubeStream.SolidVideo(VideoData.VideoType.MP4, VideoData.VideoQuality.HD720, "hd");
    private static final YouTubeStream.VideoInfo MEDIUM = new YouTubeStream.SolidVideo(VideoData.VideoType.MP4, VideoData.VideoQuality.MEDIUM, "medium");

    private static String choose(boolean pHQ, YouTubeStream.VideoInfo... pStreams) {
        // Every other constructor argument is null; only pHQ affects the choice.
        return new YouTubePlaybackObject(null, null, null, null, null, null, null, null, pHQ).updateTarget(Arrays.asList(pStreams)).getUrl();
    }

    @Test
    public void theMp4OfTheWantedQualityElseTheFirstMp4ElseGpp() {
        // In get_video_info's order: mp4 streams, then 3gpp.
        assertEquals("hd", choose(true, MEDIUM, HD, GPP));
        assertEquals("medium", choose(false, HD, MEDIUM, GPP));
        assertEquals("medium", choose(true, MEDIUM, GPP));
        assertEquals("gpp", choose(true, GPP));
    }

    @Test
    public void aStreamItemWithAnEmptyFieldIsRead() {
        // The URL is percent-decoded, the empty sig is appended as "&signature=", and
        // fallback_host with no "=" is read without failing.
        YouTubeStream.VideoInfo aInfo = YouTubeStream.decodeItem("url=http%3A%2F%2Fstreams%2Fv&sig=&quality=medium&fallback_host&type=video%2Fmp4");
        assertEquals("http://streams/v&signature=", aInfo.getUrl());
        assertEquals(VideoData.VideoQuality.MEDIUM, aInfo.getQuality());
        assertEquals(VideoData.VideoType.MP4, aInfo.getType());
    }

    @Test
    public void highQualityOnlyWhenSetAndOnWifi() {
        Context aContext = RuntimeEnvironment.getApplication();
        ConnectivityManager aManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        IPlayerFactory.Delegate aDelegate = new DelegateModule().getPlayerFactoryDelegate(aManager, aContext);
        shadowOf(aManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wifi is connected but the preference is unset, so the answer is false.
        assertFalse(aDelegate.isHQ());
        // commit writes at once, so the next isHQ call sees the new value.
        aContext.getSharedPreferences("mediaServicePrefs", Context.MODE_PRIVATE).edit().putBoolean("stream.hq", true).commit();
        assertTrue(aDelegate.isHQ());
        shadowOf(aManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(aDelegate.isHQ());
        // Null wifi network info also gives false.
        shadowOf(aManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        assertFalse(aDelegate.isHQ());
    }
}
