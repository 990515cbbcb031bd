/*
 * Turns each explore-screen button into a screen change on the app controller. Each handler sends
 * one VIEW_INTENT: similar fans, recommended artists, top fans or trending artists. The view
 * reference is stored but never called.
 */
package com.belrorix.logic.presenter;

import com.belrorix.logic.view.IAppController;
import com.belrorix.logic.view.IExploreScreenView;

public class ExploreScreenPresenter implements IExploreScreenView.Presenter {
    protected IExploreScreenView mView;
    protected IAppController mController;

    public ExploreScreenPresenter(IExploreScreenView pView, IAppController pController){
        this.mView = pView;
        this.mController = pController;
    }

    @Override
    public void onSimilarFans() {
        mController.change(IAppController.VIEW_INTENT.SIMILAR_FANS);
    }

    @Override
    public void onRecommendedArtists() {
        mController.change(IAppController.VIEW_INTENT.RECOMMENDED_ARTISTS);
    }

    @Override
    public void onTopFans() {
        mController.change(IAppController.VIEW_INTENT.TOP_FANS);
    }

    @Override
    public void onTrendingArtists() {
        mController.change(IAppController.VIEW_INTENT.TRENDING_ARTISTS);
    }
}
