/*
 * Stand-in for the Soundboard server: an HTTPS server on localhost (TLS key from the test
 * keystore stubs/data/stubs.p12) holding users, artists, follows, updates, likes, comments and
 * playlists in memory, seeded from a data file (stubs/data/soundboard.json). Each answer is
 * computed from that data: top fans ranked by their counts, similar fans by the artists they
 * share, a posted comment then listed, a like then counted. Signing in (POST /login) sets a
 * session cookie that names the user for the requests that follow. A route is a method, a path
 * pattern and a handler; routes() lists them. A photo upload asks for its target (s3config), then
 * posts a multipart form there; the photo is kept, served at the URL that the upload answers and
 * added as an update with that picture. The playlists' thumbnails and the pictures of the data's
 * updates are served from the files of stubs/data/images.
 */
package com.belrorix.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SoundboardStubServer {

    public static final File DATA = new File("stubs/data/soundboard.json");
    public static final File KEYSTORE = new File("stubs/data/stubs.p12");

    /** An answer with an HTTP error status. */
    public static class HttpError extends RuntimeException {
        final int mStatus;

        HttpError(int pStatus, String pMessage) {
            super(pMessage);
            mStatus = pStatus;
        }
    }

    /** One request: the path's groups, the query, the JSON body and the signed-in user. */
    public static class Request {
        public String method;
        public Matcher path;
        public Map<String, String> query;
        public JSONObject body;
        public JSONObject user;
        public String session;
        /** The cookies that the answer sets. */
        public Map<String, String> cookies = new HashMap<String, String>();
        /** The body as sent and its type (a multipart form is not read as JSON). */
        public byte[] raw;
        public String type;

        String arg(int pGroup) {
            return path.group(pGroup);
        }

        int num(String pName, int pDefault) {
            return query.containsKey(pName) ? Integer.parseInt(query.get(pName)) : pDefault;
        }

        JSONObject me() {
            if (user == null) {
                throw new HttpError(401, "Not signed in");
            }
            return user;
        }
    }

    public interface Handler {
        Object answer(Request pRequest) throws JSONException;
    }

    static class Route {
        String mMethod;
        Pattern mPattern;
        Handler mHandler;

        Route(String pMethod, String pPattern, Handler pHandler) {
            mMethod = pMethod;
            mPattern = Pattern.compile(pPattern);
            mHandler = pHandler;
        }
    }

    protected final JSONObject mData;
    protected final Map<String, String> mSessions = new HashMap<String, String>();
    protected final List<Route> mRoutes = new ArrayList<Route>();
    protected HttpsServer mServer;
    protected int mNextId = 1;

    public SoundboardStubServer(File pData) throws IOException, JSONException {
        mData = new JSONObject(new String(Files.readAllBytes(pData.toPath()), StandardCharsets.UTF_8));
        for (String aTable : new String[]{"users", "artists", "follows", "updates", "likes", "comments", "playlists"}) {
            if (!mData.has(aTable)) {
                mData.put(aTable, new JSONArray());
            }
        }
        routes();
    }

    /** Starts a server on localhost, on a free port, answering from the data file. */
    public static SoundboardStubServer start(File pData) throws Exception {
        SoundboardStubServer aServer = new SoundboardStubServer(pData);
        aServer.listen();
        return aServer;
    }

    /** host:port, as the app's host setting takes it. */
    public String host() {
        return "localhost:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The data as it stands now, for checks. */
    public synchronized JSONObject data() {
        return mData;
    }

    /** TLS with the test key of KEYSTORE, for this server and YouTubeServer. */
    static SSLContext tls() throws IOException, GeneralSecurityException {
        KeyStore aStore = KeyStore.getInstance("PKCS12");
        char[] aPassword = "songbird".toCharArray();
        InputStream aIn = new FileInputStream(KEYSTORE);
        try {
            aStore.load(aIn, aPassword);
        } finally {
            aIn.close();
        }
        KeyManagerFactory aKeys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        aKeys.init(aStore, aPassword);
        SSLContext aContext = SSLContext.getInstance("TLS");
        aContext.init(aKeys.getKeyManagers(), null, null);
        return aContext;
    }

    protected void listen() throws Exception {
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls()));
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", this::handle);
        mServer.createContext("/images/", this::image);
        mServer.createContext("/ugc/", this::ugcPhoto);
        mServer.start();
    }

    protected void route(String pMethod, String pPattern, Handler pHandler) {
        mRoutes.add(new Route(pMethod, pPattern, pHandler));
    }

    protected void routes() {
        route("GET", "/app_details", r -> mData.getJSONObject("app"));
        route("POST", "/login", this::login);
        route("GET", "/users/trending", r -> fans(null, r.num("limit", 20)));
        route("GET", "/users/([^/]+)/similar", r -> similar(user(r.arg(1))));
        route("GET", "/artists/([^/]+)/top_fans", r -> fans(artist(r.arg(1)).getString("id"), r.num("limit", 20)));
        route("GET", "/updates/([^/]+)/comments", r -> comments(update(r.arg(1)).getString("id")));
        route("POST", "/updates/([^/]+)/comments", this::comment);
        route("GET", "/updates/([^/]+)/likers", r -> likers(update(r.arg(1)).getString("id")));
        route("POST", "/updates/([^/]+)/like", r -> like(r, true));
        route("DELETE", "/updates/([^/]+)/like", r -> like(r, false));
        route("GET", "/users/([^/]+)/feed", r -> page(feed(user(r.arg(1)).getString("id"), null, r), r));
        route("GET", "/users/([^/]+)/likes", r -> page(likes(user(r.arg(1)).getString("id"), r), r));
        route("GET", "/artists/([^/]+)/feed", r -> feed(null, artist(r.arg(1)).getString("id"), r));
        route("GET", "/users/([^/]+)/artists", r -> artistList(followed(user(r.arg(1)).getString("id")), r));
        route("POST", "/users/([^/]+)/artists", this::follow);
        route("GET", "/users/([^/]+)/recommended_artists", r -> recommended(user(r.arg(1)).getString("id"), r));
        route("GET", "/users/([^/]+)/trending_artists", r -> trending(r));
        route("GET", "/search", r -> search(r.query.get("q"), r.num("max", 10), r));
        ugcRoutes();
        playlistRoutes();
    }

    protected void handle(HttpExchange pExchange) throws IOException {
        int aStatus = 200;
        String aBody;
        Request aRequest = new Request();
        try {
            aRequest.method = pExchange.getRequestMethod();
            aRequest.query = query(pExchange);
            String aCookie = pExchange.getRequestHeaders().getFirst("Cookie");
            if (aCookie != null) {
                for (String aPart : aCookie.split(";\\s*")) {
                    if (aPart.startsWith("session=")) {
                        aRequest.session = aPart.substring(8);
                    }
                }
            }
            byte[] aIn = readAll(pExchange.getRequestBody());
            aRequest.raw = aIn;
            aRequest.type = pExchange.getRequestHeaders().getFirst("Content-Type");
            if (aIn.length > 0 && !String.valueOf(aRequest.type).startsWith("multipart/")) {
                aRequest.body = new JSONObject(new String(aIn, StandardCharsets.UTF_8));
            }
            aBody = String.valueOf(dispatch(pExchange.getRequestURI().getPath(), aRequest));
        } catch (HttpError e) {
            aStatus = e.mStatus;
            aBody = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (JSONException e) {
            aStatus = 400;
            aBody = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        for (Map.Entry<String, String> aCookie : aRequest.cookies.entrySet()) {
            pExchange.getResponseHeaders().add("Set-Cookie", aCookie.getKey() + "=" + aCookie.getValue() + "; Path=/");
        }
        send(pExchange, aStatus, "application/json; charset=utf-8", aBody.getBytes(StandardCharsets.UTF_8));
    }

    protected synchronized Object dispatch(String pPath, Request pRequest) throws JSONException {
        boolean aPathKnown = false;
        for (Route aRoute : mRoutes) {
            Matcher aMatch = aRoute.mPattern.matcher(pPath);
            if (aMatch.matches()) {
                aPathKnown = true;
                if (aRoute.mMethod.equals(pRequest.method)) {
                    pRequest.path = aMatch;
                    String aUserId = (pRequest.session == null) ? null : mSessions.get(pRequest.session);
                    pRequest.user = (aUserId == null) ? null : find("users", "id", aUserId);
                    return aRoute.mHandler.answer(pRequest);
                }
            }
        }
        throw new HttpError(aPathKnown ? 405 : 404, "No route for " + pRequest.method + " " + pPath);
    }

    // ---- the data ----

    protected JSONObject find(String pTable, String pKey, String pValue) throws JSONException {
        List<JSONObject> aRows = rows(pTable, pKey, pValue);
        return aRows.isEmpty() ? null : aRows.get(0);
    }

    protected List<JSONObject> rows(String pTable, String pKey, String pValue) throws JSONException {
        List<JSONObject> aFound = new ArrayList<JSONObject>();
        JSONArray aRows = mData.getJSONArray(pTable);
        for (int i = 0; i < aRows.length(); i++) {
            if (pKey == null || aRows.getJSONObject(i).optString(pKey).equals(pValue)) {
                aFound.add(aRows.getJSONObject(i));
            }
        }
        return aFound;
    }

    protected JSONObject must(String pTable, String pId) throws JSONException {
        JSONObject aRow = find(pTable, "id", pId);
        if (aRow == null) {
            throw new HttpError(404, "No such " + pTable + " " + pId);
        }
        return aRow;
    }

    protected JSONObject user(String pId) throws JSONException {
        return must("users", pId);
    }

    protected JSONObject artist(String pId) throws JSONException {
        return must("artists", pId);
    }

    protected JSONObject update(String pId) throws JSONException {
        return must("updates", pId);
    }

    /** The id of the user that the path names, who must be the one signed in. */
    protected String own(Request pRequest) throws JSONException {
        String aUser = user(pRequest.arg(1)).getString("id");
        if (!aUser.equals(pRequest.me().getString("id"))) {
            throw new HttpError(403, "Not yours: " + pRequest.arg(0));
        }
        return aUser;
    }

    protected String newId(String pPrefix) {
        return pPrefix + "n" + (mNextId++);
    }

    /** A user as the answers show one: id, names and Facebook id. */
    protected JSONObject userJson(JSONObject pUser) throws JSONException {
        JSONObject aOut = new JSONObject();
        for (String aKey : new String[]{"id", "name", "last_name", "facebook_id"}) {
            if (pUser.has(aKey)) {
                aOut.put(aKey, pUser.get(aKey));
            }
        }
        return aOut;
    }

    // ---- the answers ----

    protected Object login(Request pRequest) throws JSONException {
        if (pRequest.body == null || !pRequest.body.has("facebook_id") || pRequest.body.optString("access_token").isEmpty()) {
            throw new HttpError(400, "facebook_id and access_token are needed");
        }
        JSONObject aUser = find("users", "facebook_id", pRequest.body.getString("facebook_id"));
        if (aUser == null) {
            throw new HttpError(401, "No user with that Facebook id");
        }
        String aSession = UUID.randomUUID().toString();
        mSessions.put(aSession, aUser.getString("id"));
        pRequest.cookies.put("session", aSession);
        return userJson(aUser);
    }

    /**
     * Fans with their counts: updates posted, comments written and likes given, on one artist's
     * updates or on all; ranked by their sum, then by name. A fan of an artist follows it or
     * has some count on it.
     */
    protected JSONArray fans(String pArtistId, int pLimit) throws JSONException {
        List<JSONObject> aFans = new ArrayList<JSONObject>();
        for (JSONObject aUser : rows("users", null, null)) {
            String aId = aUser.getString("id");
            int aUploads = 0;
            int aComments = 0;
            int aLikes = 0;
            for (JSONObject aUpdate : rows("updates", "user", aId)) {
                aUploads += onArtist(aUpdate, pArtistId) ? 1 : 0;
            }
            for (JSONObject aComment : rows("comments", "user", aId)) {
                aComments += onArtist(find("updates", "id", aComment.getString("update")), pArtistId) ? 1 : 0;
            }
            for (JSONObject aLike : rows("likes", "user", aId)) {
                aLikes += onArtist(find("updates", "id", aLike.getString("update")), pArtistId) ? 1 : 0;
            }
            boolean aFollows = pArtistId != null && followed(aId).contains(pArtistId);
            if (aUploads + aComments + aLikes > 0 || aFollows) {
                JSONObject aFan = userJson(aUser);
                aFan.put("upload_count", aUploads).put("comment_count", aComments).put("like_count", aLikes);
                aFans.add(aFan);
            }
        }
        Collections.sort(aFans, byScore());
        JSONArray aOut = new JSONArray();
        for (int i = 0; i < aFans.size() && i < pLimit; i++) {
            aOut.put(aFans.get(i));
        }
        return aOut;
    }

    protected boolean onArtist(JSONObject pUpdate, String pArtistId) {
        return pUpdate != null && (pArtistId == null || pArtistId.equals(pUpdate.optString("artist")));
    }

    protected static int score(JSONObject pFan) {
        return pFan.optInt("upload_count") + pFan.optInt("comment_count") + pFan.optInt("like_count") + 1000 * pFan.optInt("shared");
    }

    protected static Comparator<JSONObject> byScore() {
        return (a, b) -> score(a) != score(b) ? score(b) - score(a) : a.optString("name").compareTo(b.optString("name"));
    }

    /** Other users who follow artists that pUser follows, the most shared first. */
    protected JSONArray similar(JSONObject pUser) throws JSONException {
        List<String> aMine = followed(pUser.getString("id"));
        JSONArray aAll = fans(null, Integer.MAX_VALUE);
        Map<String, JSONObject> aCounts = new HashMap<String, JSONObject>();
        for (int i = 0; i < aAll.length(); i++) {
            aCounts.put(aAll.getJSONObject(i).getString("id"), aAll.getJSONObject(i));
        }
        List<JSONObject> aSimilar = new ArrayList<JSONObject>();
        for (JSONObject aOther : rows("users", null, null)) {
            String aId = aOther.getString("id");
            int aShared = 0;
            for (String aArtist : followed(aId)) {
                aShared += aMine.contains(aArtist) ? 1 : 0;
            }
            if (aShared > 0 && !aId.equals(pUser.getString("id"))) {
                JSONObject aFan = aCounts.containsKey(aId) ? aCounts.get(aId) : userJson(aOther);
                aSimilar.add(aFan.put("shared", aShared));
            }
        }
        Collections.sort(aSimilar, byScore());
        JSONArray aOut = new JSONArray();
        for (JSONObject aFan : aSimilar) {
            aFan.remove("shared");
            aOut.put(aFan);
        }
        return aOut;
    }

    protected List<String> followed(String pUserId) throws JSONException {
        List<String> aIds = new ArrayList<String>();
        for (JSONObject aFollow : rows("follows", "user", pUserId)) {
            aIds.add(aFollow.getString("artist"));
        }
        return aIds;
    }

    protected JSONArray comments(String pUpdateId) throws JSONException {
        JSONArray aOut = new JSONArray();
        for (JSONObject aComment : rows("comments", "update", pUpdateId)) {
            aOut.put(commentJson(aComment));
        }
        return aOut;
    }

    protected JSONObject commentJson(JSONObject pComment) throws JSONException {
        return new JSONObject().put("id", pComment.getString("id")).put("comment", pComment.getString("comment"))
            .put("user", userJson(user(pComment.getString("user"))));
    }

    protected Object comment(Request pRequest) throws JSONException {
        String aUpdate = update(pRequest.arg(1)).getString("id");
        String aText = (pRequest.body == null) ? "" : pRequest.body.optString("comment");
        if (aText.isEmpty()) {
            throw new HttpError(400, "Empty comment");
        }
        JSONObject aComment = new JSONObject().put("id", newId("c")).put("user", pRequest.me().getString("id"))
            .put("update", aUpdate).put("comment", aText);
        mData.getJSONArray("comments").put(aComment);
        return commentJson(aComment);
    }

    protected JSONArray likers(String pUpdateId) throws JSONException {
        JSONArray aOut = new JSONArray();
        for (JSONObject aLike : rows("likes", "update", pUpdateId)) {
            aOut.put(userJson(user(aLike.getString("user"))));
        }
        return aOut;
    }

    protected Object like(Request pRequest, boolean pLike) throws JSONException {
        String aUpdate = update(pRequest.arg(1)).getString("id");
        String aUser = pRequest.me().getString("id");
        JSONArray aLikes = mData.getJSONArray("likes");
        int aFound = -1;
        for (int i = 0; i < aLikes.length(); i++) {
            JSONObject aLike = aLikes.getJSONObject(i);
            if (aLike.getString("user").equals(aUser) && aLike.getString("update").equals(aUpdate)) {
                aFound = i;
            }
        }
        if (pLike && aFound < 0) {
            aLikes.put(new JSONObject().put("user", aUser).put("update", aUpdate));
        } else if (!pLike && aFound >= 0) {
            aLikes.remove(aFound);
        }
        return new JSONObject().put("id", aUpdate).put("liked", pLike).put("like_count", rows("likes", "update", aUpdate).size());
    }

    /** An update as the feeds show it, with its counts and whether the signed-in user likes it. */
    protected JSONObject updateJson(JSONObject pUpdate, Request pRequest) throws JSONException {
        String aId = pUpdate.getString("id");
        boolean aLiked = false;
        for (JSONObject aLike : rows("likes", "update", aId)) {
            aLiked |= pRequest.user != null && aLike.getString("user").equals(pRequest.user.getString("id"));
        }
        JSONObject aArtist = artist(pUpdate.getString("artist"));
        return new JSONObject().put("id", aId).put("url", pUpdate.optString("url")).put("description", pUpdate.optString("description"))
            .put("image", imageJson(pUpdate.optJSONObject("image")))
            .put("like_count", rows("likes", "update", aId).size()).put("comment_count", rows("comments", "update", aId).size())
            .put("liked", aLiked).put("artist", new JSONObject().put("id", aArtist.getString("id")).put("name", aArtist.getString("name")))
            .put("user", userJson(user(pUpdate.getString("user"))));
    }

    /** An update's picture; one that names a file of IMAGES has that file's URL on this server. */
    protected JSONObject imageJson(JSONObject pImage) throws JSONException {
        if (pImage == null || pImage.getString("src").contains("://")) {
            return pImage;
        }
        return new JSONObject(pImage.toString()).put("src", "https://" + host() + "/images/" + pImage.getString("src"));
    }

    /** Updates newest first: of one artist, or those a user sees (their own and their artists'). */
    protected JSONArray feed(String pUserId, String pArtistId, Request pRequest) throws JSONException {
        List<String> aArtists = (pUserId == null) ? null : followed(pUserId);
        List<JSONObject> aUpdates = new ArrayList<JSONObject>();
        for (JSONObject aUpdate : rows("updates", null, null)) {
            boolean aShown = (pArtistId != null) ? pArtistId.equals(aUpdate.getString("artist"))
                : aArtists.contains(aUpdate.getString("artist")) || pUserId.equals(aUpdate.getString("user"));
            if (aShown) {
                aUpdates.add(aUpdate);
            }
        }
        Collections.sort(aUpdates, (a, b) -> Long.compare(b.optLong("at"), a.optLong("at")));
        JSONArray aOut = new JSONArray();
        for (JSONObject aUpdate : aUpdates) {
            aOut.put(updateJson(aUpdate, pRequest));
        }
        return aOut;
    }

    protected JSONArray likes(String pUserId, Request pRequest) throws JSONException {
        JSONArray aOut = new JSONArray();
        for (JSONObject aLike : rows("likes", "user", pUserId)) {
            aOut.put(updateJson(update(aLike.getString("update")), pRequest));
        }
        return aOut;
    }

    /** The part of pAll that the query's offset and limit ask for. */
    protected JSONArray page(JSONArray pAll, Request pRequest) throws JSONException {
        int aOffset = pRequest.num("offset", 0);
        int aLimit = pRequest.num("limit", pAll.length());
        JSONArray aOut = new JSONArray();
        for (int i = aOffset; i < pAll.length() && i < aOffset + aLimit; i++) {
            aOut.put(pAll.get(i));
        }
        return aOut;
    }

    /** Artists with whether (and since when) the signed-in user follows them. */
    protected JSONArray artistList(List<String> pIds, Request pRequest) throws JSONException {
        JSONArray aOut = new JSONArray();
        for (String aId : pIds) {
            JSONObject aArtist = artist(aId);
            JSONObject aJson = new JSONObject().put("id", aId).put("name", aArtist.getString("name"))
                .put("image", aArtist.optJSONObject("image"));
            if (pRequest.user != null) {
                for (JSONObject aFollow : rows("follows", "user", pRequest.user.getString("id"))) {
                    if (aFollow.getString("artist").equals(aId)) {
                        aJson.put("following", true).put("followed_at", aFollow.optLong("at"));
                    }
                }
            }
            aOut.put(aJson);
        }
        return aOut;
    }

    protected Object follow(Request pRequest) throws JSONException {
        String aUser = own(pRequest);
        JSONArray aNames = (pRequest.body == null) ? null : pRequest.body.optJSONArray("artists");
        if (aNames == null) {
            throw new HttpError(400, "artists is needed");
        }
        JSONArray aFollowed = new JSONArray();
        List<String> aMine = followed(aUser);
        for (int i = 0; i < aNames.length(); i++) {
            for (JSONObject aArtist : rows("artists", null, null)) {
                String aId = aArtist.getString("id");
                if (aArtist.getString("name").equalsIgnoreCase(aNames.getString(i)) && !aMine.contains(aId)) {
                    mData.getJSONArray("follows").put(new JSONObject().put("user", aUser).put("artist", aId)
                        .put("at", System.currentTimeMillis() / 1000));
                    aMine.add(aId);
                    aFollowed.put(aId);
                }
            }
        }
        return new JSONObject().put("followed", aFollowed);
    }

    /** Artists that users sharing pUserId's artists follow and pUserId does not, the most followed first. */
    protected JSONArray recommended(String pUserId, Request pRequest) throws JSONException {
        List<String> aMine = followed(pUserId);
        Map<String, Integer> aVotes = new LinkedHashMap<String, Integer>();
        for (JSONObject aOther : rows("users", null, null)) {
            List<String> aTheirs = followed(aOther.getString("id"));
            if (!Collections.disjoint(aMine, aTheirs) && !aOther.getString("id").equals(pUserId)) {
                for (String aArtist : aTheirs) {
                    if (!aMine.contains(aArtist)) {
                        aVotes.put(aArtist, aVotes.containsKey(aArtist) ? aVotes.get(aArtist) + 1 : 1);
                    }
                }
            }
        }
        return ranked(aVotes, pRequest);
    }

    /** All artists, the most updates and likes on their updates first. */
    protected JSONArray trending(Request pRequest) throws JSONException {
        Map<String, Integer> aScore = new LinkedHashMap<String, Integer>();
        for (JSONObject aArtist : rows("artists", null, null)) {
            String aId = aArtist.getString("id");
            int aCount = 0;
            for (JSONObject aUpdate : rows("updates", "artist", aId)) {
                aCount += 1 + rows("likes", "update", aUpdate.getString("id")).size();
            }
            aScore.put(aId, aCount);
        }
        return ranked(aScore, pRequest);
    }

    /** The artists of pScores, the highest score first. */
    protected JSONArray ranked(Map<String, Integer> pScores, Request pRequest) throws JSONException {
        List<String> aIds = new ArrayList<String>(pScores.keySet());
        Collections.sort(aIds, (a, b) -> pScores.get(b) - pScores.get(a));
        return artistList(aIds, pRequest);
    }

    protected JSONArray search(String pText, int pMax, Request pRequest) throws JSONException {
        List<String> aIds = new ArrayList<String>();
        for (JSONObject aArtist : rows("artists", null, null)) {
            if (pText != null && aArtist.getString("name").toLowerCase().contains(pText.toLowerCase()) && aIds.size() < pMax) {
                aIds.add(aArtist.getString("id"));
            }
        }
        return artistList(aIds, pRequest);
    }

    /** The decoded query of a request, for this server and YouTubeServer. */
    static Map<String, String> query(HttpExchange pExchange) throws IOException {
        Map<String, String> aQuery = new HashMap<String, String>();
        String aRaw = pExchange.getRequestURI().getRawQuery();
        for (String aPair : (aRaw == null) ? new String[0] : aRaw.split("&")) {
            int aEq = aPair.indexOf('=');
            if (aEq > 0) {
                aQuery.put(URLDecoder.decode(aPair.substring(0, aEq), "UTF-8"), URLDecoder.decode(aPair.substring(aEq + 1), "UTF-8"));
            }
        }
        return aQuery;
    }

    /** Answers with pStatus and pBody (no body when it is empty), for this server and YouTubeServer. */
    static void send(HttpExchange pExchange, int pStatus, String pType, byte[] pBody) throws IOException {
        pExchange.getResponseHeaders().set("Content-Type", pType);
        pExchange.sendResponseHeaders(pStatus, (pBody.length > 0) ? pBody.length : -1);
        OutputStream aStream = pExchange.getResponseBody();
        aStream.write(pBody);
        aStream.close();
    }

    protected static byte[] readAll(InputStream pIn) throws IOException {
        ByteArrayOutputStream aOut = new ByteArrayOutputStream();
        byte[] aBuffer = new byte[4096];
        int aRead;
        while ((aRead = pIn.read(aBuffer)) != -1) {
            aOut.write(aBuffer, 0, aRead);
        }
        return aOut.toByteArray();
    }

    // ---- photo uploads: the upload target (s3config), then the form posted to it ----

    /** Uploads asked for and not yet posted, by their key. */
    protected final Map<String, JSONObject> mUploads = new HashMap<String, JSONObject>();
    /** The photos received, by the id of their update. */
    protected final Map<String, byte[]> mPhotos = new HashMap<String, byte[]>();

    protected void ugcRoutes() {
        route("GET", "/users/([^/]+)/s3config", this::uploadTarget);
        route("POST", "/ugc/upload", this::upload);
    }

    /** The photo received for an update, or null. */
    public synchronized byte[] photo(String pUpdateId) {
        return mPhotos.get(pUpdateId);
    }

    /** Where the signed-in user posts a photo about an artist, with the key that names the upload. */
    protected Object uploadTarget(Request pRequest) throws JSONException {
        String aUser = own(pRequest);
        String aArtist = artist(String.valueOf(pRequest.query.get("artist_id"))).getString("id");
        String aKey = UUID.randomUUID().toString();
        mUploads.put(aKey, new JSONObject().put("user", aUser).put("artist", aArtist)
            .put("description", String.valueOf(pRequest.query.get("description"))).put("fb", "1".equals(pRequest.query.get("fb"))));
        return new JSONObject().put("url", "https://" + host() + "/ugc/upload").put("data", new JSONObject().put("key", aKey));
    }

    /** Keeps the posted photo and adds it as an update of its user about its artist. */
    protected Object upload(Request pRequest) throws JSONException {
        Map<String, byte[]> aParts = parts(pRequest);
        JSONObject aUpload = aParts.containsKey("key") ? mUploads.remove(new String(aParts.get("key"), StandardCharsets.UTF_8)) : null;
        if (aUpload == null) {
            throw new HttpError(403, "No such upload");
        }
        if (!aParts.containsKey("file") || aParts.get("file").length == 0) {
            throw new HttpError(400, "file is needed");
        }
        String aId = newId("p");
        String aUrl = "https://" + host() + "/ugc/" + aId + ".jpg";
        BufferedImage aPicture;
        try {
            aPicture = ImageIO.read(new ByteArrayInputStream(aParts.get("file")));
        } catch (IOException e) {
            aPicture = null;
        }
        if (aPicture == null) {
            throw new HttpError(400, "file is no picture");
        }
        mPhotos.put(aId, aParts.get("file"));
        mData.getJSONArray("updates").put(new JSONObject().put("id", aId).put("user", aUpload.getString("user"))
            .put("artist", aUpload.getString("artist")).put("at", System.currentTimeMillis() / 1000)
            .put("description", aUpload.getString("description")).put("url", aUrl)
            .put("image", new JSONObject().put("src", aUrl).put("width", aPicture.getWidth()).put("height", aPicture.getHeight())));
        return new JSONObject().put("url", aUrl).put("fb", aUpload.getBoolean("fb"));
    }

    /** A received photo at the URL that its upload answered; the upload itself goes to its route. */
    protected void ugcPhoto(HttpExchange pExchange) throws IOException {
        Matcher aPath = Pattern.compile("/ugc/([^/]+)\\.jpg").matcher(pExchange.getRequestURI().getPath());
        if (!aPath.matches()) {
            handle(pExchange);
            return;
        }
        byte[] aPhoto = photo(aPath.group(1));
        send(pExchange, aPhoto != null ? 200 : 404, "image/jpeg", aPhoto != null ? aPhoto : new byte[0]);
    }

    /** The parts of a multipart form by their names. */
    protected static Map<String, byte[]> parts(Request pRequest) {
        Matcher aBoundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(pRequest.type));
        if (!aBoundary.find()) {
            throw new HttpError(400, "A multipart form is needed");
        }
        Map<String, byte[]> aParts = new HashMap<String, byte[]>();
        String aBody = new String(pRequest.raw, StandardCharsets.ISO_8859_1);
        for (String aPart : aBody.split(Pattern.quote("--" + aBoundary.group(1)))) {
            int aSplit = aPart.indexOf("\r\n\r\n");
            Matcher aName = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(aPart);
            if (aSplit >= 0 && aName.find() && aName.start() < aSplit && aPart.endsWith("\r\n")) {
                aParts.put(aName.group(1), aPart.substring(aSplit + 4, aPart.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return aParts;
    }

    // ---- YouTube playlists and their thumbnails ----

    /** The thumbnails that the playlists name, served under /images/. */
    public static final File IMAGES = new File("stubs/data/images");

    protected void playlistRoutes() {
        route("GET", "/playlists", r -> playlists(null));
        route("GET", "/artists/([^/]+)/playlists", r -> playlists(artist(r.arg(1)).getString("id")));
        route("GET", "/users/([^/]+)/recommended_playlists", this::recommendedPlaylists);
    }

    /** All playlists, or one artist's, as SoundboardPlaylist reads them. */
    protected JSONArray playlists(String pArtistId) throws JSONException {
        JSONArray aOut = new JSONArray();
        for (JSONObject aList : rows("playlists", null, null)) {
            if (pArtistId == null || playlistArtists(aList).contains(pArtistId)) {
                aOut.put(playlistJson(aList));
            }
        }
        return aOut;
    }

    /**
     * Every playlist, "recommended" when an artist of it is one that the signed-in user follows;
     * only the user themself may ask.
     */
    protected Object recommendedPlaylists(Request pRequest) throws JSONException {
        String aUser = own(pRequest);
        JSONArray aOut = new JSONArray();
        for (JSONObject aList : rows("playlists", null, null)) {
            aOut.put(playlistJson(aList).put("recommended", !Collections.disjoint(playlistArtists(aList), followed(aUser))));
        }
        return aOut;
    }

    protected List<String> playlistArtists(JSONObject pList) throws JSONException {
        List<String> aIds = new ArrayList<String>();
        JSONArray aArtists = pList.optJSONArray("artists");
        for (int i = 0; aArtists != null && i < aArtists.length(); i++) {
            aIds.add(aArtists.getString(i));
        }
        return aIds;
    }

    /** A playlist with its YouTube URL, its artists and its thumbnail's URL on this server. */
    protected JSONObject playlistJson(JSONObject pList) throws JSONException {
        String aId = pList.getString("id");
        JSONArray aArtists = new JSONArray();
        for (String aArtist : playlistArtists(pList)) {
            aArtists.put(new JSONObject().put("id", aArtist));
        }
        JSONObject aOut = new JSONObject().put("id", aId).put("name", pList.getString("name"))
            .put("description", pList.optString("description")).put("permalink", "https://" + host() + "/playlists/" + aId)
            .put("youtube_url", "https://www.youtube.com/playlist?list=" + pList.getString("youtube_id")).put("artists", aArtists);
        if (pList.has("thumb")) {
            aOut.put("images", new JSONObject().put("thumb", "https://" + host() + "/images/" + pList.getString("thumb")));
        }
        return aOut;
    }

    /** A thumbnail file of IMAGES, as image/png. */
    protected void image(HttpExchange pExchange) throws IOException {
        File aFile = new File(IMAGES, new File(pExchange.getRequestURI().getPath()).getName());
        send(pExchange, aFile.isFile() ? 200 : 404, "image/png", aFile.isFile() ? Files.readAllBytes(aFile.toPath()) : new byte[0]);
    }
}
