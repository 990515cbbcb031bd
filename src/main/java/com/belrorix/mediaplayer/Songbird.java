/*
 * Hosts the title bar and one center fragment, and builds the event bus and presenter factory that
 * the screens reach through IAppDelegate. It maps controller view intents to screens or to
 * ContentBrowser views. Moving to a screen replaces the center fragment on a back stack entry
 * named after the screen, and every back stack change refreshes the title bar's right text for the
 * new center. Results of launched activities and photo returns come back here and go to the
 * external selection or the artist picker.
 */
package com.belrorix.mediaplayer;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.belrorix.data.ExternalSelection;
import com.belrorix.logic.view.IAppController;
import com.belrorix.mediaplayer.activities.ContentBrowser;
import com.squareup.otto.Bus;

/**
 * The launcher activity: hosts the title bar and one center screen at a time, with a back stack
 * of the screens moved to.
 */
public class Songbird extends FragmentActivity implements IAppDelegate, IAppController, TitleFragment.Delegate,
        ExternalSelection.Delegate {

    /**
     * The center screens that can be moved to.
     */
    public enum SCREENS {
        /**
         * Each name is used as the back stack entry name in moveToScreen.
         */
        HOME, MUSIC, EXPLORE, UGC_SELECTION, TAG_ARTIST_PICKER, TAG, UGC_ABOUT, LIST
    }

    protected Bus mEventBus;
    /**
     * Passes arguments to the next screen; LibraryListFragment reads LIST from it, and setReturn
     * stores "data" in it.
     */
    protected Bundle mBundle = new Bundle();
    protected TitleFragment mTitle;
    protected IPresenterFactory mPresenterFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.songbird_main);
        mEventBus = new Bus();
        mPresenterFactory = new PresenterFactory(this, this, mEventBus);
        // Runs after pushes and pops alike, so the right button text follows the screen now shown;
        // getCenter must return a CenterFragment here.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                mTitle.setRightText(rightText(getCenter().getScreen()));
            }
        });
        // On a restore, mTitle is looked up from the restored fragments, because the field itself
        // is not saved.
        if (savedInstanceState != null) {
            // The fragment manager restores the screens it had.
            mTitle = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.home_page_top_bar);
            return;
        }
        mTitle = new TitleFragment();
        getSupportFragmentManager().beginTransaction()
            .add(R.id.home_page_top_bar, mTitle)
            .add(R.id.main_content, createScreen(SCREENS.HOME))
            .commit();
    }

    protected Fragment createScreen(SCREENS pScreen) {
        switch (pScreen) {
            case HOME:
                return new HomeFragment();
            case UGC_SELECTION:
                return new ContentSelectionFragment();
            case MUSIC:
                return new MusicFragment();
            case LIST:
                return new LibraryListFragment();
            case EXPLORE:
                return new ExploreFragment();
            case TAG_ARTIST_PICKER:
                return new ArtistPickerFragment();
            case TAG:
                return new CaptionFragment();
            case UGC_ABOUT:
                return new AddCheckFragment();
            default:
                // Screens without a case give null, which moveToScreen logs and ignores.
                return null;
        }
    }

    /**
     * The title bar's right button on each screen: the caption's upload and the terms' agreement.
     */
    protected String rightText(SCREENS pScreen) {
        switch (pScreen) {
            case TAG:
                return getString(R.string.upload);
            case UGC_ABOUT:
                return getString(R.string.soundboard_ugc_agree);
            default:
                return null;
        }
    }

    @Override
    public void moveToScreen(SCREENS pScreen) {
        Fragment aFragment = createScreen(pScreen);
        if (aFragment == null) {
            Log.w("Songbird", "No screen joined for " + pScreen);
            return;
        }
        // A screen already on the back stack is gone back to, not added again.
        if (getSupportFragmentManager().popBackStackImmediate(pScreen.name(), 0)) {
            return;
        }
        // Example: HOME, then MUSIC, then LIST, then moveToScreen(MUSIC) pops LIST and shows the
        // MUSIC entry again, because flag 0 keeps the named entry; only a screen not on the stack
        // is pushed.
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.main_content, aFragment)
            .addToBackStack(pScreen.name())
            .commit();
    }

    @Override
    public void change(VIEW_INTENT aChange) {
        switch (aChange) {
            case ADD:
                moveToScreen(SCREENS.UGC_SELECTION);
                break;
            case MUSIC:
                moveToScreen(SCREENS.MUSIC);
                break;
            case SONGS:
            case ALBUMS:
            case ARTISTS:
            case GENRES:
            case PLAYLISTS:
            case VIDEO:
            case PODCASTS:
            case SEARCH:
                // The list's kind must be in the bundle before the move, since LibraryListFragment
                // reads it on attach.
                mBundle.putString(LibraryListFragment.LIST, aChange.name());
                moveToScreen(SCREENS.LIST);
                break;
            case EXPLORE:
                moveToScreen(SCREENS.EXPLORE);
                break;
            case TOP_FANS:
                // These intents open a ContentBrowser activity rather than a center screen, each
                // keyed by its view name.
                browse("Top Fans");
                break;
            case SIMILAR_FANS:
                browse("Similar Fans");
                break;
            case RECOMMENDED_ARTISTS:
                browse("RecommendedArtists");
                break;
            case TRENDING_ARTISTS:
                browse("TrendingArtists");
                break;
            case WHATSNEW:
                browse("What's New");
                break;
            case PROFILE:
                browse("Profile");
                break;
            case YOUTUBE:
                browse("YouTubePlaylistList");
                break;
            default:
                Log.w("Songbird", "No screen joined for " + aChange);
        }
    }

    /**
     * Opens the ContentBrowser on the view that pKey names.
     */
    protected void browse(String pKey) {
        Intent aIntent = new Intent(this, ContentBrowser.class);
        aIntent.putExtra("ContentAreaViewKey", pKey);
        startActivity(aIntent);
    }

    /**
     * The center fragment on screen now.
     */
    public CenterFragment getCenter() {
        // Casts whatever fragment fills main_content; a fragment there that is not a
        // CenterFragment throws ClassCastException.
        return (CenterFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    @Override
    public void onRight() {
        // The title bar's right button goes to the screen now shown.
        getCenter().onRightAction();
    }

    @Override
    public Bus getEventBus() {
        return mEventBus;
    }

    @Override
    public ITitle getTitleFragment() {
        return mTitle;
    }

    @Override
    public IPresenterFactory getPresenterFactory() {
        return mPresenterFactory;
    }

    @Override
    public Bundle getBundle() {
        return mBundle;
    }

    @Override
    public void launchForResult(Intent pIntent, int pCode) {
        // Results come back through onActivityResult below.
        startActivityForResult(pIntent, pCode);
    }

    /**
     * Gallery, camera and editor results go on to the ExternalSelection that started them.
     */
    @Override
    protected void onActivityResult(int pRequestCode, int pResultCode, Intent pData) {
        super.onActivityResult(pRequestCode, pResultCode, pData);
        // Canceled or failed results are dropped; the request code is passed on with the data.
        if (pResultCode == RESULT_OK) {
            ((PresenterFactory) mPresenterFactory).mSelection.onResult(pData, pRequestCode);
        }
    }

    @Override
    public void setReturn(Bundle pBundle) {
        // Keeps the returned "data" for the artist picker, which this then moves to.
        mBundle.putString("data", pBundle.getString("data"));
        moveToScreen(SCREENS.TAG_ARTIST_PICKER);
    }

    @Override
    public void scanPhoto(Uri pFileName) {
        // Asks the media scanner to add the photo file so the gallery lists it; no MIME type or
        // completion callback is given.
        MediaScannerConnection.scanFile(this, new String[]{pFileName.getPath()}, null, null);
    }
}
