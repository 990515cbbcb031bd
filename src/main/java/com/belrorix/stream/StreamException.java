package com.belrorix.stream;

/**
 * A request that failed: no connection, an HTTP error status from the server, or an answer that
 * could not be read.
 */
public class StreamException extends Exception {

    private static final long serialVersionUID = 1L;

    protected int mStatus;

    /**
     * pStatus is 0 when no HTTP status came with the failure.
     */
    public StreamException(String pMessage, int pStatus, Throwable pCause) {
        super(pMessage, pCause);
        mStatus = pStatus;
    }

    /**
     * The HTTP status of the answer, or 0 when none came or it could not be read.
     */
    public int getStatus() {
        return mStatus;
    }
}
