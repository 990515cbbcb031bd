package com.belrorix.soundboard.data;

import org.json.JSONObject;

/**
 * An artist's picture on the server: its address and whether the server has finished making it.
 */
public class CollectionImage {

    public enum STATUS {
        PENDING, COMPLETED, FAILED
    }

    protected static final String JSON_URL = "url";
    protected static final String JSON_STATUS = "status";

    protected String mUrl;
    /**
     * Stays PENDING when the status is missing or matches no value.
     */
    protected STATUS mStatus = STATUS.PENDING;

    /**
     * pObject may be null: the picture then stays pending with no address.
     */
    public CollectionImage(JSONObject pObject) {
        if (pObject != null) {
            mUrl = pObject.optString(JSON_URL, null);
            String aStatus = pObject.optString(JSON_STATUS, "");
            for (STATUS aValue : STATUS.values()) {
                // Case is ignored, so "completed" and "COMPLETED" both give COMPLETED.
                if (aValue.name().equalsIgnoreCase(aStatus)) {
                    mStatus = aValue;
                }
            }
        }
    }

    public String getUrl() {
        return mUrl;
    }

    public STATUS getStatus() {
        return mStatus;
    }
}
