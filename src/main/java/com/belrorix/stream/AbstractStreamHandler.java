package com.belrorix.stream;

import com.belrorix.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns the body of an answer into a result. The request is a GET unless getType says otherwise.
 */
public abstract class AbstractStreamHandler<T> {

    /**
     * Handlers that send a body or delete override this.
     */
    public StreamType getType() {
        return StreamType.GET_TYPE;
    }

    /**
     * pContentLength is negative when the answer does not state its length.
     */
    public abstract T processInputStream(InputStream pStream, long pContentLength) throws StreamException;

    /**
     * Reads the whole stream as UTF-8 text.
     */
    protected String readInputStream(InputStream pStream) throws IOException {
        return NetworkUtils.readFromStream(pStream);
    }
}
