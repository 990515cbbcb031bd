/*
 * Shows one media store list as plain text rows by running two cursor loaders, one on the external
 * volume and one on the phone volume, and merging their results into one adapter. onAttach picks
 * the Rows entry from the activity's bundle, and onActivityCreated starts both loaders.
 * onCreateLoader builds each query, and onLoadFinished and onLoaderReset refill that volume's list
 * before show rebuilds the adapter. On the search list, each edit of the search box restarts both
 * loaders with the new text.
 */
package com.belrorix.mediaplayer;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belrorix.logic.view.IAppController;
import com.belrorix.mediaplayer.view.SearchListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain list of the media store rows behind a library tile, one row per song, album, artist,
 * genre, playlist, video or podcast of both volumes, read with the URI and selection of the
 * matching count loader. The search list shows the songs under a box that narrows them by title.
 */
public class LibraryListFragment extends Fragment implements CenterFragment, LoaderManager.LoaderCallbacks<Cursor> {

    /** Key of the screen bundle naming the list to show, a {@link IAppController.VIEW_INTENT} name */
    public static final String LIST = "list";

    /** Loader argument holding the text searched for */
    protected static final String SEARCH_TEXT = "search";

    /** The phone volume, counted beside the external one */
    protected static final String PHONE = "phoneStorage";

    /**
     * The rows of each list: the ids, URIs and selection of its count loader and the column shown.
     */
    enum Rows {
        /**
         * Only SONGS and PODCASTS filter rows: their selection's "?" is bound to "1" in
         * onCreateLoader, keeping rows whose IS_MUSIC or IS_PODCAST flag is 1.
         */
        SONGS(LoaderIds.SONGS, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.getContentUri(PHONE),
            MediaStore.Audio.Media.IS_MUSIC + " = ? ", MediaStore.Audio.Media.TITLE),
        ALBUMS(LoaderIds.ALBUMS, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, MediaStore.Audio.Albums.getContentUri(PHONE),
            null, MediaStore.Audio.Albums.ALBUM),
        ARTISTS(LoaderIds.ARTIST, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Artists.getContentUri(PHONE),
            null, MediaStore.Audio.Artists.ARTIST),
        GENRES(LoaderIds.GENRE, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, MediaStore.Audio.Genres.getContentUri(PHONE),
            null, MediaStore.Audio.Genres.NAME),
        PLAYLISTS(LoaderIds.PLAYLIST, MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, MediaStore.Audio.Playlists.getContentUri(PHONE),
            null, MediaStore.Audio.Playlists.NAME),
        VIDEO(LoaderIds.VIDEO, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.getContentUri(PHONE),
            null, MediaStore.Video.Media.TITLE),
        PODCASTS(LoaderIds.PODCAST, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.getContentUri(PHONE),
            MediaStore.Audio.Media.IS_PODCAST + " = ? ", MediaStore.Audio.Media.TITLE);

        /**
         * The two loader ids that tell which volume a loader reads.
         */
        protected LoaderIds mIds;
        protected Uri mExternal;
        protected Uri mPhone;
        /**
         * Null for lists shown unfiltered.
         */
        protected String mSelection;
        /**
         * The one column queried and shown per row.
         */
        protected String mColumn;

        Rows(LoaderIds pIds, Uri pExternal, Uri pPhone, String pSelection, String pColumn) {
            mIds = pIds;
            mExternal = pExternal;
            mPhone = pPhone;
            mSelection = pSelection;
            mColumn = pColumn;
        }
    }

    protected Rows mRows;

    /** The search box, on the search list only */
    protected SearchListItem mSearch;

    protected ArrayAdapter<String> mAdapter;

    /**
     * Rows of each volume's latest load, kept apart so either loader can refill its share without
     * touching the other.
     */
    protected List<String> mExternalRows = new ArrayList<String>();

    protected List<String> mPhoneRows = new ArrayList<String>();

    @Override
    public void onAttach(Activity pActivity) {
        super.onAttach(pActivity);
        // The bundle must already hold LIST; Songbird.change sets it before moving to the list
        // screen.
        String aList = ((IAppDelegate) pActivity).getBundle().getString(LIST);
        // The search list reuses the SONGS rows and adds a search box; any other name must be a
        // Rows name, or valueOf throws IllegalArgumentException.
        if (aList.equals(IAppController.VIEW_INTENT.SEARCH.name())) {
            mSearch = new SearchListItem(pActivity);
            aList = Rows.SONGS.name();
        }
        mRows = Rows.valueOf(aList);
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
        ViewGroup aView = (ViewGroup) pInflater.inflate(R.layout.simple_list, pContainer, false);
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        ((ListView) aView.findViewById(R.id.simple_list)).setAdapter(mAdapter);
        if (mSearch != null) {
            // Index 0 puts the search box above the list.
            aView.addView(mSearch.getView(), 0, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mSearch.getSearchBox().addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence pText, int pStart, int pCount, int pAfter) {
                }

                @Override
                public void onTextChanged(CharSequence pText, int pStart, int pBefore, int pCount) {
                }

                @Override
                public void afterTextChanged(Editable pText) {
                    Bundle aArgs = new Bundle();
                    aArgs.putString(SEARCH_TEXT, pText.toString());
                    // Restarting drops each volume's previous query, so only the rows for the
                    // newest text are shown.
                    getLoaderManager().restartLoader(mRows.mIds.getExternalID(), aArgs, LibraryListFragment.this);
                    getLoaderManager().restartLoader(mRows.mIds.getPhoneID(), aArgs, LibraryListFragment.this);
                }
            });
            mSearch.getClearButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View pView) {
                    // Clearing the text fires afterTextChanged with "", which restarts both
                    // loaders without a title filter.
                    mSearch.getSearchBox().setText("");
                }
            });
        }
        return aView;
    }

    @Override
    public void onActivityCreated(Bundle pSavedInstanceState) {
        super.onActivityCreated(pSavedInstanceState);
        // No arguments means no search text, so the first load is the unfiltered list; initLoader
        // reuses a loader that already exists.
        getLoaderManager().initLoader(mRows.mIds.getExternalID(), null, this);
        getLoaderManager().initLoader(mRows.mIds.getPhoneID(), null, this);
    }

    /**
     * A loader of one volume's rows; with a search text, of the songs whose title holds it.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int pId, Bundle pArgs) {
        String aSelection = mRows.mSelection;
        String[] aArgs = aSelection == null ? null : new String[]{"1"};
        String aText = pArgs == null ? "" : pArgs.getString(SEARCH_TEXT);
        // Example: text "love" on SONGS gives selection "is_music = ? AND title LIKE ?" with
        // arguments {"1", "%love%"}.
        if (aText.length() > 0) {
            aSelection += " AND " + MediaStore.Audio.Media.TITLE + " LIKE ?";
            aArgs = new String[]{"1", "%" + aText + "%"};
        }
        // The loader id picks the volume: the phone id reads mPhone, any other id mExternal; no
        // sort order is given.
        return new CursorLoader(getActivity(), pId == mRows.mIds.getPhoneID() ? mRows.mPhone : mRows.mExternal,
            new String[]{mRows.mColumn}, aSelection, aArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> pLoader, Cursor pCursor) {
        // Same id test as onCreateLoader, so each cursor fills the list of the volume it was read
        // from.
        List<String> aRows = pLoader.getId() == mRows.mIds.getPhoneID() ? mPhoneRows : mExternalRows;
        aRows.clear();
        // A null cursor leaves that volume empty.
        if (pCursor != null) {
            // Moving to -1 first reads from the first row even when a cursor already iterated is
            // delivered again.
            for (pCursor.moveToPosition(-1); pCursor.moveToNext();) {
                aRows.add(pCursor.getString(0));
            }
        }
        show();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> pLoader) {
        (pLoader.getId() == mRows.mIds.getPhoneID() ? mPhoneRows : mExternalRows).clear();
        show();
    }

    /**
     * Shows the rows of the external volume, then those of the phone.
     */
    protected void show() {
        // Rebuilt whole on each load, so a change of either volume keeps the external-then-phone
        // order.
        mAdapter.clear();
        mAdapter.addAll(mExternalRows);
        mAdapter.addAll(mPhoneRows);
    }

    @Override
    public void onLeftAction() {
        // nothing to do
    }

    @Override
    public void onRightAction() {
        // nothing to do
    }

    @Override
    public Songbird.SCREENS getScreen() {
        return Songbird.SCREENS.LIST;
    }
}
