/*
 * Base for list adapters that can be told of a server error and asked to refresh downloads.
 */
package com.belrorix.mediaplayer.view.adapter;

import android.widget.BaseAdapter;

public abstract class AbstractSoundboardAdapter extends BaseAdapter {


    //Error(true/false)
    public abstract void setServerError(boolean pServerError);
        

    public  abstract void refreshDownload();
    
}
