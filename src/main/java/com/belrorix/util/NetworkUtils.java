package com.belrorix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for reading network answers.
 */
public class NetworkUtils {

    /**
     * Reads the whole stream as UTF-8 text.
     */
    public static String readFromStream(InputStream pStream) throws IOException {
        // Reads to the end of the stream and leaves pStream open. An empty stream gives an empty
        // string.
        ByteArrayOutputStream aOut = new ByteArrayOutputStream();
        byte[] aBuffer = new byte[4096];
        int aRead;
        while ((aRead = pStream.read(aBuffer)) != -1) {
            aOut.write(aBuffer, 0, aRead);
        }
        return aOut.toString("UTF-8");
    }
}
