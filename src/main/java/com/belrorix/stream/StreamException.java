package com.belrorix.stream;

/**
 * A request that failed: no connection, or an HTTP error status from the server.
 */
public class StreamException extends Exception {

    private static final long serialVersionUID = 1L;

    protected int mStatus;

    public StreamException(String pMessage, int pStatus, Throwable pCause) {
        super(pMessage, pCause);
        mStatus = pStatus;
    }

    /**
     * The HTTP status of the answer, or 0 when none came.
     */
    public int getStatus() {
        return mStatus;
    }
}
