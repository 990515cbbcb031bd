package com.belrorix.util.media;

import android.graphics.Bitmap;

/**
 * A class that is applied to an image before it is returned to be rendered
 */
public interface ImagePostProcessor {

    /**
     * Return a non-null bitmap that will be the output for displayed images
     * @param input
     * @return a non-null bitmap that will be the output for displayed images
     */
    public Bitmap postProcess(Bitmap input);
}
