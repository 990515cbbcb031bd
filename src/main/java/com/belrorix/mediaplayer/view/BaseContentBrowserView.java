package com.belrorix.mediaplayer.view;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrorix.mediaplayer.R;

/**
 * A view that ContentBrowser shows: its layout inflated into the browser's content area, a key
 * naming it, and the browser's resume, pause and destroy.
 */
public abstract class BaseContentBrowserView {

    protected FragmentActivity mActivity;
    protected View mView;
    protected String mViewKey;
    protected String mViewCategory;
    protected int mScrollState;
    protected MiniPlayer mMiniPlayer = new MiniPlayer();

    /**
     * The now-playing drawer below the content. Its view, PlayerViewCommon, is left out of this
     * build, so the drawer keeps only whether it is open.
     */
    public static class MiniPlayer {
        protected boolean mDrawerOpen;

        public void setDrawerOpen(boolean pOpen) {
            mDrawerOpen = pOpen;
        }
    }

    public BaseContentBrowserView(Activity pActivity, int pLayoutId, ViewGroup pViewRoot) {
        // The activity must be a FragmentActivity, or this cast throws ClassCastException.
        mActivity = (FragmentActivity) pActivity;
        // Inflated with the root's layout params but not attached; ContentBrowser.show adds it.
        mView = pActivity.getLayoutInflater().inflate(pLayoutId, pViewRoot, false);
    }

    public View getView() {
        return mView;
    }

    public String getViewKey() {
        return mViewKey;
    }

    public void setViewKey(String pViewKey) {
        mViewKey = pViewKey;
    }

    public void setViewCategory(String pViewCategory) {
        mViewCategory = pViewCategory;
    }

    /**
     * Shows pText in the browser's header.
     */
    public void setHeaderViewText(String pText) {
        // Looked up in the activity, not in mView; the null check lets a view live in a screen
        // without this header.
        TextView aHeader = (TextView) mActivity.findViewById(R.id.content_header);
        if (aHeader != null) {
            aHeader.setText(pText);
        }
    }

    /**
     * Shows the header's Share button, which runs pListener.
     */
    public void setShareClick(View.OnClickListener pListener) {
        // ContentBrowser.show hides this button for each new view, so it shows only if the view
        // calls this while being built.
        View aShare = mActivity.findViewById(R.id.header_header_share);
        if (aShare != null) {
            aShare.setVisibility(View.VISIBLE);
            aShare.setOnClickListener(pListener);
        }
    }

    public MiniPlayer getMiniPlayer() {
        return mMiniPlayer;
    }

    /**
     * Keeps the list's scroll state (an AbsListView.OnScrollListener SCROLL_STATE_ value).
     */
    public void setScrollState(int pScrollState) {
        mScrollState = pScrollState;
    }

    /**
     * Default: the view is kept across an orientation change.
     */
    public boolean recreateViewOnOrientationChange() {
        return false;
    }

    /**
     * Hooks that ContentBrowser calls; empty by default.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
