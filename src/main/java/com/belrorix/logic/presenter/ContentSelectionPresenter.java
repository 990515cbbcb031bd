/*
 * Sends camera and library choices to the device's media chooser. At construction it asks the
 * device once whether a camera exists. The view is only told to hide the camera: a true answer
 * leaves the view as it is, while false or a failure calls hasCamera(false).
 */
package com.belrorix.logic.presenter;

import com.belrorix.data.IDeviceData;
import com.belrorix.data.Response;
import com.belrorix.logic.view.IContentSelectionView;

public class ContentSelectionPresenter implements IContentSelectionView.Presenter {
    protected IDeviceData mDevice;
    protected IContentSelectionView mView;

    public ContentSelectionPresenter(IContentSelectionView pView, IDeviceData pDevice) {
        this.mView = pView;
        this.mDevice = pDevice;
        mDevice.hasCamera(mSetCamera);
    }

    @Override
    public void onCamera() {
        mDevice.chooseMedia(IDeviceData.SelectionOptions.Camera);
    }

    @Override
    public void onLibrary() {
        mDevice.chooseMedia(IDeviceData.SelectionOptions.Library);
    }

    /**
     * Field initializers run before the constructor body, so this callback is already set when the
     * constructor passes it on.
     */
    protected Response<Boolean> mSetCamera = new Response<Boolean>() {
        @Override
        public void onSuccess(Boolean pValue) {
            if (!pValue) {
                mView.hasCamera(pValue);
            }
        }

        @Override
        public void onFailure(Exception ex) {
            mView.hasCamera(false);
        }
    };
}
