package com.belrorix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.belrorix.run.Driver;
import com.belrorix.run.ServerTest;
import com.belrorix.run.SongbirdRunner;
import com.facebook.android.Facebook;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * Recommended and trending artists, the Artist Page they open, and the top-fan share prompt,
 * against the Soundboard stand-in server and its data file.
 */
@RunWith(SongbirdRunner.class)
public class ExploreArtistsTest extends ServerTest {

    @Test
    public void recommendedAndTrendingListTheServersArtistsForTheUser() throws Exception {
        // Connect signs in, and the list is read once the server has answered.
        List<String> aTexts = start().tap("Explore").tap("Recommended artists").tap("Connect").texts();
        // Ann follows The Larks and Mira Vale: Cleo adds Red Canyon, Eve Night Owls.
        assertEquals(List.of("Recommended artists", "Red Canyon", "Night Owls"), aTexts);

        aTexts = mDriver.back().tap("Trending artists").texts();
        // Updates plus the likes on them: The Larks 6, Mira Vale 3, Red Canyon 1, Night Owls 1, Quiet Pines 0.
        assertEquals(List.of("Trending artists", "The Larks", "Mira Vale", "Red Canyon", "Night Owls", "Quiet Pines"), aTexts);
    }

    @Test
    public void aTileOpensTheArtistPageWithItsTopFansAndFeed() throws Exception {
        List<String> aTexts = start().tap("Explore").tap("Trending artists").tap("Connect").tap("The Larks").texts();
        // The page title comes first.
        assertEquals("The Larks", aTexts.get(0));
        // Uploads + comments + likes on The Larks' updates: Ben 4, Cleo 3, Ann and Dan 1, Eve none.
        Driver.assertInOrder(aTexts, "The Larks", "Ben Ortiz", "Cleo Park");
        // A fan with no activity on this artist is left out of the top fans.
        assertFalse(aTexts.contains("Eve Stone"));
        // The Larks' updates, newest first.
        Driver.assertInOrder(aTexts, "Dan Moss", "The Larks Signed vinyl", "The Larks Front row at The Larks");
        // One "Posted by" line for each of the artist's two updates.
        assertEquals(2, aTexts.stream().filter(t -> t.startsWith("Posted by")).count());
    }

    @Test
    public void anArtistWithNoUpdatesShowsTheEmptyRow() throws Exception {
        List<String> aTexts = start().tap("Explore").tap("Trending artists").tap("Connect").tap("Quiet Pines").texts();
        assertEquals("Quiet Pines", aTexts.get(0));
        assertTrue(aTexts.toString(), aTexts.contains(mDriver.activity.getString(R.string.artist_feed_empty)));
    }

    @Test
    public void theTopFanPromptPostsThroughFacebookAndCloses() throws Exception {
        // Counted first, so only the post added by this test is checked.
        int aPosts = Facebook.posts().size();
        start().tap(mDriver.topFanNotification("a1", "The Larks"));
        assertTrue(mDriver.texts().toString(), mDriver.texts().contains("You are one of The Larks's top fans! Share it on Facebook?"));

        mDriver.tap("Post");
        assertEquals(aPosts + 1, Facebook.posts().size());
        Bundle aPost = Facebook.posts().get(aPosts);
        assertEquals("I'm one of The Larks's top fans on Songbird.", aPost.getString("message"));
        // The link is the server's host followed by the artist id.
        assertEquals("https://" + mDriver.soundboard.host() + "/artists/a1", aPost.getString("link"));
        // After posting, the prompt closes and the main activity is shown.
        assertTrue(mDriver.activity instanceof Songbird);
    }
}
