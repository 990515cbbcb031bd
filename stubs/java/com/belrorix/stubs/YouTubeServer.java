/*
 * Stand-in for YouTube's servers, which are not reachable here. It answers, from a data file of
 * playlists and videos (stubs/data/youtube.json), the requests that the app sends:
 * - https://gdata.youtube.com/feeds/api/playlists/ID : the JSON feed of the playlist's video links;
 * - https://gdata.youtube.com/feeds/api/videos/ID : the JSON entry with the video's title and duration;
 * - http://www.youtube.com/get_video_info?video_id=ID : the form-encoded stream map, or an errorcode;
 * - http://localhost/stream/ID?itag=N&signature=SIG : a few bytes of silence for a stream it named.
 * Both servers listen on this machine's loopback address; a hosts file (-Djdk.net.hosts.file)
 * points the two YouTube hosts there, and the TLS key is the test keystore stubs/data/stubs.p12.
 */
package com.belrorix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;


public class YouTubeServer {

    /** Where the streams that get_video_info names are served. */
    public static final String STREAM_URL = "http://localhost/stream/";

    public static final File DATA = new File("stubs/data/youtube.json");

    protected JSONObject mPlaylists = new JSONObject();
    protected JSONObject mVideos = new JSONObject();
    protected HttpsServer mGdata;
    protected HttpServer mWww;

    /**
     * Loads the data file and starts both servers. The file reads
     * {"playlists": [{"id", "videos": [video ids in order]}],
     *  "videos": [{"id", "title", "duration" (seconds), "streams": [{"itag", "type", "quality"}]
     *              or "errorcode" for a video whose get_video_info fails}]}.
     */
    public void start(File pData) throws IOException, JSONException, GeneralSecurityException {
        JSONObject aData = new JSONObject(new String(Files.readAllBytes(pData.toPath()), StandardCharsets.UTF_8));
        JSONArray aPlaylists = aData.getJSONArray("playlists");
        for (int i = 0; i < aPlaylists.length(); i++) {
            mPlaylists.put(aPlaylists.getJSONObject(i).getString("id"), aPlaylists.getJSONObject(i));
        }
        JSONArray aVideos = aData.getJSONArray("videos");
        for (int i = 0; i < aVideos.length(); i++) {
            mVideos.put(aVideos.getJSONObject(i).getString("id"), aVideos.getJSONObject(i));
        }

        InetAddress aHere = InetAddress.getLoopbackAddress();
        mGdata = HttpsServer.create(new InetSocketAddress(aHere, 443), 0);
        mGdata.setHttpsConfigurator(new HttpsConfigurator(SoundboardStubServer.tls()));
        mGdata.createContext("/feeds/api/playlists/", new Handler() {
            @Override
            void answer(HttpExchange pExchange, String pId, Map<String, String> pQuery) throws Exception {
                playlist(pExchange, pId);
            }
        });
        mGdata.createContext("/feeds/api/videos/", new Handler() {
            @Override
            void answer(HttpExchange pExchange, String pId, Map<String, String> pQuery) throws Exception {
                video(pExchange, pId);
            }
        });
        mWww = HttpServer.create(new InetSocketAddress(aHere, 80), 0);
        mWww.createContext("/get_video_info", new Handler() {
            @Override
            void answer(HttpExchange pExchange, String pId, Map<String, String> pQuery) throws Exception {
                videoInfo(pExchange, pQuery.get("video_id"));
            }
        });
        mWww.createContext("/stream/", new Handler() {
            @Override
            void answer(HttpExchange pExchange, String pId, Map<String, String> pQuery) throws Exception {
                stream(pExchange, pId, pQuery.get("itag"), pQuery.get("signature"));
            }
        });
        mGdata.start();
        mWww.start();
    }

    public void stop() {
        if (mGdata != null) {
            mGdata.stop(0);
            mWww.stop(0);
            mGdata = null;
            mWww = null;
        }
    }

    /** The playlist feed: {"feed": {"entry": [{"link": [{"href": ".../watch?v=ID"}]}, ...]}}. */
    protected void playlist(HttpExchange pExchange, String pId) throws Exception {
        JSONObject aPlaylist = mPlaylists.optJSONObject(pId);
        if (aPlaylist == null) {
            send(pExchange, 404, "text/plain", "Playlist not found");
            return;
        }
        JSONArray aIds = aPlaylist.getJSONArray("videos");
        JSONArray aEntries = new JSONArray();
        for (int i = 0; i < aIds.length(); i++) {
            // YouTube's feed entries carry a title and more besides the link; this stub gives each
            // entry only its watch link.
            JSONObject aLink = new JSONObject().put("href", "https://www.youtube.com/watch?v=" + aIds.getString(i));
            aEntries.put(new JSONObject().put("link", new JSONArray().put(aLink)));
        }
        send(pExchange, 200, "application/json; charset=UTF-8",
            new JSONObject().put("feed", new JSONObject().put("entry", aEntries)).toString());
    }

    /** The video entry: {"entry": {"title": {"$t": ...}, "media$group": {"yt$duration": {"seconds": ...}}}}. */
    protected void video(HttpExchange pExchange, String pId) throws Exception {
        JSONObject aVideo = mVideos.optJSONObject(pId);
        if (aVideo == null) {
            send(pExchange, 404, "text/plain", "Video not found");
            return;
        }
        JSONObject aEntry = new JSONObject()
            .put("title", new JSONObject().put("$t", aVideo.getString("title")))
            .put("media$group", new JSONObject()
                .put("yt$duration", new JSONObject().put("seconds", aVideo.getInt("duration"))));
        send(pExchange, 200, "application/json; charset=UTF-8", new JSONObject().put("entry", aEntry).toString());
    }

    /**
     * get_video_info: "errorcode=N" for a video that fails (100 for an unknown one), else
     * "url_encoded_fmt_stream_map=" with the encoded, comma separated streams, each
     * "url=...&sig=...&quality=...&type=...".
     */
    protected void videoInfo(HttpExchange pExchange, String pId) throws Exception {
        JSONObject aVideo = pId == null ? null : mVideos.optJSONObject(pId);
        if (aVideo == null || aVideo.has("errorcode")) {
            send(pExchange, 200, "application/x-www-form-urlencoded",
                "errorcode=" + (aVideo == null ? 100 : aVideo.getInt("errorcode")));
            return;
        }
        JSONArray aStreams = aVideo.getJSONArray("streams");
        List<String> aItems = new ArrayList<String>();
        for (int i = 0; i < aStreams.length(); i++) {
            JSONObject aStream = aStreams.getJSONObject(i);
            int aItag = aStream.getInt("itag");
            aItems.add("url=" + encode(STREAM_URL + encode(pId) + "?itag=" + aItag)
                + "&sig=" + signature(pId, aItag)
                + "&quality=" + encode(aStream.getString("quality"))
                + "&type=" + encode(aStream.getString("type")));
        }
        send(pExchange, 200, "application/x-www-form-urlencoded",
            "url_encoded_fmt_stream_map=" + encode(String.join(",", aItems)));
    }

    /** A few bytes of silence in the stream's type, when the video has that itag and the signature is the one it gave. */
    protected void stream(HttpExchange pExchange, String pId, String pItag, String pSignature) throws Exception {
        JSONObject aVideo = mVideos.optJSONObject(pId);
        JSONArray aStreams = aVideo == null ? null : aVideo.optJSONArray("streams");
        for (int i = 0; aStreams != null && i < aStreams.length(); i++) {
            JSONObject aStream = aStreams.getJSONObject(i);
            if (String.valueOf(aStream.getInt("itag")).equals(pItag) && signature(pId, aStream.getInt("itag")).equals(pSignature)) {
                // Unlike YouTube, which serves real media, this always sends 1024 zero bytes
                // whatever the type, with the type cut at its first ";".
                SoundboardStubServer.send(pExchange, 200, aStream.getString("type").split(";")[0], new byte[1024]);
                return;
            }
        }
        send(pExchange, 404, "text/plain", "Stream not found");
    }

    /** The signature that get_video_info gives a stream. */
    protected static String signature(String pId, int pItag) {
        // Unlike YouTube's stream signatures, this one never expires and is the same for a given
        // video and itag on every request.
        return Integer.toHexString((pId + "/" + pItag).hashCode());
    }

    protected static String encode(String pValue) throws UnsupportedEncodingException {
        return URLEncoder.encode(pValue, "UTF-8");
    }

    protected static void send(HttpExchange pExchange, int pStatus, String pType, String pBody) throws IOException {
        SoundboardStubServer.send(pExchange, pStatus, pType, pBody.getBytes(StandardCharsets.UTF_8));
    }

    /** Hands each request the rest of its path after the context and its decoded query. */
    abstract static class Handler implements HttpHandler {
        abstract void answer(HttpExchange pExchange, String pId, Map<String, String> pQuery) throws Exception;

        @Override
        public void handle(HttpExchange pExchange) throws IOException {
            try {
                String aRest = pExchange.getRequestURI().getPath().substring(pExchange.getHttpContext().getPath().length());
                answer(pExchange, aRest, SoundboardStubServer.query(pExchange));
            } catch (Exception ex) {
                send(pExchange, 500, "text/plain", String.valueOf(ex));
            }
        }
    }
}
