package com.belrorix.mediaplayer;

/**
 * Common title interface for allowing different screens to modify
 * the title.
 *
 */
public interface ITitle {

    /**
     * Enables or disables the title bar's right-hand control.
     */
    void setRightEnabled(boolean pEnabled);
    
    void setRightText(String pText);
    
}
