/*
 * Lists a ShareChooser's share targets in face_item rows. The chooser supplies the count and fills
 * each row through an ItemView callback that writes the icon and the application name into that
 * row's views.
 */
package com.belrorix.mediaplayer.view.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.dialogs.ShareChooser;

/**
 * The share targets of a ShareChooser, each an icon and the application's name.
 */
public class ShareAdapter extends BaseAdapter {

    protected LayoutInflater mInflater;
    protected ShareChooser mChooser;

    public ShareAdapter(Context pContext, ShareChooser pChooser) {
        mInflater = LayoutInflater.from(pContext);
        mChooser = pChooser;
    }

    @Override
    public int getCount() {
        return mChooser.getCount();
    }

    @Override
    public Object getItem(int pPosition) {
        // Targets are reached through the chooser by position, not as list items.
        return null;
    }

    @Override
    public long getItemId(int pPosition) {
        return pPosition;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        if (pConvertView == null) {
            pConvertView = mInflater.inflate(R.layout.face_item, pParent, false);
        }
        // A new wrapper is built on every call, looking both views up again, because none is kept
        // in the view's tag.
        final FriendAdapter.ViewWrapper aWrapper = new FriendAdapter.ViewWrapper(pConvertView);
        mChooser.populate(pPosition, new ShareChooser.ItemView() {
            @Override
            public void setDrawable(Drawable pDrawable) {
                aWrapper.mImage.setImageDrawable(pDrawable);
            }

            @Override
            public void setApplicationName(String pApplicationName) {
                aWrapper.mText.setText(pApplicationName);
            }
        });
        return pConvertView;
    }
}
