/*
 * Tests the YouTube tile's playlist screen, which YouTubeInformation fills from the Soundboard
 * server that ServerTest runs. ServerTest also supplies mDriver and start(). Signed in on
 * Robolectric's default metered network, the screen shows a data-usage alert, then Recommended and
 * Featured sections with drawn thumbnails, and a tap sends the playlist to YouTubePlayerService.
 * Signed out on wifi, there is no alert and no section header. With the server stopped, a
 * network-error toast appears and the service stops itself. Native graphics mode gives the
 * thumbnails real pixels to read.
 */
package com.belrorix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.data.media.MediaList;
import com.belrorix.mediaplayer.youtube.YouTubeInformation;
import com.belrorix.mediaplayer.youtube.YouTubePlayerService;
import com.belrorix.run.Driver;
import com.belrorix.run.ServerTest;
import com.belrorix.run.SongbirdRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The YouTube tile's playlist listing, filled by the YouTubeInformation service from the
 * Soundboard stand-in server: three playlists, of which The Larks Live is recommended to Ann, who
 * follows The Larks.
 */
@RunWith(SongbirdRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YouTubePlaylistsTest extends ServerTest {

    /** The colour of the thumbnail shown beside the playlist of that name, or 0 for none. */
    private int thumbnail(String pName) {
        // Looks only at the rows the list has laid out as child views, and returns 0 if no row
        // bears the name.
        ListView aList = (ListView) mDriver.activity.findViewById(R.id.youtube_playlist_list);
        for (int i = 0; i < aList.getChildCount(); i++) {
            View aRow = aList.getChildAt(i);
            View aName = aRow.findViewById(R.id.youtube_playlist_item_name);
            if (aName != null && pName.equals(((TextView) aName).getText().toString())) {
                BitmapDrawable aImage = (BitmapDrawable) ((ImageView) aRow.findViewById(R.id.youtube_playlist_icon_play_icon)).getDrawable();
                // Reads the centre pixel and masks off the alpha byte, keeping only RGB: a pixel
                // 0xFF123456 gives 0x123456. A drawable without a bitmap gives 0.
                return aImage.getBitmap() == null ? 0 : aImage.getBitmap().getPixel(aImage.getBitmap().getWidth() / 2, aImage.getBitmap().getHeight() / 2) & 0xFFFFFF;
            }
        }
        return 0;
    }

    @Test
    public void signedInListsRecommendedThenFeaturedWithThumbnailsAndATapHandsThePlaylistToThePlayer() throws Exception {
        // These taps and the two backs set up the signed-in state the test name refers to, then
        // return to the home screen.
        start().tap("Explore").tap("Top fans").tap("Connect").back().back();
        List<String> aTexts = mDriver.tap("YouTube").texts();
        // Robolectric's network is a connected mobile one, which is metered.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(mDriver.activity.getString(R.string.data_usage_alert_msg), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Recommended comes before Featured, and each header is followed by its playlists' names
        // and descriptions.
        Driver.assertInOrder(aTexts, "YouTube playlists", "Recommended", "The Larks Live", "The Larks in concert",
            "Featured", "Night Owls After Dark", "Late sets from Night Owls", "Red Canyon Road");
        assertEquals(0x1E88E5, thumbnail("The Larks Live"));
        assertEquals(0x8E24AA, thumbnail("Night Owls After Dark"));
        assertEquals(0xE65100, thumbnail("Red Canyon Road"));

        // The size of the service list before the tap is the index of the first intent that the
        // tap starts.
        int aFrom = mDriver.services.size();
        mDriver.tap("Red Canyon Road");
        Intent aPlay = mDriver.services.get(aFrom);
        assertEquals(YouTubePlayerService.class.getName(), aPlay.getComponent().getClassName());
        assertEquals("SetupPlaylist", aPlay.getStringExtra("Command"));
        // The playlist travels as a Parcelable under "PlaylistShell", and pl2 is the ID of the
        // playlist that was tapped.
        assertEquals("pl2", ((MediaList.IShellPlaylist) aPlay.getParcelableExtra("PlaylistShell")).getID());
    }

    @Test
    public void signedOutOnWifiListsTheFeaturedOnesAloneWithNoDataAlert() throws Exception {
        // The active network is made a connected wifi one before start(), which is why no
        // data-usage alert is expected.
        ConnectivityManager aManager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(aManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        List<String> aTexts = start().tap("YouTube").texts();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Signed out, the three playlists come in this order with no section headers.
        Driver.assertInOrder(aTexts, "YouTube playlists", "Night Owls After Dark", "Red Canyon Road", "The Larks Live");
        assertFalse(aTexts.toString(), aTexts.contains("Recommended") || aTexts.contains("Featured"));
    }

    @Test
    public void aServerThatIsDownShowsTheNetworkErrorAndTheServiceStops() throws Exception {
        // The server is stopped after start() but before the tap, so the request made for the
        // YouTube screen fails.
        start().soundboard.stop();
        List<String> aTexts = mDriver.tap("YouTube").texts();
        assertEquals(mDriver.activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertFalse(aTexts.toString(), aTexts.contains("Night Owls After Dark"));
        // isStoppedBySelf is true only if the service called stopSelf.
        assertTrue(shadowOf(mDriver.service(YouTubeInformation.class)).isStoppedBySelf());
    }
}
