/*
 * Tests the library screens run with the MEDIA data. They tap from the home screen into Music and
 * its sub-tiles, into Video and Podcasts, and into Search, and compare the texts shown below the
 * title bar with fixed lists. They also check that leaving Music leaves its counts in the
 * "musicFragment" preferences.
 */
package com.belrorix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.belrorix.run.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.belrorix.run.SongbirdRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(SongbirdRunner.class)
public class LibraryTest {

    /**
     * The four song titles, in the order both the Songs list and an empty search show them.
     */
    private static final List<String> SONGS = Arrays.asList("Blue Morning", "Silver Rain", "Open Road", "Night Train");

    /** The texts below the title bar. */
    private static List<String> shown(Driver pDriver) {
        List<String> aTexts = pDriver.texts();
        // Drops the first text, the title bar, and assumes at least one text is on screen; the
        // result is a view backed by the driver's list.
        return aTexts.subList(1, aTexts.size());
    }

    @Test
    public void musicShowsTheCountsOfBothVolumesAndCachesThem() throws Exception {
        Driver aDriver = new Driver(Driver.MEDIA).start().tap("Music");
        // Songs: 3 on external storage and 1 on the phone, the podcast left out; genres: 2 and 1.
        assertEquals(Arrays.asList("Playlists", "(1)", "Artists", "(2)", "Songs", "(4)", "Albums", "(2)", "Genres", "(3)"),
            shown(aDriver));
        // back() returns to the home screen, and the YouTube tile shows that it did.
        aDriver.back();
        assertTrue(aDriver.texts().contains("YouTube"));
        SharedPreferences aCache = aDriver.activity.getSharedPreferences("musicFragment", 0);
        // The cache keys are upper-case kind names, and the counts are stored as strings.
        assertEquals("4", aCache.getString("SONG", null));
        assertEquals("3", aCache.getString("GENRE", null));
    }

    @Test
    public void eachTileListsTheRowsOfItsKind() throws Exception {
        Driver aDriver = new Driver(Driver.MEDIA).start().tap("Music");
        assertEquals(SONGS, shown(aDriver.tap("Songs")));
        // tap() and back() return the driver, so each back() leaves a sub-list for the Music
        // screen before the next tile is tapped.
        assertEquals(Arrays.asList("Dawn", "Highways"), shown(aDriver.back().tap("Albums")));
        assertEquals(Arrays.asList("The Larks", "Mira Vale"), shown(aDriver.back().tap("Artists")));
        assertEquals(Arrays.asList("Folk", "Rock", "Jazz"), shown(aDriver.back().tap("Genres")));
        assertEquals(Arrays.asList("Favourites"), shown(aDriver.back().tap("Playlists")));
        // Two backs go from a Music sub-list past Music to the home screen, where the Video tile
        // is.
        assertEquals(Arrays.asList("Concert Clip", "Holiday"), shown(aDriver.back().back().tap("Video")));
        assertEquals(Arrays.asList("Tech Talk 12"), shown(aDriver.back().tap("Podcasts")));
    }

    @Test
    public void searchNarrowsTheSongsByTitle() throws Exception {
        Driver aDriver = new Driver(Driver.MEDIA).start().tap("Search");
        assertEquals(SONGS, shown(aDriver));
        // The box shows the text typed, above the songs whose title holds it.
        assertEquals(Arrays.asList("morn", "Blue Morning"), shown(aDriver.type("morn")));
        // No song title holds "Tech", so only the typed text is left; the podcast with that word
        // is not searched.
        assertEquals(Arrays.asList("Tech"), shown(aDriver.type("Tech")));
        // Clear empties the box and brings back all four songs.
        assertEquals(SONGS, shown(aDriver.tap("Clear")));
    }
}
