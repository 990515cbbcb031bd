/*
 * Answers connection questions through the system ConnectivityManager, which is fetched once from
 * the context.
 */
package com.belrorix.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers questions about the device's network connection.
 */
public class NetworkManager {

    protected ConnectivityManager mManager;

    public NetworkManager(Context pContext) {
        mManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public boolean hasActiveNetwork() {
        NetworkInfo aInfo = mManager.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return aInfo != null && aInfo.isConnected();
    }

    public boolean isDataMetered() {
        // The platform's own judgement of whether the active network is metered.
        return mManager.isActiveNetworkMetered();
    }
}
