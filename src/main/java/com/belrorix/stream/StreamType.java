package com.belrorix.stream;

/**
 * The HTTP method that a stream handler's request is sent with.
 */
public enum StreamType {
    /**
     * One constant per HTTP method; no other request methods can be chosen.
     */
    GET_TYPE, POST_TYPE, PUT_TYPE, DELETE_TYPE
}
