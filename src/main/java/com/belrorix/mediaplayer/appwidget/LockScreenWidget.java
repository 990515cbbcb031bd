package com.belrorix.mediaplayer.appwidget;

import android.app.Activity;

/**
 * The lock-screen activity that ScreenStateReceiver starts.
 */
public class LockScreenWidget extends Activity {
}
