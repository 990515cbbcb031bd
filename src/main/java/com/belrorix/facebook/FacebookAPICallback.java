/*
 * Receives each outcome of a FacebookAPI graph request; a body holding "error" goes to
 * onRequestError, and answers of a running request arrive on FacebookAPI's background executor
 * thread.
 */
package com.belrorix.facebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Receives the answer of a Facebook graph request.
 */
public interface FacebookAPICallback {
    void onRequestCompleted(String aResponse);

    void onRequestError(String aResponse);

    void onRequestCanceled();

    void onMalformedURLException(MalformedURLException aMalformedException);

    void onIOException(IOException aIOException);

    void onFileNotFoundException(FileNotFoundException aException);
}
