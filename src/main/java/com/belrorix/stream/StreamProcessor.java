/*
 * Each call builds a request from the handler's type, adds the stored headers and an optional
 * body, runs it on a new HTTP client tied to the shared cookie store, and passes the body of a
 * successful answer to the handler. Bad URLs, I/O failures and error statuses come out as a
 * StreamException whose status is the HTTP code, or 0 when no answer was read.
 */
package com.belrorix.stream;

import com.belrorix.database.cookies.CookieDatabaseHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends one request to a URL and hands the answer's body to a handler. The request's method is
 * the handler's type; every request shares the one cookie store of CookieDatabaseHelper. An
 * answer with an error status, or no answer, throws a StreamException.
 */
public class StreamProcessor<T> {

    protected String mUrl;
    protected AbstractStreamHandler<T> mHandler;
    /**
     * Insertion ordered; adding a name again replaces its earlier value.
     */
    protected Map<String, String> mHeaders = new LinkedHashMap<String, String>();

    public StreamProcessor(String pUrl, AbstractStreamHandler<T> pHandler) {
        mUrl = pUrl;
        mHandler = pHandler;
    }

    public void addRequestHeader(String pName, String pValue) {
        mHeaders.put(pName, pValue);
    }

    public T processInputStream() throws StreamException {
        // Sends no body, as LikeFeedItem does for both its POST and its DELETE.
        return processInputStream(null);
    }

    /**
     * Sends pEntity as the body of a POST or PUT.
     */
    public T processInputStream(HttpEntity pEntity) throws StreamException {
        HttpUriRequest aRequest;
        try {
            // The request classes throw IllegalArgumentException for a URL that is not a valid
            // URI, which becomes a StreamException with status 0.
            switch (mHandler.getType()) {
                case POST_TYPE:
                    aRequest = new HttpPost(mUrl);
                    break;
                case PUT_TYPE:
                    aRequest = new HttpPut(mUrl);
                    break;
                case DELETE_TYPE:
                    aRequest = new HttpDelete(mUrl);
                    break;
                default:
                    aRequest = new HttpGet(mUrl);
            }
        } catch (IllegalArgumentException e) {
            throw new StreamException("Bad URL " + mUrl, 0, e);
        }
        // Only POST and PUT can carry a body, so an entity given with GET or DELETE is dropped.
        if (pEntity != null && aRequest instanceof HttpEntityEnclosingRequest) {
            ((HttpEntityEnclosingRequest) aRequest).setEntity(pEntity);
        }
        for (Map.Entry<String, String> aHeader : mHeaders.entrySet()) {
            aRequest.setHeader(aHeader.getKey(), aHeader.getValue());
        }
        // A new client for each call, closed in finally; the shared cookie store is what carries a
        // session from one call to the next.
        CloseableHttpClient aClient = HttpClientBuilder.create().useSystemProperties()
            .setDefaultCookieStore(CookieDatabaseHelper.getInstance(null).getCookieStore()).build();
        try {
            HttpResponse aResponse = aClient.execute(aRequest);
            int aStatus = aResponse.getStatusLine().getStatusCode();
            HttpEntity aBody = aResponse.getEntity();
            // Any status of 300 or more counts as failure, e.g. a 404 throws with status 404 after
            // its body is drained.
            if (aStatus >= 300) {
                EntityUtils.consumeQuietly(aBody);
                throw new StreamException("HTTP " + aStatus + " from " + mUrl, aStatus, null);
            }
            // A StreamException from the handler itself passes through untouched, as it is not an
            // IOException.
            return mHandler.processInputStream(aBody.getContent(), aBody.getContentLength());
        } catch (IOException e) {
            throw new StreamException("No answer from " + mUrl, 0, e);
        } finally {
            try {
                aClient.close();
            } catch (IOException e) {
                // nothing more to release
            }
        }
    }
}
