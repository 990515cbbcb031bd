/*
 * Builds the song, video and podcast data, the external photo selection and the device data once
 * per activity, then hands them to each presenter it creates, so all screens read the same data
 * objects. Each get method returns a new presenter bound to the given view, while the data lives
 * as long as the factory.
 */
package com.belrorix.mediaplayer;

import android.content.Context;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import com.belrorix.data.DeviceData;
import com.belrorix.data.ExternalSelection;
import com.belrorix.data.PodcastData;
import com.belrorix.data.SongData;
import com.belrorix.data.VideoData;
import com.belrorix.logic.presenter.ContentSelectionPresenter;
import com.belrorix.logic.presenter.ExploreScreenPresenter;
import com.belrorix.logic.presenter.HomeScreenPresenter;
import com.belrorix.logic.presenter.MusicScreenPresenter;
import com.belrorix.logic.view.IAppController;
import com.belrorix.logic.view.IContentSelectionView;
import com.belrorix.logic.view.IExploreScreenView;
import com.belrorix.logic.view.IHomeScreenView;
import com.belrorix.logic.view.IMusicScreenView;
import com.squareup.otto.Bus;

/**
 * Creates the presenters over one set of data objects, shared by all screens of the activity.
 */
public class PresenterFactory implements IPresenterFactory {

    protected IAppController mController;
    protected SongData mSongs;
    protected VideoData mVideos;
    protected PodcastData mPodcasts;
    protected DeviceData mDevice;
    protected ExternalSelection mSelection;

    public PresenterFactory(FragmentActivity pActivity, IAppController pController, Bus pBus) {
        mController = pController;
        Context aContext = pActivity.getApplicationContext();
        // Data objects hold the application context, not the activity, and load through the
        // activity's loader manager.
        mSongs = new SongData(aContext, pActivity.getSupportLoaderManager(), pBus);
        mVideos = new VideoData(aContext, pActivity.getSupportLoaderManager(), pBus);
        mPodcasts = new PodcastData(aContext, pActivity.getSupportLoaderManager(), pBus);
        // The activity must implement ExternalSelection.Delegate, or this cast throws
        // ClassCastException; picture files go under the app's external pictures directory.
        mSelection = new ExternalSelection(pActivity.getSharedPreferences("externalSelection", Context.MODE_PRIVATE),
            pActivity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), (ExternalSelection.Delegate) pActivity);
        // Built after mSelection, which it is given.
        mDevice = new DeviceData(pActivity.getPackageManager(), mSelection);
    }

    @Override
    public HomeScreenPresenter getHomePresenter(IHomeScreenView pView) {
        // Home gets every data source; music gets songs only, content selection the device data,
        // and explore only the controller.
        return new HomeScreenPresenter(pView, mController, mPodcasts, mVideos, mSongs, mDevice);
    }

    @Override
    public MusicScreenPresenter getMusicPresenter(IMusicScreenView pView) {
        return new MusicScreenPresenter(pView, mController, mSongs);
    }

    @Override
    public ContentSelectionPresenter getContentSelection(IContentSelectionView pView) {
        return new ContentSelectionPresenter(pView, mDevice);
    }

    @Override
    public ExploreScreenPresenter getExplorePresenter(IExploreScreenView pView) {
        return new ExploreScreenPresenter(pView, mController);
    }
}
