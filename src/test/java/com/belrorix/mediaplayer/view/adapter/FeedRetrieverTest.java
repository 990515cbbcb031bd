/*
 * Tests FeedRetriever paging against the Soundboard DATA set for user u4. requestAdditional is
 * called twice in a row and the test waits. It then expects a single update, a feed of one item
 * with ID p4, and the feed marked complete.
 */
package com.belrorix.mediaplayer.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrorix.run.Driver;
import com.belrorix.run.ServerTest;
import com.belrorix.run.SongbirdRunner;
import com.belrorix.stubs.SoundboardStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * FeedRetriever's paging against the Soundboard stand-in server: Dan (u4) sees p4 only.
 */
@RunWith(SongbirdRunner.class)
public class FeedRetrieverTest extends ServerTest {

    @Test
    public void requestAdditionalAsksForOnePageAtATimeAndAShortPageEndsTheFeed() throws Exception {
        // Only the server is set up with the DATA set; no activity is started, since the retriever
        // runs on its own.
        mDriver = new Driver(Driver.MEDIA).soundboard(SoundboardStubServer.DATA);
        final AtomicInteger aUpdates = new AtomicInteger();
        FeedRetriever aRetriever = new FeedRetriever(new Runnable() {
            @Override
            public void run() {
                aUpdates.incrementAndGet();
            }
        }, "u4", null);

        // The second call comes at once, while the first page is still pending.
        aRetriever.requestAdditional();
        aRetriever.requestAdditional();
        // Polls for the first update for at most 200 × 10 ms, which is 2 seconds.
        for (int i = 0; i < 200 && aUpdates.get() == 0; i++) {
            Thread.sleep(10);
        }
        // The extra 300 ms gives any second page time to arrive, so a count of 1 shows there was
        // no further update.
        Thread.sleep(300);
        assertEquals(1, aUpdates.get());
        assertEquals(1, aRetriever.getFeedCount());
        assertEquals("p4", aRetriever.getFeedItem(0).getFeedID());
        assertTrue(aRetriever.isFeedComplete());
    }
}
