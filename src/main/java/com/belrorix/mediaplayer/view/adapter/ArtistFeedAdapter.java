/*
 * Feed adapter for an artist page that changes only the empty and loading rows: the empty row
 * inflates artist_no_feed, and the loading row reuses the friend face item with a spinner and
 * loading text.
 */
package com.belrorix.mediaplayer.view.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.widgets.AnimationImage;

public class ArtistFeedAdapter extends FeedAdapter {

    public ArtistFeedAdapter(Activity pActivity, SystemDelegate pSystem,
            AccessDelegate pAccess, FeedActionDelegate pToggleLikeDelegate) {
        super(pActivity, pSystem, pAccess, pToggleLikeDelegate);
    }

    @Override
    protected View getEmptyView(View pConvertView, ViewGroup pParent) {
        // Always inflates a new view; pConvertView is ignored.
        return mInflator.inflate(R.layout.artist_no_feed, pParent, false);
    }

    @Override
    protected View getLoadingView(View pConvertView, ViewGroup pParent) {
        View aAnimateView = mInflator.inflate(R.layout.face_item, pParent, false);
        FriendAdapter.ViewWrapper aWrapper = new FriendAdapter.ViewWrapper(aAnimateView);
        ViewGroup.LayoutParams aParams = aWrapper.mImage.getLayoutParams();
        // Width and height are raw pixels, not scaled by density, while the top padding is 10 dp
        // converted to pixels.
        aParams.width = 60;
        aParams.height = 60;
        aWrapper.mImage.setPadding(0, (int)(10f * mResource.getDisplayMetrics().density), 0, 0);

        AnimationDrawable aAnimation = (AnimationDrawable)mResource.getDrawable(R.drawable.spinner);
        // The spinner is also handed to the view as an AnimationImage, so the face_item image must
        // be that type.
        aWrapper.mImage.setImageDrawable(aAnimation);
        aWrapper.mImage.setBackgroundDrawable(null);
        aWrapper.mText.setText(R.string.artist_feed_loading);
        ((AnimationImage)aWrapper.mImage).setAnimation(aAnimation);
        return aAnimateView;
    }
}
