package com.belrorix.soundboard.task;

import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.soundboard.data.UserFeed;
import com.belrorix.stream.StreamUtils;

import java.util.ArrayList;

/**
 * Retrieve the likes feed that belongs to a user soundboard
 * 
 * 
 */
public class RetrieveUserLikes extends RetrieveUserFeed {

    
    public static final String SOUNDBOARD_ACTION = "likes";

    /**
     * Convience constructor to create the user urls
     * 
     * @param server server object to set the server and retrieve the header
     * @param listener listener to broadcast events to
     * @param pSoundboardID soundboard id to retrieve likes for
     * @param pOffset offset to retrieve
     * @param pLimit limit to return
     */
    public RetrieveUserLikes(SoundboardServer server,
            SoundboardListener<UserFeed> listener, String pSoundboardID,
            int pOffset, int pLimit) {

        super(server, listener, pSoundboardID, pOffset, pLimit);

        ArrayList<String> aParams = new ArrayList<String>();
        aParams.add(mSoundboardID);
        aParams.add(SOUNDBOARD_ACTION);

        // Replaces the URL set by the super constructor with users/<soundboard id>/likes. It runs
        // after super so mSoundboardID is already set.
        mUrl = StreamUtils.buildURLString(server.getServer(),
                "users", aParams);
        // Paging is appended by hand. For example, offset 40 and limit 20 give
        // "?offset=40&limit=20".
        mUrl = mUrl
                + String.format("?offset=%1$d&limit=%2$d", pOffset, pLimit);

    }

}
