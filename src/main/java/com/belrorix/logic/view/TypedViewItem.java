/*
 * Lets a row report an integer view type, so a list can tell kinds of rows apart.
 */
package com.belrorix.logic.view;

public interface TypedViewItem {
    public int getViewType();
}
