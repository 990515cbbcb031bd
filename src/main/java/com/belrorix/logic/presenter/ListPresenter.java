/*
 * Contract for list presenters: fill the row view at a position and report the row count.
 */
package com.belrorix.logic.presenter;

public interface ListPresenter<T> {
    void populate(int pPosition, T pView);

    int getCount();
}
