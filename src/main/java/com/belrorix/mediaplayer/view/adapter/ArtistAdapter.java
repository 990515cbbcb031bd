/*
 * Shows artist search results as rows, each with a name and an image. Images whose status is
 * COMPLETED load through a BitmapCache kept in an "artists" cache folder; any other status shows a
 * scaled generic image. submitSearch delays each search by a quiet period: every call cancels the
 * pending runnable and posts a new one. When the runnable runs, it clears the rows, shows the
 * searching text and asks the server. The result is posted back to a handler, which hides that
 * text and passes the list to setArtists. The Delegate hears about clicks on an image, network
 * failures and short result lists.
 */
package com.belrorix.mediaplayer.view.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrorix.mediaplayer.R;
import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.soundboard.data.ArtistInfo;
import com.belrorix.soundboard.data.CollectionImage;
import com.belrorix.stream.StreamException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ArtistAdapter extends BaseAdapter {

    /**
     * Pending delayed search, or null once it has run; kept so the next submitSearch can cancel
     * it.
     */
    private SearchSubmitRunnable mSearchSubmitRunnable;

    /** Milliseconds to wait for input to be "entered" after the last search. */
    private final int QUIET_PERIOD = 1500;

    protected Delegate mDelegate;

    /**
     * Null while a search is running; getCount then reports zero rows and getView fills nothing.
     */
    private List<ArtistInfo> mArtists = new ArrayList<ArtistInfo>();

    private LayoutInflater mInflater;
    private BitmapCache mBitmapCache;
    /**
     * Side of the square artist image in pixels: 150 dp scaled by density, e.g. 300 px at density
     * 2.0.
     */
    private float mItemSize;
    private Bitmap mMissingResourceImage;
    private AnimationDrawable mDrawable;
    private TextView mSearchingFor;
    private SoundboardServer mSoundboardServer;
    private TextView mNoArtists;
    private String mNoArtistsMessage;
    private String mSearchingForText;

    public interface Delegate {
        public void onArtistSelection(ArtistInfo artist);
        public void networkFailed();
        public void minNumberArtists();
    }

    /**
     * The cache gets a Handler bound to the constructing thread's looper, and it posts
     * notifyDataSetChanged there when an image arrives.
     */
    public ArtistAdapter(LayoutInflater pInflater, Resources pResources, Handler pUIHandler, Delegate pDelegate,
        Activity pActivity, TextView aSearchingFor, String pSearchingForText, TextView pNoArtists, String pNoArtistsMessage) {
        mDelegate = pDelegate;
        mInflater = pInflater;
        Bitmap aFull = BitmapFactory.decodeResource(pResources, R.drawable.generic_artist_big); //TODO remove this to make this code more generic
        mItemSize = 150f * pResources.getDisplayMetrics().density;
        // Placeholder for artists without a completed image; the cache also stores it when a
        // download yields nothing.
        mMissingResourceImage = Bitmap.createScaledBitmap(aFull, (int)mItemSize, (int)mItemSize, false);
        mDrawable = (AnimationDrawable)pResources.getDrawable(R.drawable.spinner);
        mSearchingFor = aSearchingFor;
        mSoundboardServer = SoundboardServer.get();
        mNoArtists = pNoArtists;
        mNoArtistsMessage = pNoArtistsMessage;
        mSearchingForText = pSearchingForText;

        File aCacheDir = new File(pActivity.getCacheDir(), "artists");
        try {
            // If the cache directory cannot be opened, mBitmapCache stays null and getView shows
            // the generic artist image.
            mBitmapCache = new BitmapCache(new FileStore(aCacheDir), 2, new Handler());
            // Every cached image is scaled to the square item size, and a row waiting for a
            // download shows the spinner centred at that size.
            mBitmapCache.setTargetDimensions((int)mItemSize, (int)mItemSize);
            mBitmapCache.setLoadingAnimation(mDrawable);
            mBitmapCache.setImageLayout(getLayoutCustom((int)mItemSize));
            mBitmapCache.setMissingBitmap(mMissingResourceImage);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null marks a search in progress and blanks the no-artists text; a list, even an empty one,
     * keeps whatever message the search callback set.
     */
    public void setArtists(List<ArtistInfo> pArtists) {
        mArtists = pArtists;

        if (pArtists == null) {
            mNoArtists.setText("");
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mArtists == null) ? 0 : mArtists.size();
    }

    @Override
    public ArtistInfo getItem(int pIndex) {
        return (mArtists == null) ? null : mArtists.get(pIndex);
    }

    @Override
    public long getItemId(int pIndex) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int pPosition, View pConvertView, ViewGroup pParent) {
        if (pConvertView == null) {
            pConvertView = mInflater.inflate(R.layout.artist_picker_item, pParent, false);
        }

        if (mArtists != null) {
            ImageView aImage = (ImageView)pConvertView.findViewById(R.id.artist_picker_item_image);
            TextView aTextView = (TextView)pConvertView.findViewById(R.id.artist_picker_item_name);

            ArtistInfo aArtist = mArtists.get(pPosition);
            aTextView.setText(aArtist.getArtistName());

            CollectionImage aArtistImage = aArtist.getImage();
            // Only images the server marks completed are fetched, with a cache to hold them; any
            // other status shows the generic artist image at once.
            if (mBitmapCache != null && aArtistImage.getStatus() == CollectionImage.STATUS.COMPLETED) {
                // Either shows the cached bitmap now, or shows the spinner and later calls
                // notifyDataSetChanged on this adapter, which reruns getView so the row finds the
                // bitmap.
                mBitmapCache.loadImage(aArtist.getArtistId(), aArtistImage.getUrl(), this, aImage, new ImageURLLoader());
            }
            else {
                aImage.setImageBitmap(mMissingResourceImage);
            }

            // The list is read at click time, so a click after a new search has cleared the rows
            // does nothing.
            View.OnClickListener aClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View pView) {
                    if (mArtists != null) {
                        ArtistInfo aArtistInfo = mArtists.get(pPosition);
                        mDelegate.onArtistSelection(aArtistInfo);
                    }
                }
            };

            // A new listener is set on each bind, so a recycled row never keeps its old position.
            aImage.setOnClickListener(aClickListener);
        }

        return pConvertView;
    }

    private static RelativeLayout.LayoutParams getLayoutCustom(int pValue) {
        RelativeLayout.LayoutParams aLayout = new RelativeLayout.LayoutParams(pValue, pValue);
        aLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        return aLayout;
    }

    /**
     * Each call replaces the queued search with one posted 1500 ms later. Only a name left
     * unchanged for that long reaches the server; e.g. typing "abc" quickly sends one search.
     */
    public void submitSearch(String pArtistName, View pView) {
        if (mSearchSubmitRunnable != null) {
            pView.removeCallbacks(mSearchSubmitRunnable);
        }

        mSearchSubmitRunnable = new SearchSubmitRunnable(this, pArtistName);

        pView.removeCallbacks(mSearchSubmitRunnable);
        pView.postDelayed(mSearchSubmitRunnable, QUIET_PERIOD);
    }

    /**
     * Delays firing off a search call in case someone is typing quickly.
     */
    private class SearchSubmitRunnable implements Runnable {

        private ArtistAdapter mAdapter;

        /**
         * Shared empty list used on a null or failed result, so the adapter leaves the searching
         * state with zero rows.
         */
        private final ArrayList<ArtistInfo> mEmptyArtistsList = new ArrayList<ArtistInfo>();

        /**
         * Bound to the looper of the thread that calls submitSearch, so server callbacks, on
         * whatever thread, change views there.
         */
        private Handler mUIHandler = new Handler();

        private String mArtistName;

        public SearchSubmitRunnable(ArtistAdapter pAdapter, String pArtistName) {
            mAdapter = pAdapter;
            mArtistName = pArtistName;
        }

        @Override
        public void run() {
            // Detach ourselves
            mSearchSubmitRunnable = null;

            // Null clears the rows and the no-artists text while the request runs.
            mAdapter.setArtists(null);
            mSearchingFor.setText(String.format(mSearchingForText, mArtistName));
            mSearchingFor.setVisibility(View.VISIBLE);

            // Both outcomes are posted to the handler before any view or the list changes.
            mSoundboardServer.searchArtists(new SoundboardListener<List<ArtistInfo>>() {

                @Override
                public void onSuccess(final List<ArtistInfo> pArtists) {
                    // A null result is treated as an empty list.
                    final List<ArtistInfo> aArtists = (pArtists == null) ? mEmptyArtistsList : pArtists;

                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Fewer than five results, including none, notify the delegate, but
                            // the results are still shown.
                            if (aArtists.size() < 5) {
                                mDelegate.minNumberArtists();
                            }
                            
                            mSearchingFor.setVisibility(View.GONE);
                            mNoArtists.setText(mNoArtistsMessage);

                            mAdapter.setArtists(aArtists);
                        }
                    });
                }

                @Override
                public void onFailure(String message, StreamException pException) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The delegate is told of the failure, and the list is set to empty
                            // with no message, so neither the searching text nor the no-artists
                            // text remains.
                            mDelegate.networkFailed();
                            mSearchingFor.setVisibility(View.GONE);
                            mNoArtists.setText("");

                            mAdapter.setArtists(mEmptyArtistsList);
                        }
                    });
                }

            }, mArtistName, 20);
        }
    }
}
