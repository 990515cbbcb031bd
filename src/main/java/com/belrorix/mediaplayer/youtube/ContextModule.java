package com.belrorix.mediaplayer.youtube;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

/**
 * Exposes the Context given at construction to the object graph.
 */
@Module
public class ContextModule {
    protected Context mContext;

    public ContextModule(Context pContext) {
        mContext = pContext;
    }

    @Provides Context getContext() {
        return mContext;
    }
}
