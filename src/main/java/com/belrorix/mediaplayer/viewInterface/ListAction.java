/*
 * Lets a list ask for its row count, fill or fetch the data at a position, and report taps.
 */
package com.belrorix.mediaplayer.viewInterface;

import com.belrorix.mediaplayer.listObjects.ListData;

public interface ListAction {
    public Integer listCount();
    public void getItem(final int position, ListData data);
    public ListData getItem(final int position);
    public void itemClicked(final int position);
}
