/*
 * Hosts a stack of content screens inside one activity. show() reads the current intent's key,
 * builds the matching view through createView, and puts it in the content area. Each new intent
 * normally pushes the outgoing intent onto mHistory, and back pops one and rebuilds its view. The
 * history therefore holds intents, not views, and every return rebuilds the view from scratch. The
 * activity forwards its resume, pause and destroy only to the view currently shown.
 */
package com.belrorix.mediaplayer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.view.BaseContentBrowserView;
import com.belrorix.mediaplayer.view.MosaicArtistPage;
import com.belrorix.mediaplayer.view.MosaicCollectionReplacement;
import com.belrorix.mediaplayer.view.MosaicExploreArtists;
import com.belrorix.mediaplayer.view.MosaicLoginView;
import com.belrorix.mediaplayer.view.MosaicSimilarFans;
import com.belrorix.mediaplayer.view.MosaicTopFan;
import com.belrorix.mediaplayer.view.MosaicWhatsNew;
import com.belrorix.mediaplayer.view.YouTubePlaylistListingView;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Shows one BaseContentBrowserView, chosen by the intent's "ContentAreaViewKey". A new intent
 * (the activity is single-top) shows its view in place, keeping the previous intent for back,
 * unless "ContentViewPopPrevious" asks to drop the view it replaces (and the view under it, when
 * that is the one now shown again).
 */
public class ContentBrowser extends FragmentActivity {

    protected BaseContentBrowserView mContentView;
    /**
     * Intents of earlier screens, most recent on top. Their views were already destroyed when they
     * were replaced.
     */
    protected Deque<Intent> mHistory = new ArrayDeque<Intent>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_browser);
        show();
    }

    /**
     * The view that pKey names, or null when no view is joined for it.
     */
    protected BaseContentBrowserView createView(String pKey, ViewGroup pRoot) {
        // Keys are matched exactly. A null key fails every equals test and the startsWith check is
        // guarded, so a null key falls through to null.
        if ("SoundboardLogin".equals(pKey) || "SoundboardInPlaceLogin".equals(pKey)) {
            return new MosaicLoginView(this, R.layout.mosaic_landing, pRoot, pKey);
        } else if ("Top Fans".equals(pKey)) {
            return new MosaicTopFan(this, R.layout.top_fan_list, pRoot);
        } else if ("Similar Fans".equals(pKey)) {
            return new MosaicSimilarFans(this, R.layout.top_fan_list, pRoot);
        } else if ("RecommendedArtists".equals(pKey) || "TrendingArtists".equals(pKey)) {
            return new MosaicExploreArtists(this, R.layout.mosaic_explore_artists, pRoot, pKey);
        } else if ("Artist Page".equals(pKey)) {
            return new MosaicArtistPage(this, R.layout.artist_details, pRoot);
        } else if ("What's New".equals(pKey)) {
            return new MosaicWhatsNew(this, R.layout.mosaic_whats_new, pRoot);
        } else if (pKey != null && pKey.startsWith("Profile")) {
            // "Profile" and "ProfileUser" show the signed-in user, "Profile<id>" another user.
            return new MosaicCollectionReplacement(this, R.layout.clean_list, pRoot);
        } else if ("YouTubePlaylistList".equals(pKey)) {
            return new YouTubePlaylistListingView(this, R.layout.youtube_playlist_listing, pRoot);
        }
        // An unknown or missing key ends here, and show() then finishes the activity.
        return null;
    }

    protected void show() {
        String aKey = getIntent().getStringExtra("ContentAreaViewKey");
        ViewGroup aRoot = (ViewGroup) findViewById(R.id.content_area);
        // Clears the previous view before adding the new one. Share is hidden so that it shows
        // only for a view that calls setShareClick.
        aRoot.removeAllViews();
        findViewById(R.id.header_header_share).setVisibility(View.GONE);
        mContentView = createView(aKey, aRoot);
        // For example, an intent without ContentAreaViewKey gets no view and closes the browser.
        if (mContentView == null) {
            Log.w("ContentBrowser", "No view joined for " + aKey);
            finish();
            return;
        }
        aRoot.addView(mContentView.getView());
    }

    @Override
    protected void onNewIntent(Intent pIntent) {
        super.onNewIntent(pIntent);
        // The outgoing view is destroyed but not paused here. For a single-top activity the system
        // pauses the activity around onNewIntent, and the onResume that follows resumes the new
        // view.
        if (mContentView != null) {
            mContentView.onDestroy();
        }
        // Example: A is shown and a sign-in screen B is opened, so A is pushed and history holds
        // [A]. B then sends A again with ContentViewPopPrevious. A matches the top of history and
        // is popped, so back from A leaves the activity instead of returning to B or to a second
        // A. String.valueOf turns a null stored key into "null" so the comparison cannot throw.
        if (!pIntent.getBooleanExtra("ContentViewPopPrevious", false)) {
            mHistory.push(getIntent());
        } else if (!mHistory.isEmpty() && String.valueOf(mHistory.peek().getStringExtra("ContentAreaViewKey"))
                .equals(pIntent.getStringExtra("ContentAreaViewKey"))) {
            // The view that asked for the popped one (a sign-in) is shown anew in its place.
            mHistory.pop();
        }
        // show() reads the key from getIntent(), so the new intent must be set first.
        setIntent(pIntent);
        show();
    }

    @Override
    public void onBackPressed() {
        // With nothing left in this activity's history, the default back handling finishes it.
        if (mHistory.isEmpty()) {
            super.onBackPressed();
            return;
        }
        // Paused as well as destroyed, because here the activity stays resumed and no onPause
        // reaches the outgoing view.
        mContentView.onPause();
        mContentView.onDestroy();
        setIntent(mHistory.pop());
        show();
        // show() may finish the activity and leave mContentView null when the popped intent names
        // no view.
        if (mContentView != null) {
            mContentView.onResume();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mContentView != null) {
            mContentView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mContentView != null) {
            mContentView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Earlier views were destroyed when they were replaced, so only the current one is left to
        // destroy.
        super.onDestroy();
        if (mContentView != null) {
            mContentView.onDestroy();
        }
    }
}
