/*
 * Reads the title and count strings back out of a fixed nested child layout, and joins both in its
 * string form.
 */
package com.belrorix.mediaplayer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Home button layout whose second child holds a title text and an optional count text.
 */
public class HomeButtonLinearLayout extends LinearLayout {

    public HomeButtonLinearLayout(Context context) {
        super(context);
    }
    
    public HomeButtonLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public String getText() {
        // The layout must have a LinearLayout at child index 1 holding a TextView at index 0, or
        // these casts fail.
        LinearLayout ll = (LinearLayout)this.getChildAt(1);
        TextView tv = (TextView)ll.getChildAt(0);
        return (String) tv.getText();
    }
    
    public String getCount() {
        LinearLayout ll2 = (LinearLayout)this.getChildAt(1);
        TextView tv2 = (TextView)ll2.getChildAt(1);
        
        // Without a second TextView the count is empty, so toString ends with the title and a
        // trailing space.
        if (tv2 == null) {
            return "";
        }
        return (String) tv2.getText();
    }
    
    @Override
    public String toString() {
        return "HomeButtonLinearLayout:" + this.getText() + " " + this.getCount();
    }

}
