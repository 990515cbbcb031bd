/*
 * A message prompt that the presenter fills and can close, with cancel and post actions.
 */
package com.belrorix.logic.view;

import com.belrorix.logic.presenter.IPresenter;

public interface ITopFanNotificationView {
    public void setMessage(final String pMessage);
    public void close();

    public interface Presenter extends IPresenter {
        public void onCancel();
        public void onPost();
    }
}
