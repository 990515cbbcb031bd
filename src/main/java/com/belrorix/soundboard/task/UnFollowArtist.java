/*
 * Sends a DELETE request for one artist under one soundboard in the users resource and passes the
 * raw response text to a listener. The constructor builds the URL once from the soundboard id, the
 * artists action and the artist id. run checks the soundboard id, sets the shared headers on a
 * StreamProcessor with a CollectionStreamHandler and reports the result or failure.
 */
package com.belrorix.soundboard.task;

import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardRunnable;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.stream.AbstractStreamHandler;
import com.belrorix.stream.StreamException;
import com.belrorix.stream.StreamProcessor;
import com.belrorix.stream.StreamType;
import com.belrorix.stream.StreamUtils;
import com.belrorix.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests an unfollow on the artist
 * 
 * 
 */
public class UnFollowArtist extends SoundboardRunnable<String> {

    /** action to identify soundboards */
    public static final String SOUNDBOARD_ACTION = "artists";
    /** type */
    public static final String SOUNDBOARD_PATH = "users";

    /** artist url */
    protected String url;

    /**
     * Kept so run can refuse to send the request when it is null.
     */
    protected String soundBoardId;

    /**
     * Constructor for unfollowing an artist
     * 
     * @param server system for generating urls and managing rest calls
     * @param listener listener to broadcast events to
     * @param artistId artist to unfollow
     */
    public UnFollowArtist(SoundboardServer server, String soundBoardId,
            String artistId, SoundboardListener<String> listener) {

        super(server, listener);
        this.soundBoardId = soundBoardId;

        // These segments follow the users path in this order: soundboard id, artists, artist id.
        List<String> params = new ArrayList<String>();
        params.add(soundBoardId);
        params.add(SOUNDBOARD_ACTION);
        params.add(artistId);
        url = StreamUtils.buildURLString(server.getServer(),
                SOUNDBOARD_PATH, params);
    }

    @Override
    public void run() {
        Logger.debug(this, "Processing " + url);
        // A null soundboard id fails at once through onFailure, with a null exception and no
        // request sent.
        if (soundBoardId == null) {
            // Every listener call in run is guarded, so the task can run with a null listener and
            // simply drops its outcome.
            if (listener != null) {
                listener.onFailure("Soundboard id is null", null);
            }
        } else {
            StreamProcessor<String> processor = new StreamProcessor<String>(
                    url, new CollectionStreamHandler());
            try {
                setupHeader(processor);
                String result = processor.processInputStream();
                if (listener != null) {
                    listener.onSuccess(result);
                }

            } catch (StreamException e) {
                Logger.error(this, "Problems unfollowing artist", e);
                if (listener != null) {
                    listener.onFailure("Problems unfollowing artist", e);
                }
            }
        }
    }

    /**
     * Sends the delete request and returns the raw response
     * 
     * 
     */
    class CollectionStreamHandler extends AbstractStreamHandler<String> {

        /**
         * Returning DELETE_TYPE makes the processor send this request as a delete.
         */
        @Override
        public StreamType getType() {
            return StreamType.DELETE_TYPE;
        }

        @Override
        public String processInputStream(InputStream stream,
                long contentLength) throws StreamException {

            try {

                // The whole body is read as text and returned unchanged once it parses as a JSON
                // object, so onSuccess receives the server's raw JSON string rather than a parsed
                // object.
                String data = readInputStream(stream);
                // make sure the response is valid JSON
                new JSONObject(data);
                return data;
            } catch (IOException e) {
                Logger.error(this, "Problems unfollowing artist", e);
                // Read and parse errors are both rethrown as a StreamException carrying the cause,
                // which run passes to onFailure.
                throw new StreamException("Problems unfollowing artist", 0, e);
            } catch (JSONException e) {
                Logger.error(this, "Problems unfollowing artist", e);
                throw new StreamException("Problems unfollowing artist", 0, e);
            }
        }
    }

}
