package com.belrorix.database.cookies;

import android.content.Context;

/**
 * Holds the one cookie store that every request to the Soundboard server shares, so the session
 * cookie of the login goes with each later request.
 */
public class CookieDatabaseHelper {

    private static final CookieDatabaseHelper sInstance = new CookieDatabaseHelper();

    protected SoundboardCookieStore mCookieStore = new SoundboardCookieStore();

    /**
     * pContext is not used. Every caller gets the same helper and so the same cookie store.
     */
    public static CookieDatabaseHelper getInstance(Context pContext) {
        return sInstance;
    }

    public SoundboardCookieStore getCookieStore() {
        return mCookieStore;
    }
}
