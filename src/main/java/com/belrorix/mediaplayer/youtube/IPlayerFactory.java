/*
 * Builds the player object for a media item, passing along the shared services it was injected
 * with. getPlaybackObject switches on the item type; only shell items are handled, by a
 * YouTubePlaybackObject that also receives the completion listener and the current high quality
 * choice from the Delegate.
 */
package com.belrorix.mediaplayer.youtube;

import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.belrorix.data.media.MediaItem;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;
import javax.inject.Named;

public  class IPlayerFactory {
    protected PlayerWrapper mWrapper;
    protected SharedPreferences mPreferences;
    protected UpdateRequest mUpdate;
    protected ContentRetriever mRetriever;
    protected ServiceContentMonitor mMonitor;
    protected Publisher mPublisher;
    protected ExecutorService mWorkExecutor;
    protected Delegate mDelegate;

    /**
     * Reports whether streams should use high quality; asked once for each playback object built.
     */
    public static interface Delegate {
        public boolean isHQ();
    }

    @Inject public IPlayerFactory(PlayerWrapper pWrapper, ServiceContentMonitor pMonitor, ContentRetriever pRetriever, Publisher pPublisher, UpdateRequest pUpdate, @Named("Work") ExecutorService pWorkExecutor, Delegate pDelegate) {
        mWrapper = pWrapper;
        mUpdate = pUpdate;
        mRetriever = pRetriever;
        mMonitor = pMonitor;
        mPublisher = pPublisher;
        mWorkExecutor = pWorkExecutor;
        mDelegate = pDelegate;
    }

    /**
     * Depending on the item type, returns a IPlayer
     * @param pItem The item to play
     * @param pOnCompletion Called when an item is completed
     * @return The IPlayer that plays pItem.
     */
    public IPlayer getPlaybackObject(final MediaItem pItem, final MediaPlayer.OnCompletionListener pOnCompletion) {
        switch ( pItem.getType() )
        {
            case Shell: {

                MediaItem.IShellItem aItem = (MediaItem.IShellItem) pItem;

                // isHQ is read at creation, so a later change of the setting or network only
                // affects players built afterwards.
                return new YouTubePlaybackObject(aItem, mWrapper, mUpdate, mMonitor, mRetriever, mPublisher, mWorkExecutor, pOnCompletion, mDelegate.isHQ());
            }
            // Any other type throws IllegalArgumentException naming that type.
            default: {
                throw new IllegalArgumentException("Type not handled " + pItem.getType());
            }
        }
    }
}
