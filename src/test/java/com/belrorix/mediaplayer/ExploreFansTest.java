/*
 * Checks the Explore screen's fan lists after signing in: top fans ranked by activity, fans who
 * follow the same artists, an empty follow list, a stopped server, a failed sign-in, and a picture
 * fetch that first returns nothing. Each test starts the app through ServerTest and reads the
 * screen texts, except the last. The last one drives RequestCacheClean alone on its own
 * single-thread executor.
 */
package com.belrorix.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.belrorix.mediaplayer.view.RequestCache;
import com.belrorix.mediaplayer.view.RequestCacheClean;
import com.belrorix.run.Driver;
import com.belrorix.run.ServerTest;
import com.belrorix.run.SongbirdRunner;
import com.belrorix.stubs.SoundboardStubServer;
import com.facebook.android.Facebook;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The Explore screen's fan views, signed in through MosaicLoginView, against the Soundboard
 * stand-in server and its data file.
 */
@RunWith(SongbirdRunner.class)
public class ExploreFansTest extends ServerTest {

    @Test
    public void topFansAsksToSignInThenShowsFansRankedFromTheServer() throws Exception {
        start().tap("Explore").tap("Top fans");
        // Before signing in, Top fans offers Connect.
        assertTrue(mDriver.texts().toString(), mDriver.texts().contains("Connect"));

        List<String> aTexts = mDriver.tap("Connect").texts();
        // uploads + comments + likes given: Ben 5, Cleo 4, Eve 3, Dan 2, Ann 1.
        Driver.assertInOrder(aTexts, "Top fans", "Ben Ortiz", "Cleo Park", "Eve Stone", "Dan Moss", "Ann Lee");
        // Ben's badge: comments 2, likes 1, uploads 2.
        assertEquals(List.of("2", "1", "2"), aTexts.subList(aTexts.indexOf("Ben Ortiz") + 1, aTexts.indexOf("Ben Ortiz") + 4));
        // The first run followed the local artist the server knows and Ann did not follow yet.
        assertEquals(9, mDriver.soundboard.data().getJSONArray("follows").length());
    }

    @Test
    public void similarFansShowsTheSignedInUsersSimilarFans() throws Exception {
        List<String> aTexts = start().tap("Explore").tap("Similar fans").tap("Connect").texts();
        // Ann follows The Larks and Mira Vale: Ben shares both, Cleo and Eve one each, Dan none.
        Driver.assertInOrder(aTexts, "Similar fans", "Ben Ortiz", "Cleo Park", "Eve Stone");
        // A fan who shares no artist and the signed-in user are both left out.
        assertFalse(aTexts.contains("Dan Moss"));
        assertFalse(aTexts.contains("Ann Lee"));
    }

    @Test
    public void noSimilarFansEndTheLoading() throws Exception {
        // A copy of the data file with its follows emptied is written to a temporary file, and a
        // fresh Driver starts against that copy.
        JSONObject aData = new JSONObject(new String(Files.readAllBytes(SoundboardStubServer.DATA.toPath()), "UTF-8"));
        aData.put("follows", new JSONArray());
        File aFile = File.createTempFile("soundboard", ".json");
        aFile.deleteOnExit();
        Files.write(aFile.toPath(), aData.toString().getBytes("UTF-8"));
        mDriver = new Driver(Driver.MEDIA).soundboard(aFile).start();
        // Only the header remains, which shows that the load finished with no rows.
        assertEquals("[Similar fans]", mDriver.tap("Explore").tap("Similar fans").tap("Connect").texts().toString());
    }

    @Test
    public void aServerThatIsDownShowsTheNetworkError() throws Exception {
        // Signing in first and going back means Similar fans needs no Connect once the server is
        // stopped.
        start().tap("Explore").tap("Top fans").tap("Connect").back();
        mDriver.soundboard.stop();
        List<String> aTexts = mDriver.tap("Similar fans").texts();
        assertEquals(mDriver.activity.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
        assertEquals("[Similar fans]", aTexts.toString());
    }

    @Test
    public void aSignInThatFailsOffersConnectAgainTheNextTime() throws Exception {
        // Facebook knows no profile for 9999, so its "me" request fails after the sign-in.
        System.setProperty(Facebook.USER_SETTING, "9999");
        try {
            start().tap("Explore").tap("Top fans").tap("Connect");
        } finally {
            // The finally block restores the normal user even if the sign-in throws, so the retry
            // and later tests sign in as usual.
            System.setProperty(Facebook.USER_SETTING, Driver.USER);
        }
        // After the failed sign-in, Top fans offers Connect again, and this time the ranked list
        // appears.
        Driver.assertInOrder(mDriver.tap("Top fans").tap("Connect").texts(), "Top fans", "Ben Ortiz", "Cleo Park");
    }

    @Test
    public void aPictureThatCouldNotBeFetchedIsFetchedWhenAskedAgain() throws Exception {
        final AtomicInteger aFetches = new AtomicInteger();
        ExecutorService aExecutor = Executors.newSingleThreadExecutor();
        RequestCacheClean aCache = new RequestCacheClean(new RequestCache.Delegate<Bitmap>() {
            public Bitmap getItem(String pKey) {
                // The first fetch gets nothing, as when the network is down.
                return (aFetches.incrementAndGet() == 1) ? null : Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            }
            public int getSize(Bitmap pItem) { return 16; }
            public void onUpdate() { }
        }, 1024, aExecutor);
        aCache.request("1002");
        // The executor has one thread and runs tasks in order, so waiting on an empty task also
        // waits for the fetch that request queued.
        aExecutor.submit(() -> { }).get();
        aCache.request("1002");
        aExecutor.submit(() -> { }).get();
        // The null from the first fetch must not be kept, so the second request fetches again and
        // the item is then present.
        assertNotNull(aCache.getItem("1002"));
    }
}
