/*
 * Runs the home grid, whose entries open music, video, podcasts, profile, search and other screens
 * through a home presenter. The presenter receives the adapter as its view and pushes content
 * counts and entry visibility into it. Three bus listeners reach the presenter through delegates
 * that read mPresenter at call time. So they can be built before the presenter exists and are
 * registered on resume and removed on pause. The last known counts are saved to private
 * preferences on pause and reloaded when the view is created, so the grid shows them before fresh
 * counts arrive.
 */
package com.belrorix.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.analytics.Analytics;
import com.belrorix.data.Content;
import com.belrorix.data.IMusicData;
import com.belrorix.data.IPodcastData;
import com.belrorix.data.IVideoData;
import com.belrorix.data.events.AbstractEventListener;
import com.belrorix.data.events.MusicEvent;
import com.belrorix.data.events.MusicEventListener;
import com.belrorix.data.events.PodcastEvent;
import com.belrorix.data.events.PodcastEventListener;
import com.belrorix.data.events.VideoEvent;
import com.belrorix.data.events.VideoEventListener;
import com.belrorix.logic.presenter.HomeScreenPresenter;
import com.belrorix.logic.view.IHomeScreenView;
import com.belrorix.soundboard.SoundboardServer;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

/**
 * Home screen for the app
 */
public class HomeFragment extends Fragment implements CenterFragment {

    protected GridView mList;
    
    protected Bus mEventBus;
    
    protected HomeScreenPresenter mPresenter;

    protected HomeItemAdapter mAdapter;
    
    protected MusicEventListener mMusicListener;
    
    protected VideoEventListener mVideoListener;
    
    protected PodcastEventListener mPodcastListener;
    
    /**
     * Taken from the host activity in onAttach, which must implement IAppDelegate for the cast to
     * succeed.
     */
    protected IPresenterFactory mPresenterFactory;

    @Override 
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        IAppDelegate aDelegate = (IAppDelegate) activity;
        mEventBus = aDelegate.getEventBus();
        mPresenterFactory = aDelegate.getPresenterFactory();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, 
            ViewGroup container, Bundle savedInstanceState) {
        
        View aView = inflater.inflate(R.layout.new_home, container, false);
        mList = (GridView) aView;
        mAdapter = new HomeItemAdapter(inflater);
        
        // Seeds the adapter with the counts saved by onPause; each defaults to "0" on first
        // launch, so getView never formats a null count here.
        SharedPreferences aPref = getActivity().getSharedPreferences("homefragment", Context.MODE_PRIVATE);
        mAdapter.setMusicCount(aPref.getString("music", "0"));
        mAdapter.setPodcastCount(aPref.getString("podcast", "0"));
        mAdapter.setVideoCount(aPref.getString("video", "0"));
        
        mList.setAdapter(mAdapter);
        setCols();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> pParent, View pView, int pPosition,
                    long pID) {
                
                // Unlike the explore screen, the item is looked up through the adapter, so
                // positions stay correct when createList has filtered entries out.
                HomeScreenItems aItem = (HomeScreenItems) mAdapter.getItem(pPosition);
                // A non-null current soundboard id counts as logged in. Only the profile, what's
                // new and add events carry this label.
                String loggedInLabel = SoundboardServer.get().getCurrentSoundBoardId() != null ? "loggedIn" : "loggedOut";
                switch (aItem) {
                    case VIDEO:
                        Analytics.get().trackEvent("/home", "videos");
                        mPresenter.onVideo();
                        break;
                    case MUSIC : 
                        mPresenter.onMusic();
                        Analytics.get().trackEvent("/home", "music");
                        break;
                    case PODCASTS : 
                        Analytics.get().trackEvent("/home", "podcasts");
                        mPresenter.onPodcast();
                        break;
                    case PROFILE :
                        Analytics.get().trackEvent("/home", "profile", loggedInLabel, 0);
                        mPresenter.onProfile();
                        break;
                    case SEARCH : 
                        Analytics.get().trackEvent("/home", "search");
                        mPresenter.onSearch();
                        break;
                    case WHATSNEW : 
                        Analytics.get().trackEvent("/home", "whats_new", loggedInLabel, 0);
                        mPresenter.onWhatsNew();
                        break;
                    case ADD:
                        Analytics.get().trackEvent("/home", "add+", loggedInLabel, 0);
                        mPresenter.onAdd();
                        break;
                    case EXPLORE:
                        mPresenter.onExplore();
                        break;
                    case YOUTUBE:
                        Analytics.get().trackEvent("/home", "youtube");
                        mPresenter.onYouTubePlaylists();
                        break;
                }
            }
            
        });
        // Listeners are created before the presenter because their delegates read mPresenter
        // lazily. flushEvents runs only after mPresenter is assigned, so the delegates return a
        // real presenter by then.
        setupListeners();
        // The adapter doubles as IHomeScreenView, so the presenter updates counts and visibility
        // by calling the adapter's setters.
        mPresenter = mPresenterFactory.getHomePresenter(mAdapter);
        flushEvents();
        return aView;
    }
    
    /**
     * Flush any events that we missed.
     */
    protected void flushEvents() {
        mMusicListener.setupComplete();
        mVideoListener.setupComplete();
        mPodcastListener.setupComplete();
    }
    
    /**
     * Each listener is created and registered only when its field is null. When the view is first
     * created, onCreateView builds them and the following onResume call does nothing. After
     * onPause has nulled them, onResume builds and registers fresh instances.
     */
    protected void setupListeners() {
        if (mMusicListener == null) {
            mMusicListener = new MusicEventListener(new AbstractEventListener.Delegate<IMusicData.EventUpdate>() {
    
                @Override
                public IMusicData.EventUpdate getPresenter() {
                    // Returns the field's current value rather than a captured copy, so the
                    // listener sees whichever presenter the fragment holds at event time.
                    return mPresenter;
                }
            });
            mEventBus.register(mMusicListener);
        }
        if (mVideoListener == null) {
            mVideoListener = new VideoEventListener(new AbstractEventListener.Delegate<IVideoData.EventUpdate>() {
                
                @Override
                public IVideoData.EventUpdate getPresenter() {
                    return mPresenter;
                }
            });
            mEventBus.register(mVideoListener);
        }
        if (mPodcastListener == null) {
            mPodcastListener = new PodcastEventListener(new AbstractEventListener.Delegate<IPodcastData.EventUpdate>() {

                @Override
                public IPodcastData.EventUpdate getPresenter() {
                    return mPresenter;
                }

            });
            mEventBus.register(mPodcastListener);
        }
    }
    
    protected void setCols() {
        boolean aPortrait = FragmentUtilities.isPortrait(getActivity());
        if (aPortrait) {
            mList.setNumColumns(1);
        } else {
            mList.setNumColumns(2);
        }
    }
    
    /**
     * Unregisters each listener and clears its field, so the next setupListeners creates and
     * registers a new one. Registration stays paired with the onResume/onPause cycle.
     */
    protected void cleanupListeners() {
        mEventBus.unregister(mMusicListener);
        mMusicListener = null;
        mEventBus.unregister(mVideoListener);
        mVideoListener = null;
        mEventBus.unregister(mPodcastListener);
        mPodcastListener = null;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies one column in portrait and two otherwise while this instance survives the
        // configuration change.
        setCols();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Registration comes before the posts below, so any subscribers among these listeners are
        // on the bus when the events are dispatched.
        setupListeners();
        //Notify listeners that app is in focus
        mEventBus.post(new MusicEvent(Content.SONG));
        mEventBus.post(new VideoEvent());
        mEventBus.post(new PodcastEvent());
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Listeners are removed first, so bus events arriving while paused no longer reach this
        // fragment.
        cleanupListeners();
        // commit writes synchronously, so the counts are stored before the fragment goes further
        // into the background and are read back by the next onCreateView.
        SharedPreferences.Editor aEdit = getActivity().getSharedPreferences("homefragment", Context.MODE_PRIVATE).edit();
        aEdit.putString("music", mAdapter.mMusicCount)
            .putString("podcast", mAdapter.mPodcastCount)
            .putString("video", mAdapter.mVideoCount)
            .commit();
    }
    
    /**
     * Declaration order is display order; createList keeps this order when it drops hidden
     * entries.
     */
    enum HomeScreenItems {
        
        YOUTUBE(R.string.title_youtube_playlists, R.drawable.home_icon_youtube),
        WHATSNEW(R.string.title_whatsnew, R.drawable.home_icon_whatsnew),
        EXPLORE(R.string.explore_header, R.drawable.home_icon_explore),
        PROFILE(R.string.title_profile, R.drawable.home_icon_profile),
        MUSIC(R.string.title_music, R.drawable.home_icon_songs),
        VIDEO(R.string.video_header, R.drawable.home_icon_video),
        PODCASTS(R.string.podcast_header, R.drawable.home_icon_podcasts),
        SEARCH(R.string.search_header, R.drawable.home_icon_search),
        ADD(R.string.add_header, R.drawable.home_icon_add);

        protected int mStringResource;
        
        protected int mIconResource;

        HomeScreenItems(int pStringResource, int pIconResource) {
            this.mStringResource = pStringResource;
            mIconResource = pIconResource;
        }
        
        public int getStringResource() {
            return mStringResource;
        }
        
        public int getIconResource() {
            return mIconResource;
        }
    }
    
    /**
     * {@link BaseAdapter} class for the home screen
     */
    static class HomeItemAdapter extends BaseAdapter
        implements IHomeScreenView {
        
        protected LayoutInflater mInflator;
        
        protected boolean mPodcastVisible = true;
        
        /**
         * Defaults to false while the other flags default to true. The first call to any
         * visibility setter therefore runs createList with YouTube excluded.
         */
        protected boolean mYouTubeVisible = false;
        
        protected boolean mDisplayWhatsNew = true;
        
        protected boolean mDisplayProfile = true;
        
        protected boolean mAddVisible = true;
        
        protected String mMusicCount;
        
        protected String mVideoCount;
        
        protected String mPodcastCount;
        
        /**
         * Null means every constant is shown in enum order. Otherwise it holds only the visible
         * entries, and getCount and getItem read from it.
         */
        protected List<HomeScreenItems> mItemList;

        public HomeItemAdapter(LayoutInflater pInflator) {
            mInflator = pInflator;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public int getCount() {
            return mItemList == null ? HomeScreenItems.values().length : mItemList.size();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Object getItem(int pPosition) {
            // A position is resolved against the filtered list when one exists, or else directly
            // as an enum ordinal.
            return mItemList == null ? HomeScreenItems.values()[pPosition] : mItemList.get(pPosition);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getView(int pPosition, View pConvert, ViewGroup pParent) {
            View aRet = pConvert;
            if (pConvert == null) {
                aRet = mInflator.inflate(R.layout.home_item, pParent, false);
            }
            HomeScreenItems aItem = (HomeScreenItems) getItem(pPosition);
            TextView aMain = (TextView) aRet.findViewById(R.id.main_text);
            aMain.setText(aItem.getStringResource());
            // Only video, music and podcasts get a count line. Every other entry keeps the empty
            // string, so recycled rows are cleared.
            String aSecond = "";
            switch (aItem) {
                case VIDEO:
                    aSecond = format(mVideoCount);
                    break;
                case MUSIC:
                    aSecond = format(mMusicCount);
                    break;
                case PODCASTS:
                    aSecond = format(mPodcastCount);
                    break;
                case EXPLORE:
                    aSecond = "";
                    break;
            }
            TextView aSecondary = (TextView) aRet.findViewById(R.id.secondary_text);
            aSecondary.setText(aSecond);
            ImageView aIcon = (ImageView) aRet.findViewById(R.id.home_icon);
            aIcon.setImageResource(aItem.getIconResource());
            return aRet;
        }
        protected String format(String pValue) {
            // Wraps the raw count string in parentheses, so "12" shows as "(12)". A null count
            // would be formatted as the text null.
            return String.format("(%s)", pValue);
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public void setMusicCount(String pCount) {
            mMusicCount = pCount;
            // Each count setter refreshes the grid immediately, so the presenter sees its update
            // without triggering a redraw itself.
            notifyDataSetChanged();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setVideoCount(String pCount) {
            mVideoCount = pCount;
            notifyDataSetChanged();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setPodcastCount(String pCount) {
            mPodcastCount = pCount;
            notifyDataSetChanged();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setPodcastVisible(boolean pVisible) {
            mPodcastVisible = pVisible;
            // Visibility setters rebuild the item list, because entries are added or removed, not
            // just redrawn.
            createList();
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void setWhatsNewVisible(boolean pVisible) {
            mDisplayWhatsNew = pVisible;
            createList();
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void setYouTubeVisible(boolean pVisible) {
            mYouTubeVisible = pVisible;
            createList();
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void setProfileVisible(boolean pVisible) {
            mDisplayProfile = pVisible;
            createList();
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void setAddVisible(boolean pVisible) {
            mAddVisible = pVisible;
            createList();
        }
        
        /**
         * When all five flags are true the list is dropped and the full enum is used. Otherwise it
         * walks the enum in order, keeping flagged entries only if their flag is set. Music,
         * video, search and explore are always kept through the default branch. For example, with
         * only mYouTubeVisible false the list holds eight entries starting at WHATSNEW.
         */
        protected void createList() {
            if (!mDisplayProfile || !mDisplayWhatsNew || !mPodcastVisible
                    || !mAddVisible || !mYouTubeVisible) {
                mItemList = new ArrayList<HomeScreenItems>();
                for (HomeScreenItems aItem : HomeScreenItems.values()) {
                    switch (aItem) {
                        case PROFILE:
                            if (mDisplayProfile) {
                                mItemList.add(aItem);
                            }
                            break;
                        case WHATSNEW:
                            if (mDisplayWhatsNew) {
                                mItemList.add(aItem);
                            }
                            break;
                        case PODCASTS:
                            if (mPodcastVisible) {
                                mItemList.add(aItem);
                            }
                            break;
                        case ADD:
                            if (mAddVisible) {
                                mItemList.add(aItem);
                            }
                            break;
                        case YOUTUBE:
                            if (mYouTubeVisible) {
                                mItemList.add(aItem);
                            }
                            break;
                        default:
                            mItemList.add(aItem);
                    }
                }
            } else {
                // All items are supposed to be visible, so we can nullify the list.
                mItemList = null;
            }
            // Runs on both branches, so the grid re-reads getCount after any visibility change.
            notifyDataSetChanged();
        }
    }
    
    @Override
    public void onLeftAction() {
    }

    @Override
    public void onRightAction() {
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Songbird.SCREENS getScreen() {
        return Songbird.SCREENS.HOME;
    }
}
