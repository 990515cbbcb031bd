/*
 * An ImageView that runs one AnimationDrawable at a time, stopping the previous one whenever
 * another drawable or null is set.
 */
package com.belrorix.mediaplayer.widgets;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that runs the AnimationDrawable it is given (null stops it).
 */
public class AnimationImage extends ImageView {

    protected AnimationDrawable mAnimation;

    public AnimationImage(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);
    }

    public void setAnimation(AnimationDrawable pAnimation) {
        // Stopping the old drawable keeps a replaced animation from running on.
        if (mAnimation != null) {
            mAnimation.stop();
        }
        mAnimation = pAnimation;
        if (pAnimation != null) {
            // AnimationDrawable is a Runnable; it is posted to the view's message queue rather
            // than run inside this call.
            post(pAnimation);
        }
    }
}
