package com.belrorix.soundboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belrorix.data.ISoundboard;
import com.belrorix.soundboard.data.ArtistInfo;
import com.belrorix.soundboard.data.CollectionImage;
import com.belrorix.soundboard.data.Comment;
import com.belrorix.soundboard.task.RetrieveArtists;
import com.belrorix.soundboard.task.RetrieveCollection;
import com.belrorix.soundboard.task.RetrieveComments;
import com.belrorix.soundboard.task.RetrieveTopFans;
import com.belrorix.soundboard.task.UGCMediaUpload;
import com.belrorix.soundboard.task.UnFollowArtist;
import com.belrorix.run.SongbirdRunner;
import com.belrorix.stream.RequestParameter;
import com.belrorix.stream.StreamException;
import com.belrorix.stubs.SoundboardStubServer;

import org.json.JSONObject;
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
        /**
         * Set by onFailure even when it passes no exception, so a failure can be detected without
         * relying on failure; result stays null unless onSuccess ran.
         */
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
        // The port is chosen when the server listens, so the host setting can only be set after
        // start(); the HTML test sets it again for the server that replaces this one.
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

    @Test
    public void anAnswerThatIsNotJsonIsAFailure() throws Exception {
        // The seeded server is stopped before its replacement is assigned to mServer, so stop() in
        // @After then shuts the replacement down.
        mServer.stop();
        // The server answers these requests, and the upload that u2's target names, with a page.
        mServer = new SoundboardStubServer(SoundboardStubServer.DATA) {
            {
                // This initializer runs after the superclass constructor, which has already called
                // the overriding routes(), so every route exists before listen() starts answering.
                listen();
            }

            @Override
            protected void routes() {
                for (String aPath : new String[] {"/users/trending", "/search", "/updates/p1/comments", "/users/u1/s3config"}) {
                    route("GET", aPath, r -> "<html>Busy</html>");
                }
                route("DELETE", "/users/u1/artists/a1", r -> "<html>Busy</html>");
                // u2's target sends the upload to /busy on this server; host() is read only when
                // the request arrives, after listen() has bound the port.
                route("GET", "/users/u2/s3config", r -> new JSONObject().put("url", "https://" + host() + "/busy").put("data", new JSONObject()));
                route("POST", "/busy", r -> "<html>Busy</html>");
                // dispatch() takes the first route whose pattern and method both match, so these
                // routes, added before super.routes(), shadow the seeded ones for the same paths.
                super.routes();
            }
        };
        System.setProperty(SoundboardServer.HOST_SETTING, mServer.host());
        SoundboardServer aServer = SoundboardServer.get();
        Outcome<List<ISoundboard.FanData>> aFans = new Outcome<List<ISoundboard.FanData>>();
        new RetrieveTopFans(aServer, aFans).run();
        Outcome<List<ArtistInfo>> aArtists = new Outcome<List<ArtistInfo>>();
        new RetrieveArtists(aServer, aArtists, "lark", 20).run();
        Outcome<List<Comment>> aComments = new Outcome<List<Comment>>();
        new RetrieveComments(aServer, "p1", aComments).run();
        Outcome<String> aUnfollow = new Outcome<String>();
        new UnFollowArtist(aServer, "u1", "a1", aUnfollow).run();
        // Any existing file serves as the photo: u1's upload fails at its HTML target before
        // posting, and the /busy route never reads the form.
        String aPhoto = SoundboardStubServer.DATA.getPath();
        Outcome<List<RequestParameter>> aTarget = new Outcome<List<RequestParameter>>();
        new UGCMediaUpload(aServer, "u1", "a1", "Front row", aPhoto, aTarget).run();
        Outcome<List<RequestParameter>> aUpload = new Outcome<List<RequestParameter>>();
        new UGCMediaUpload(aServer, "u2", "a1", "Front row", aPhoto, aUpload).run();
        // All six tasks must report a failure; no result is checked.
        for (Outcome<?> aOutcome : List.of(aFans, aArtists, aComments, aUnfollow, aTarget, aUpload)) {
            assertTrue(aOutcome.failed);
        }
    }
}
