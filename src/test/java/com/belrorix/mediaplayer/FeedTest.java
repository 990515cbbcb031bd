/*
 * Tests What's New rows, their like and comment counts, the likers and comments screens, and the
 * profiles, reading both the screen and the server's data. The helpers find a row's view by list
 * position, tap it and let mDriver settle. They also count the server's likes and comments for an
 * update, so each test can compare what is shown with what is stored.
 */
package com.belrorix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.mediaplayer.activities.CommentsActivity;
import com.belrorix.mediaplayer.activities.LikersActivity;
import com.belrorix.run.Driver;
import com.belrorix.run.ServerTest;
import com.belrorix.run.SongbirdRunner;
import com.facebook.android.Facebook;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/**
 * What's New, its rows' likes, comments and likers, and the profiles, signed in as Ann against the
 * Soundboard stand-in server. Ann follows The Larks, and Mira Vale once signed in, so her feed holds
 * p3 (Mira Vale), p2 and p1 (The Larks), newest first.
 */
@RunWith(SongbirdRunner.class)
public class FeedTest extends ServerTest {

    private Driver whatsNew() throws Exception {
        return start().tap("What's New").tap("Connect");
    }

    /** The view pId of the feed's row pPosition. */
    private View row(int pPosition, int pId) {
        ListView aList = (ListView) mDriver.activity.findViewById(R.id.playlist_listing_list);
        // ListView keeps child views only for visible rows, so the adapter position is made
        // relative to the first visible one; a row out of view gives a null child.
        return aList.getChildAt(pPosition - aList.getFirstVisiblePosition()).findViewById(pId);
    }

    private String text(int pPosition, int pId) {
        return ((TextView) row(pPosition, pId)).getText().toString();
    }

    private void tap(View pView) {
        pView.performClick();
        mDriver.settle();
    }

    private int serverCount(String pTable, String pUpdate) throws Exception {
        JSONArray aRows = mDriver.soundboard.data().getJSONArray(pTable);
        int aCount = 0;
        for (int i = 0; i < aRows.length(); i++) {
            // Counts the rows of the given table whose "update" field matches, for example the
            // likes on p3.
            aCount += aRows.getJSONObject(i).getString("update").equals(pUpdate) ? 1 : 0;
        }
        return aCount;
    }

    private boolean annLikes(String pUpdate) throws Exception {
        JSONArray aLikes = mDriver.soundboard.data().getJSONArray("likes");
        for (int i = 0; i < aLikes.length(); i++) {
            JSONObject aLike = aLikes.getJSONObject(i);
            // u1 is the signed-in user, so this tells whether that user's like is stored for the
            // update.
            if (aLike.getString("user").equals("u1") && aLike.getString("update").equals(pUpdate)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void whatsNewListsTheSignedInUsersUpdatesNewestFirst() throws Exception {
        List<String> aTexts = whatsNew().texts();
        int aP3 = aTexts.indexOf("Mira Vale Mira Vale live");
        int aP2 = aTexts.indexOf("The Larks Signed vinyl");
        int aP1 = aTexts.indexOf("The Larks Front row at The Larks");
        // All three indexes must be found and must rise from p3 to p1, which proves newest-first
        // order.
        assertTrue(aTexts.toString(), aP3 >= 0 && aP3 < aP2 && aP2 < aP1);
        assertTrue(aTexts.contains("Posted by Ben Ortiz"));
        assertFalse(aTexts.contains("Red Canyon Red Canyon tour poster"));
        // p1: 2 likes, 2 comments; Ann likes p2 already, so its button offers Unlike.
        assertEquals("2", text(2, R.id.mosaic_feed_like_count));
        assertEquals("2", text(2, R.id.mosaic_feed_comment_count));
        assertEquals("Unlike", text(1, R.id.mosaic_feed_artist_like));
    }

    @Test
    public void likeAndUnlikeChangeTheCountOnScreenAndOnTheServer() throws Exception {
        whatsNew();
        // The first "Like" text on screen belongs to row 0, p3, since p2's button already reads
        // Unlike; its count goes from 2 to 3.
        mDriver.tap("Like");
        assertEquals("3", text(0, R.id.mosaic_feed_like_count));
        assertEquals("Unlike", text(0, R.id.mosaic_feed_artist_like));
        assertEquals(3, serverCount("likes", "p3"));
        assertTrue(annLikes("p3"));

        // Tapping the same row's like container again unlikes, returning both the screen and the
        // server count to 2.
        tap(row(0, R.id.mosaic_feed_artist_like_container));
        assertEquals("2", text(0, R.id.mosaic_feed_like_count));
        assertEquals("Like", text(0, R.id.mosaic_feed_artist_like));
        assertEquals(2, serverCount("likes", "p3"));
        assertFalse(annLikes("p3"));
    }

    @Test
    public void commentsListPostAndTheFeedCountFollows() throws Exception {
        whatsNew();
        // Row 2 is p1, and tapping its comment count opens the comments screen.
        tap(row(2, R.id.mosaic_feed_comment_count));
        assertTrue(mDriver.activity instanceof CommentsActivity);
        List<String> aTexts = mDriver.texts();
        assertTrue(aTexts.toString(), aTexts.containsAll(List.of("Cleo Park", "Great night!", "Ben Ortiz", "Best set of the year")));

        // An empty comment is not sent.
        mDriver.activity.findViewById(R.id.comment_list_post).performClick();
        mDriver.settle();
        // The server still has 2 comments for p1 after a post with an empty field.
        assertEquals(2, serverCount("comments", "p1"));

        // The comment carries non-ASCII characters, to check that they reach the server and come
        // back intact.
        aTexts = mDriver.type("See you next tour ♪ café").tap("Post").texts();
        assertTrue(aTexts.toString(), aTexts.containsAll(List.of("Ann Lee", "See you next tour ♪ café")));
        assertEquals(3, serverCount("comments", "p1"));

        mDriver.back();
        // After going back, p1's row shows 3, matching the server.
        assertEquals("3", text(2, R.id.mosaic_feed_comment_count));
    }

    @Test
    public void likersShowsTheUpdatesLikers() throws Exception {
        whatsNew();
        // Tapping p1's like count opens the likers screen, which must list only the users who
        // liked it.
        tap(row(2, R.id.mosaic_feed_like_count));
        assertTrue(mDriver.activity instanceof LikersActivity);
        List<String> aTexts = mDriver.texts();
        assertTrue(aTexts.toString(), aTexts.containsAll(List.of("Cleo Park", "Dan Moss")));
        assertFalse(aTexts.contains("Ben Ortiz"));
    }

    @Test
    public void profilesShowFollowingAndLikesOfTheSignedInUserAndOfAPoster() throws Exception {
        List<String> aTexts = start().tap("Profile").tap("Connect").texts();
        assertTrue(aTexts.toString(), aTexts.containsAll(List.of("Ann Lee", "The Larks", "Mira Vale")));
        aTexts = mDriver.tap("Likes").texts();
        assertTrue(aTexts.toString(), aTexts.contains("The Larks Signed vinyl"));
        // Share offers Facebook, whose dialog posts the profile's link.
        mDriver.tap("Share");
        // The share choices are read from the latest alert dialog; its first item is built from
        // the adapter and checked to be Facebook before it is clicked.
        ListView aTargets = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.simple_list);
        View aFacebook = aTargets.getAdapter().getView(0, null, aTargets);
        assertEquals("Facebook", ((TextView) aFacebook.findViewById(R.id.face_list_item_text)).getText().toString());
        aTargets.performItemClick(aFacebook, 0, 0);
        // The newest Facebook post must link to the signed-in user's profile, u1.
        assertTrue(Facebook.posts().get(Facebook.posts().size() - 1).getString("link").endsWith("/profiles/u1"));

        // One back leaves the profile for home.
        assertTrue(mDriver.back().activity instanceof Songbird);
        aTexts = mDriver.tap("What's New").tap("Posted by Ben Ortiz").texts();
        assertTrue(aTexts.toString(), aTexts.containsAll(List.of("Ben Ortiz", "The Larks", "Mira Vale")));
        // Another user's profile has no Share action, and its likes list leaves out the update
        // that user did not like.
        assertFalse(aTexts.contains("Share"));
        aTexts = mDriver.tap("Likes").texts();
        assertTrue(aTexts.toString(), aTexts.contains("The Larks Signed vinyl"));
        assertFalse(aTexts.contains("Mira Vale Mira Vale live"));
    }
}
