/*
 * Dagger module that hands the Context given at construction to anything injected that needs one.
 */
package com.belrorix.mediaplayer.youtube;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

@Module(library = true)
public class ContextModule {
    protected Context mContext;

    public ContextModule(Context pContext) {
        mContext = pContext;
    }

    @Provides Context getContext() {
        return mContext;
    }
}
