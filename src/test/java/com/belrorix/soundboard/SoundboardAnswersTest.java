package com.belrorix.soundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrorix.soundboard.data.ArtistInfo;
import com.belrorix.soundboard.data.CollectionImage;
import com.belrorix.soundboard.data.Comment;
import com.belrorix.soundboard.task.RetrieveCollection;
import com.belrorix.soundboard.task.RetrieveComments;
import com.belrorix.run.SongbirdRunner;
import com.belrorix.stream.StreamException;
import com.belrorix.stubs.SoundboardStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * The stand-in server's answers as the tasks parse them.
 */
@RunWith(SongbirdRunner.class)
public class SoundboardAnswersTest {

    private SoundboardStubServer mServer;

    /** What a task reported: its result, or the failure. */
    static class Outcome<T> implements SoundboardListener<T> {
        T result;
        StreamException failure;
        boolean failed;

        public void onSuccess(T pResult) {
            result = pResult;
        }

        public void onFailure(String pError, StreamException pException) {
            failed = true;
            failure = pException;
        }
    }

    @Before
    public void start() throws Exception {
        mServer = SoundboardStubServer.start(SoundboardStubServer.DATA);
        System.setProperty(SoundboardServer.HOST_SETTING, mServer.host());
    }

    @After
    public void stop() {
        mServer.stop();
    }

    @Test
    public void anArtistWithoutPictureOrFollowHasEmptyFields() {
        Outcome<List<ArtistInfo>> aTrending = new Outcome<List<ArtistInfo>>();
        new RetrieveCollection(SoundboardServer.get(), "u4", RetrieveCollection.TRENDING, aTrending).run();
        // Most updates and likes first: The Larks (2 updates, 3 likes), then Mira Vale (1, 2).
        assertEquals("The Larks", aTrending.result.get(0).getArtistName());
        ArtistInfo aMira = aTrending.result.get(1);
        assertEquals("Mira Vale", aMira.getArtistName());
        assertEquals(CollectionImage.STATUS.PENDING, aMira.getImage().getStatus());
        assertNull(aMira.getArtistPhoto());
        assertFalse(aMira.isCollected());
        assertEquals(CollectionImage.STATUS.COMPLETED, aTrending.result.get(0).getImage().getStatus());
    }

    @Test
    public void anUpdateWithNoCommentsIsAnEmptyList() {
        Outcome<List<Comment>> aComments = new Outcome<List<Comment>>();
        new RetrieveComments(SoundboardServer.get(), "p4", aComments).run();
        assertTrue(aComments.result.isEmpty());
    }

    @Test
    public void anUnknownUpdateIsAnHttpError() {
        Outcome<List<Comment>> aComments = new Outcome<List<Comment>>();
        new RetrieveComments(SoundboardServer.get(), "nope", aComments).run();
        assertTrue(aComments.failed);
        assertEquals(404, aComments.failure.getStatus());
    }
}
