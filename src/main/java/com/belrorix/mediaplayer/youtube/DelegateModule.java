/*
 * Dagger module that builds the delegates tying service and player code to Android: starting
 * services, deciding stream quality, updating the lock screen display and registering broadcast
 * receivers. Each delegate closes over the injected Context, and complete = false lets the module
 * depend on bindings it does not provide itself, such as ConnectivityManager.
 */
package com.belrorix.mediaplayer.youtube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belrorix.mediaplayer.service.ScreenStateReceiver;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

@Module(includes= {ContextModule.class, ServiceModule.class}, complete = false, library = true)
public class DelegateModule {

    @Provides UpdateRequest.Delegate getUpdateDelegate(final Context pContext) {
        return new UpdateRequest.Delegate() {
            @Override
            public void startAService(Intent pIntent) {
                pContext.startService(pIntent);
            }
        };
    }

    @Provides IPlayerFactory.Delegate getPlayerFactoryDelegate(final ConnectivityManager pManager, final Context pContext) {
        return new IPlayerFactory.Delegate() {

            @Override
            public boolean isHQ() {
                // The setting is read from the private preferences file on every call and defaults
                // to off, so changes apply to the next check.
                boolean isHQ = pContext.getSharedPreferences("mediaServicePrefs", Context.MODE_PRIVATE).getBoolean("stream.hq", false);

                if (isHQ) {
                    // Both the setting and a connected Wi-Fi network are needed; for example, the
                    // setting on with only mobile data gives false.
                    NetworkInfo info = pManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    if (info != null && info.isConnected()) {
                        return true; //only return true when on wifi and Hi Quality
                    }
                }

                return false;
            }
        };
    }

    // Singleton, so every injection shares one lock screen delegate.
    @Provides @Singleton ScreenStateReceiver.LockUpdate getLockupdate(final Context pContext) {
        return new ScreenStateReceiver.LockUpdate() {

            @Override
            public void updateLockscreen(boolean pShouldDisplay) {
                ScreenStateReceiver.updateDisplay(pContext, pShouldDisplay);
            }
        };
    }

    // Registration and removal both go through the same Context, as Android requires a receiver to
    // be unregistered from the context it was registered on.
    @Provides @Singleton YouTubePlayerService.BroadcastDelegate getBroadcast(final Context pContext) {
        return new YouTubePlayerService.BroadcastDelegate() {

            @Override
            public void unregisterBroadcast(BroadcastReceiver pReceiver) {
                pContext.unregisterReceiver(pReceiver);
            }

            @Override
            public void registerBroadcast(BroadcastReceiver pReceiver,
                    IntentFilter pFilter) {
                pContext.registerReceiver(pReceiver, pFilter);
            }
        };
    }
}
