/*
 * Shows a list for the feed item named by the launching intent's feed_id extra, with a loading
 * message in the empty view. A MosaicFans view is built over the list and empty views and handed,
 * with a server wrapper and analytics, to a FeedLikersPresenter that is started at once. Later
 * orientation changes are passed to the same mosaic.
 */
package com.belrorix.mediaplayer.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.analytics.Analytics;
import com.belrorix.logic.presenter.FeedLikersPresenter;
import com.belrorix.logic.view.IFanBadgeView;
import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.view.MosaicFans;
import com.belrorix.soundboard.SoundboardServer;

public class LikersActivity extends FragmentActivity {
    protected MosaicFans mFans;
    protected IFanBadgeView.Presenter mPresenter;

    @Override
    protected void onCreate(Bundle pBundle) {
        super.onCreate(pBundle);
        setContentView(R.layout.feed_likers_list);

        // The launching intent must carry extras, or getExtras() returns null and this line
        // throws.
        String aFeedID = getIntent().getExtras().getString("feed_id");

        ListView aListView = (ListView)findViewById(R.id.feed_likers_list);
        TextView aEmptyView = (TextView)findViewById(R.id.feed_likers_empty);
        String aLoadingMessage = getString(R.string.soundboard_feed_likers_loading);
        // The orientation at creation sets the mosaic's starting layout.
        mFans = new MosaicFans(this, aListView, aEmptyView, aLoadingMessage, isLandscape());

        mPresenter = new FeedLikersPresenter(aFeedID, mFans, new SoundboardServer.SoundboardWrapper(),
                new Analytics.PresenterAnalytics());
        mPresenter.go();
    }

    protected boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onConfigurationChanged(Configuration pNewConfig) {
        super.onConfigurationChanged(pNewConfig);
        // Reuses the existing mosaic and presenter, giving only the new orientation.
        mFans.updateTargets(isLandscape());
    }
}
