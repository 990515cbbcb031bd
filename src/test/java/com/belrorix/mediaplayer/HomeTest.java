/*
 * Tests the home screen run with the Driver's MEDIA data: the tile labels and their counts, the
 * counts saved to "homefragment" preferences on pause and shown again on resume, and which tiles
 * HomeScreenPresenter keeps when each device check answers false. The last test skips the activity
 * and builds the presenter on a bare adapter with inline fakes. Every fake callback answers at
 * once, so the adapter is filled by the time the presenter's constructor returns.
 */
package com.belrorix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;

import com.belrorix.data.Content;
import com.belrorix.data.IDeviceData;
import com.belrorix.data.IMusicData;
import com.belrorix.data.IPodcastData;
import com.belrorix.data.IVideoData;
import com.belrorix.data.Response;
import com.belrorix.logic.presenter.HomeScreenPresenter;
import com.belrorix.logic.view.IAppController;
import com.belrorix.run.Driver;
import com.belrorix.run.SongbirdRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(SongbirdRunner.class)
public class HomeTest {

    @Test
    public void homeShowsTilesWithCountsFromTheMediaStore() throws Exception {
        // texts() returns each piece of text on the screen as its own string, so a count such as
        // "(4)" is looked up apart from its label.
        Driver aDriver = new Driver(Driver.MEDIA).start();
        List<String> aTexts = aDriver.texts();
        // 3 songs on external storage and 1 on the phone; the podcast is no song.
        assertTrue(aTexts.toString(), aTexts.contains("Music") && aTexts.contains("(4)"));
        assertTrue(aTexts.toString(), aTexts.contains("Video") && aTexts.contains("(2)"));
        assertTrue(aTexts.toString(), aTexts.contains("Podcasts") && aTexts.contains("(1)"));
        // These six tiles plus Music, Video and Podcasts make the nine tiles that
        // eachCheckHidesItsTiles expects when every check passes.
        for (String aTile : new String[]{"YouTube", "What's New", "Explore", "Profile", "Search", "Add"}) {
            assertTrue(aTile, aTexts.contains(aTile));
        }
    }

    @Test
    public void countsAreKeptAcrossAPause() throws Exception {
        Driver aDriver = new Driver(Driver.MEDIA).start();
        // Pausing through the activity controller is what writes the counts; they are stored as
        // strings, so "4" is compared rather than 4, and mode 0 is Context.MODE_PRIVATE.
        aDriver.controller.pause();
        android.content.SharedPreferences aPrefs = aDriver.activity.getSharedPreferences("homefragment", 0);
        assertEquals("4", aPrefs.getString("music", null));
        assertEquals("2", aPrefs.getString("video", null));
        assertEquals("1", aPrefs.getString("podcast", null));
        aDriver.controller.resume();
        // settle() runs before the texts are read again, so that the screen rebuilt after resume
        // is the one checked.
        aDriver.settle();
        assertTrue(aDriver.texts().contains("(4)"));
    }

    /** Tiles that remain when the device answers the checks with these values. */
    private static List<HomeFragment.HomeScreenItems> tiles(final boolean pPodcast, final boolean pSecure, final boolean pIcs) {
        // The adapter only needs an inflater taken from the application, so no activity has to
        // run.
        HomeFragment.HomeItemAdapter aAdapter = new HomeFragment.HomeItemAdapter(LayoutInflater.from(RuntimeEnvironment.getApplication()));
        // Each check answers its callback at once with the flag given; the camera check always
        // answers false and chooseMedia does nothing.
        IDeviceData aDevice = new IDeviceData() {
            public void getIsPodcastAvaliable(Response<Boolean> pCallback) { pCallback.onSuccess(pPodcast); }
            public void isHttpSecure(Response<Boolean> pCallback) { pCallback.onSuccess(pSecure); }
            public void hasCamera(Response<Boolean> pCallback) { pCallback.onSuccess(false); }
            public void chooseMedia(SelectionOptions pOption) { }
            public void isICSPlus(Response<Boolean> pCallback) { pCallback.onSuccess(pIcs); }
        };
        // requestTotal returns false and getContentTotal never answers, so no counts arrive and
        // only the set of tiles is tested.
        IMusicData aMusic = new IMusicData() {
            public boolean requestTotal(Content pContent) { return false; }
            public void getContentTotal(Response<Integer> pResponse, Content pContent) { }
        };
        IVideoData aVideo = pCallback -> { };
        IPodcastData aPodcast = pCallback -> { };
        IAppController aController = pChange -> { };
        // The presenter is built only for what it does to the adapter; the reference is dropped.
        new HomeScreenPresenter(aAdapter, aController, aPodcast, aVideo, aMusic, aDevice);
        List<HomeFragment.HomeScreenItems> aItems = new ArrayList<HomeFragment.HomeScreenItems>();
        // Copies the adapter's items in index order, casting each one to a tile value.
        for (int i = 0; i < aAdapter.getCount(); i++) {
            aItems.add((HomeFragment.HomeScreenItems) aAdapter.getItem(i));
        }
        return aItems;
    }

    @Test
    public void eachCheckHidesItsTiles() {
        // Worked counts: all checks true gives 9; no podcast support drops PODCASTS (8); an
        // insecure connection drops WHATSNEW, PROFILE and ADD (6); no ICS drops YOUTUBE (8).
        assertEquals(9, tiles(true, true, true).size());
        List<HomeFragment.HomeScreenItems> aNoPodcast = tiles(false, true, true);
        assertFalse(aNoPodcast.contains(HomeFragment.HomeScreenItems.PODCASTS));
        assertEquals(8, aNoPodcast.size());
        List<HomeFragment.HomeScreenItems> aInsecure = tiles(true, false, true);
        assertFalse(aInsecure.contains(HomeFragment.HomeScreenItems.WHATSNEW));
        assertFalse(aInsecure.contains(HomeFragment.HomeScreenItems.PROFILE));
        assertFalse(aInsecure.contains(HomeFragment.HomeScreenItems.ADD));
        assertEquals(6, aInsecure.size());
        List<HomeFragment.HomeScreenItems> aOld = tiles(true, true, false);
        assertFalse(aOld.contains(HomeFragment.HomeScreenItems.YOUTUBE));
        assertEquals(8, aOld.size());
    }
}
