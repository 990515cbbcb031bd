package com.belrorix.mediaplayer.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.mediaplayer.R;

/**
 * Rows of a picture and a line of text (layout face_item).
 */
public class FriendAdapter {

    /**
     * The views of one face_item row.
     */
    public static class ViewWrapper {
        public ImageView mImage;
        public TextView mText;

        public ViewWrapper(View pView) {
            // Both ids must be in the inflated row. ShareAdapter also uses this wrapper for its
            // face_item rows.
            mImage = (ImageView) pView.findViewById(R.id.face_list_item_image);
            mText = (TextView) pView.findViewById(R.id.face_list_item_text);
        }
    }
}
