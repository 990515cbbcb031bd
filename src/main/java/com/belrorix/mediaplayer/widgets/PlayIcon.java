/*
 * Image view that shows play, pressed or listening drawables: touches change the picture only
 * while not playing, and setPlaying picks the listening or play picture and records the state.
 */
package com.belrorix.mediaplayer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.belrorix.mediaplayer.R;

public class PlayIcon extends ImageView {
    
    private boolean isPlaying;
    
    /**
     * This is the only constructor, so the view is meant to be inflated from layout XML with
     * attributes.
     */
    public PlayIcon(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setImageResource(R.drawable.row_play_button);
        
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // While playing, touches leave the listening drawable in place.
                if(!isPlaying)
                {
                    switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setImageResource(R.drawable.row_play_button_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        setImageResource(R.drawable.row_play_button);
                        break;
                    // Any other action, such as a move during the press, keeps the pressed
                    // drawable.
                    default:
                        setImageResource(R.drawable.row_play_button_pressed);
                        
                    }
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public void setPlaying(boolean isPlaying) {
        if(isPlaying) {
            this.setImageResource(R.drawable.row_listening_button);
        } else {
            this.setImageResource(R.drawable.row_play_button);
        }
        this.isPlaying = isPlaying;
    }
}
