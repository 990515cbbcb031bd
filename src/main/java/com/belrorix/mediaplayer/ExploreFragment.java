/*
 * Shows a grid of four explore entries and sends taps to an explore presenter. It logs each tap to
 * analytics, labelled by whether a soundboard id is set. The fragment gets the event bus and
 * presenter factory from its host activity in onAttach. It builds the grid and its adapter in
 * onCreateView. It fetches the presenter in onResume, passing the adapter as the presenter's view.
 * Grid position, adapter row and enum constant all match by ordinal, so the enum order fixes both
 * layout and click handling.
 */
package com.belrorix.mediaplayer;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.analytics.Analytics;
import com.belrorix.logic.presenter.ExploreScreenPresenter;
import com.belrorix.logic.view.IExploreScreenView;
import com.belrorix.soundboard.SoundboardServer;
import com.squareup.otto.Bus;

/**
 * Displays the explore screen
 */
public class ExploreFragment extends Fragment implements CenterFragment {

    /**
     * Set in onAttach by casting the host activity, so any activity hosting this fragment must
     * implement IAppDelegate or the cast throws ClassCastException.
     */
    protected IAppDelegate mDelegate;
    
    protected Bus mEventBus;

    protected GridView mList;
    
    protected ExploreAdapter mAdapter;
    
    /**
     * Stays null until onResume calls getPresenter; the click handler dereferences it.
     */
    protected ExploreScreenPresenter mPresenter;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDelegate = (IAppDelegate) activity;
        mEventBus = mDelegate.getEventBus();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, 
            ViewGroup container, Bundle savedInstanceState) {
        
        // The layout root is cast directly to GridView and returned as the fragment's view.
        // Passing false for attachToRoot leaves adding it to the container to the fragment
        // manager.
        mList = (GridView) inflater.inflate(R.layout.new_home, container, false);
        mAdapter = new ExploreAdapter(inflater);
        mList.setAdapter(mAdapter);
        // Must run after mList is assigned, because setCols configures that grid.
        setCols();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> pParent, View pView, int pPosition,
                    long pID) {
                
                // The tapped position is used directly as an enum ordinal. This holds because the
                // adapter shows every constant in declaration order, so cell 2 maps to
                // TOP_FANS_VIEW.
                ExploreScreenItems aItem = ExploreScreenItems.values()[pPosition];
                // A non-null current soundboard id counts as logged in; the label is attached to
                // each of the four analytics events below.
                String loggedInLabel = SoundboardServer.get().getCurrentSoundBoardId() != null ? "loggedIn" : "loggedOut";
                switch (aItem) {
                    case SIMILAR_FANS_VIEW:
                        Analytics.get().trackEvent("/home", "similar_fans", loggedInLabel, 0);
                        mPresenter.onSimilarFans();
                        break;
                    case RECOMMENDED_ARTISTS_VIEW:
                        Analytics.get().trackEvent("/home", "recommended_artists", loggedInLabel, 0);
                        mPresenter.onRecommendedArtists();
                        break;
                    case TOP_FANS_VIEW:
                        Analytics.get().trackEvent("/home", "top_fans", loggedInLabel, 0);
                        mPresenter.onTopFans();
                        break;
                    case TRENDING_ARTISTS_VIEW:
                        Analytics.get().trackEvent("/home", "trending_artists", loggedInLabel, 0);
                        mPresenter.onTrendingArtists();
                        break;
                }

            }
            
        });
        return mList;
    }

    /**
     * Portrait gives one column. Any other orientation, including square or undefined, gives two.
     */
    protected void setCols() {
        boolean aPortrait = FragmentUtilities.isPortrait(getActivity());
        if (aPortrait) {
            mList.setNumColumns(1);
        } else {
            mList.setNumColumns(2);
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the column count so the grid follows rotation while this fragment instance
        // survives the change.
        setCols();
    }

    /**
     * Asks the factory for a presenter on every call and overwrites mPresenter, so each onResume
     * replaces the previous one. The adapter is handed over as the IExploreScreenView it drives.
     */
    protected ExploreScreenPresenter getPresenter() {
        mPresenter = mDelegate.getPresenterFactory().getExplorePresenter(mAdapter);
        return mPresenter;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Activate presenter
        getPresenter();
    }
    
    @Override
    public void onLeftAction() {
    }

    @Override
    public void onRightAction() {
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Songbird.SCREENS getScreen() {
        return Songbird.SCREENS.MUSIC;
    }

    /**
     * Declaration order is the grid order and the click mapping, so reordering constants moves
     * cells and their actions together.
     */
    enum ExploreScreenItems {
        SIMILAR_FANS_VIEW(R.drawable.similar_fans, R.string.title_similar_fans, 0),
        RECOMMENDED_ARTISTS_VIEW(R.drawable.recommended_artists, R.string.title_recommended_artists, 0),
        TOP_FANS_VIEW(R.drawable.top_fans, R.string.title_top_fans, 0),
        TRENDING_ARTISTS_VIEW(R.drawable.trending_artists, R.string.title_trending_artists, 0);
        
        protected int iconResourceId;
        
        protected int mainTextResourceId;
        
        /**
         * Every constant passes 0 here, and getView never reads it; the secondary line is hidden
         * instead.
         */
        protected int secondaryTextResourceId;

        private ExploreScreenItems(int iconResourceId, int mainTextResourceId,
                int secondaryTextResourceId) {
            
            this.iconResourceId = iconResourceId;
            this.mainTextResourceId = mainTextResourceId;
            this.secondaryTextResourceId = secondaryTextResourceId;
        }
        
    }
    
    /**
     * {@link BaseAdapter} class for the explore screen
     */
    static class ExploreAdapter extends BaseAdapter
        implements IExploreScreenView {

        protected LayoutInflater mInflater;

        public ExploreAdapter(LayoutInflater pInflater) {
            mInflater = pInflater;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            // The item count is fixed at the number of enum constants; no data from the presenter
            // changes it.
            return ExploreScreenItems.values().length;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getItem(int position) {
            // Returns null and getItemId returns 0 because clicks resolve items through
            // ExploreScreenItems.values(), not through the adapter.
            return null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(int pPosition, View pConvert, ViewGroup pParent) {
            View aRet = pConvert;
            // Inflates a new row only when the grid has no recycled view to offer; otherwise the
            // recycled view is rebound below.
            if (pConvert == null) {
                aRet = mInflater.inflate(R.layout.home_item, pParent, false);
            }
            ExploreScreenItems aItem = ExploreScreenItems.values()[pPosition];
            ImageView aIcon = (ImageView) aRet.findViewById(R.id.home_icon);
            aIcon.setImageResource(aItem.iconResourceId);
            
            TextView aMain = (TextView) aRet.findViewById(R.id.main_text);
            aMain.setText(aItem.mainTextResourceId);
           
            TextView aSecondary = (TextView) aRet.findViewById(R.id.secondary_text);
            // Hidden on every bind, so a recycled row never shows secondary text.
            aSecondary.setVisibility(View.GONE);
            return aRet;
        }
        
    }
    
}
