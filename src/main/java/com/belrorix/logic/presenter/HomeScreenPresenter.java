/*
 * Drives the home screen. Its buttons map one-to-one to controller screen changes, and response
 * callbacks fill in counts and hide features. The constructor starts the first round of requests.
 * The song total is fetched only if requestTotal allows it, and the podcast total only after the
 * device reports podcasts as available. Later update events from the music, video and podcast
 * sources repeat the matching count request with the same callback. Count failures are ignored and
 * leave the last shown value.
 */
package com.belrorix.logic.presenter;

import com.belrorix.data.Content;
import com.belrorix.data.IDeviceData;
import com.belrorix.data.IMusicData;
import com.belrorix.data.IPodcastData;
import com.belrorix.data.IVideoData;
import com.belrorix.data.Response;
import com.belrorix.logic.view.IAppController;
import com.belrorix.logic.view.IHomeScreenView;

public class HomeScreenPresenter implements IHomeScreenView.Presenter, IPodcastData.EventUpdate, IMusicData.EventUpdate, IVideoData.EventUpdate {

    protected IHomeScreenView mView;
    protected IAppController mController;
    protected IVideoData mVideo;
    protected IMusicData mSong;
    protected IPodcastData mPodcast;
    protected IDeviceData mDevice;

    public HomeScreenPresenter(IHomeScreenView pView, IAppController pController, IPodcastData pPodcast, IVideoData pVideo, IMusicData pSong, IDeviceData pDevice) {
        this.mController = pController;
        this.mView = pView;
        this.mVideo = pVideo;
        this.mSong = pSong;
        this.mPodcast = pPodcast;
        this.mDevice = pDevice;

        // If requestTotal returns false, no song count is requested at startup; a later song
        // update event can still request it.
        if (mSong.requestTotal(Content.SONG)) {
            mSong.getContentTotal(mSongCallback, Content.SONG);
        }
        mDevice.getIsPodcastAvaliable(mPodcastCheck);
        // The video count is requested at startup with no condition, unlike songs and podcasts.
        mVideo.getVideoTotal(mVideoAmount);
        // A false answer or a failure hides What's New, Profile and Add together.
        mDevice.isHttpSecure(mHttpSecure);
        mDevice.isICSPlus(mICSPlusCallback);
    }

    @Override
    public void onWhatsNew() {
        mController.change(IAppController.VIEW_INTENT.WHATSNEW);
    }

    @Override
    public void onProfile() {
        mController.change(IAppController.VIEW_INTENT.PROFILE);
    }

    @Override
    public void onMusic() {
        mController.change(IAppController.VIEW_INTENT.MUSIC);
    }

    @Override
    public void onVideo() {
        mController.change(IAppController.VIEW_INTENT.VIDEO);
    }

    @Override
    public void onPodcast() {
        mController.change(IAppController.VIEW_INTENT.PODCASTS);
    }

    @Override
    public void onSearch() {
        mController.change(IAppController.VIEW_INTENT.SEARCH);
    }

    @Override
    public void onAdd() {
        mController.change(IAppController.VIEW_INTENT.ADD);
    }

    @Override
    public void onExplore() {
        mController.change(IAppController.VIEW_INTENT.EXPLORE);
    }

    @Override
    public void onYouTubePlaylists() {
        mController.change(IAppController.VIEW_INTENT.YOUTUBE);
    }

    @Override
    public void onVideoUpdate() {
        mVideo.getVideoTotal(mVideoAmount);
    }

    @Override
    public void onMusicUpdate(Content pContent) {
        // Only song updates cause a recount; other Content values are ignored.
        if (pContent.equals(Content.SONG)) {
            mSong.getContentTotal(mSongCallback, Content.SONG);
        }
    }

    @Override
    public void onPodcastUpdate() {
        mPodcast.getPodcastTotal(mPodcastAmount);
    }

    protected Response<Boolean> mPodcastCheck = new Response<Boolean>() {
        @Override
        public void onSuccess(Boolean pHasPodcast) {
            // false hides the podcast entry. true fetches the count and leaves visibility
            // unchanged.
            if (!pHasPodcast) {
                mView.setPodcastVisible(pHasPodcast);
            } else {
                mPodcast.getPodcastTotal(mPodcastAmount);
            }
        }

        @Override
        public void onFailure(Exception ex) {
            mView.setPodcastVisible(false);
        }
    };

    protected Response<Integer> mPodcastAmount = new Response<Integer>() {
        @Override
        public void onSuccess(Integer pAmount) {
            // The boxed count is shown as text; for example, 12 becomes "12".
            mView.setPodcastCount(Integer.toString(pAmount));
        }

        // A failure leaves the shown count unchanged.
        @Override
        public void onFailure(Exception ex) {
        }
    };

    protected Response<Integer> mVideoAmount = new Response<Integer>() {
        @Override
        public void onSuccess(Integer pAmount) {
            mView.setVideoCount(Integer.toString(pAmount));
        }

        @Override
        public void onFailure(Exception ex) {
        }
    };

    protected Response<Boolean> mHttpSecure = new Response<Boolean>() {
        // Groups the three entries that are hidden when the connection is not secure or the check
        // fails.
        protected void noSongbirdMe() {
            mView.setWhatsNewVisible(false);
            mView.setProfileVisible(false);
            mView.setAddVisible(false);
        }

        @Override
        public void onSuccess(Boolean pSecure) {
            if (!pSecure) {
                noSongbirdMe();
            }
        }

        @Override
        public void onFailure(Exception ex) {
            noSongbirdMe();
        }
    };

    protected Response<Integer> mSongCallback = new Response<Integer>() {
        @Override
        public void onSuccess(Integer pAmount) {
            mView.setMusicCount(Integer.toString(pAmount));
        }

        @Override
        public void onFailure(Exception ex) {
        }
    };

    /**
     * Unlike the other flag callbacks, success passes the value straight through, so true can show
     * YouTube and false hides it.
     */
    protected Response<Boolean> mICSPlusCallback = new Response<Boolean>() {
        @Override
        public void onFailure(Exception ex) {
            mView.setYouTubeVisible(false);
        }

        @Override
        public void onSuccess(Boolean pValue) {
            mView.setYouTubeVisible(pValue);
        }
    };
}
