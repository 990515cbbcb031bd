/*
 * Single callback with no arguments, run when some action occurs.
 */
package com.belrorix.mediaplayer.viewInterface;

public interface Listener {
    public void onAction();
}
