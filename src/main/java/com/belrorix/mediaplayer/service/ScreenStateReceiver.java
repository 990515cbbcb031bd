package com.belrorix.mediaplayer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belrorix.mediaplayer.appwidget.LockScreenWidget;

public class ScreenStateReceiver extends BroadcastReceiver {
 
 protected static final String PREF_FILE = "LockPrefs";
 protected static final String DISPLAY = "DISPLAY";
 protected static final String ENABLE = "ENABLE";
 
 public interface LockUpdate {
  /**
   * Will send a notification to update the lockscreen
   * @param aEnabled if true will enable lockscreen, else disable
   */
  public void updateLockscreen(boolean aEnabled);
 }
 
 protected static SharedPreferences getPref(Context pContext) {
  return pContext.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
 }
 
 public static void updatePrefrence(Context pContext, boolean pEnable) {
   SharedPreferences aPref = getPref(pContext);
   aPref.edit().putBoolean(ENABLE, pEnable).commit();
 }

  public static void updateDisplay(Context pContext, boolean pShouldDisplay) {
   SharedPreferences aPref = getPref(pContext);
   aPref.edit().putBoolean(DISPLAY, pShouldDisplay).commit();
  }

 // flag for keeping track when the screen state changes between on or off 
 static final int SCREEN_STATE_UNKNOWN = -1, SCREEN_STATE_OFF = 0, SCREEN_STATE_ON = 1; 
 /**
  * Kept per receiver instance, so this tracking only works if the same instance gets both screen
  * broadcasts.
  */
 private int mLastScreenState = SCREEN_STATE_UNKNOWN;

    @Override
 public void onReceive(Context context, Intent intent) {
  String action = intent.getAction();
  
  // check the turning on and turning off
  // the just the screen, not the regular off
  // ie: just the lock and unlock
  if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_SCREEN_OFF)) {
   // DISPLAY defaults to false, so nothing shows until updateDisplay has stored true.
   boolean aShouldDisplay = getPref(context).getBoolean(DISPLAY, false);
   if (action.equals(Intent.ACTION_SCREEN_ON)) {
    // The widget shows only on an off-to-on change seen by this instance; the first SCREEN_ON
    // after creation finds the state unknown and shows nothing.
    if (mLastScreenState == SCREEN_STATE_OFF && aShouldDisplay) {
     showWidget(context);
    }
    mLastScreenState = SCREEN_STATE_ON;
   } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
    mLastScreenState = SCREEN_STATE_OFF;
   } 
  } 
 }

 protected void showWidget(Context pContext) {
  // ENABLE is a second gate, also false until updatePrefrence stores true.
  if (getPref(pContext).getBoolean(ENABLE, false)) {
   Intent i = new Intent(pContext, LockScreenWidget.class);
   // NEW_TASK is required to start an activity from a receiver context.
   i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
   pContext.startActivity(i);
  }
 }

 
}
