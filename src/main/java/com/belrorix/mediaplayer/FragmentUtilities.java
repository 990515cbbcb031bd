/*
 * Reports whether an activity's current configuration is portrait; any other orientation value
 * yields false.
 */
package com.belrorix.mediaplayer;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Utility class for common fragment actions
 */
public class FragmentUtilities {

    protected static boolean isPortrait(Activity pActivity) {
        return pActivity.getResources().getConfiguration().orientation 
                == Configuration.ORIENTATION_PORTRAIT;
    }
}
