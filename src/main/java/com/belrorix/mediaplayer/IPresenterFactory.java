/*
 * Creates one presenter per screen. Each getter takes the view that the presenter will drive. The
 * home and explore fragments pass their grid adapters here as those views, then keep the returned
 * presenter to forward taps to.
 */
package com.belrorix.mediaplayer;

import com.belrorix.logic.presenter.ContentSelectionPresenter;
import com.belrorix.logic.presenter.ExploreScreenPresenter;
import com.belrorix.logic.presenter.HomeScreenPresenter;
import com.belrorix.logic.presenter.MusicScreenPresenter;
import com.belrorix.logic.view.IContentSelectionView;
import com.belrorix.logic.view.IExploreScreenView;
import com.belrorix.logic.view.IHomeScreenView;
import com.belrorix.logic.view.IMusicScreenView;

/**
 * Defines a common interface for retrieving the presenters used in
 * the app.
 */
public interface IPresenterFactory {

    /**
     * HomeFragment calls this once per view creation, passing its HomeItemAdapter.
     */
    public HomeScreenPresenter getHomePresenter(IHomeScreenView pView);
    
    public MusicScreenPresenter getMusicPresenter(IMusicScreenView pView);
    
    public ContentSelectionPresenter getContentSelection(IContentSelectionView pView);
    
    /**
     * ExploreFragment calls this on every resume, passing its ExploreAdapter.
     */
    public ExploreScreenPresenter getExplorePresenter(IExploreScreenView pView);
}
