/*
 * Marks a presenter that is started by one call to go, with no arguments or result.
 */
package com.belrorix.logic.presenter;

public interface IPresenter {
    void go();
}
