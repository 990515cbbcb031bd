/*
 * Builds request URLs from a scheme, a host and a path, followed by either slash-separated path
 * parameters or a query string, and percent-encodes every parameter as UTF-8. The two-argument
 * form sets the scheme to https. The query form first builds the path form with no path
 * parameters, then appends name=value pairs.
 */
package com.belrorix.stream;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Builds the request URLs: https://server/path[/param...][?name=value&...].
 */
public class StreamUtils {

    public static final String HTTPS = "https";

    public static String buildURLString(String pServer, String pPath, List<String> pParams) {
        return buildURLString(HTTPS, pServer, pPath, pParams);
    }

    public static String buildURLString(String pScheme, String pServer, String pPath, List<String> pParams) {
        StringBuilder aUrl = new StringBuilder(pScheme).append("://").append(pServer);
        // A path without a leading slash gets one, so "items" and "/items" give the same URL.
        aUrl.append(pPath.startsWith("/") ? "" : "/").append(pPath);
        if (pParams != null) {
            for (String aParam : pParams) {
                aUrl.append('/').append(encode(aParam));
            }
        }
        return aUrl.toString();
    }

    public static String buildURLRequestString(String pServer, String pPath, List<RequestParameter> pParams) {
        StringBuilder aUrl = new StringBuilder(buildURLString(pServer, pPath, null));
        if (pParams != null) {
            char aSeparator = '?';
            for (RequestParameter aParam : pParams) {
                // The first pair opens the query with '?' and every later pair is joined with '&'.
                aUrl.append(aSeparator).append(encode(aParam.getParam())).append('=').append(encode(aParam.getValue()));
                aSeparator = '&';
            }
        }
        return aUrl.toString();
    }

    protected static String encode(String pValue) {
        try {
            // URLEncoder writes a space as '+' and a literal '+' as %2B, so the replace changes
            // only spaces, into %20; a null value is encoded as the text "null".
            return URLEncoder.encode(String.valueOf(pValue), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
