/*
 * Stand-in for the push registration with Google's push service, which is not rebuilt: start
 * registers this device at once with a registration id made on the device, kept in the
 * preferences "gcm" (key "registration_id").
 */
package com.belrorix.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GCMManager {

    protected Context mContext;

    public GCMManager(Context pContext) {
        mContext = pContext;
    }

    public void start() {
        SharedPreferences aPrefs = mContext.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        if (!aPrefs.contains("registration_id")) {
            aPrefs.edit().putString("registration_id", UUID.randomUUID().toString()).commit();
        }
    }
}
