package com.belrorix.mediaplayer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrorix.logic.presenter.ContentSelectionPresenter;
import com.belrorix.logic.view.IContentSelectionView;

/**
 * The first step of adding a photo: take it with the camera or pick it from the library.
 * It reports SCREENS.UGC_SELECTION.
 */
public class ContentSelectionFragment extends Fragment implements CenterFragment, IContentSelectionView {

    protected IAppDelegate mDelegate;
    protected ContentSelectionPresenter mPresenter;
    protected View mCamera;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity must implement IAppDelegate; otherwise the cast throws when the fragment
        // attaches.
        mDelegate = (IAppDelegate) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View aView = inflater.inflate(R.layout.mosaic_content_selection, container, false);
        mCamera = aView.findViewById(R.id.mosaic_content_selection_camera);
        mCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                // mPresenter is only set at the end of onCreateView, which is before any click can
                // arrive.
                mPresenter.onCamera();
            }
        });
        aView.findViewById(R.id.mosaic_content_selection_library).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                mPresenter.onLibrary();
            }
        });
        // The presenter answers hasCamera while it is built, so the views are looked up first.
        mPresenter = mDelegate.getPresenterFactory().getContentSelection(this);
        return aView;
    }

    /**
     * Shows the Camera button only when a camera is known to be there.
     */
    @Override
    public void hasCamera(final Boolean pCamera) {
        // Boolean.TRUE.equals treats null as no camera, so an unknown answer hides the button.
        mCamera.setVisibility(Boolean.TRUE.equals(pCamera) ? View.VISIBLE : View.GONE);
    }

    /**
     * This screen has no title bar actions.
     */
    @Override
    public void onLeftAction() {
    }

    @Override
    public void onRightAction() {
    }

    @Override
    public Songbird.SCREENS getScreen() {
        return Songbird.SCREENS.UGC_SELECTION;
    }
}
