package com.belrorix.mediaplayer.activities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.analytics.Analytics;
import com.belrorix.data.ISoundboard;
import com.belrorix.facebook.FacebookUser;
import com.belrorix.facebook.util.FacebookUtils;
import com.belrorix.logic.presenter.CommentListPresenter;
import com.belrorix.logic.view.ICommentList;
import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.SongbirdApplication;
import com.belrorix.mediaplayer.Utils;
import com.belrorix.mediaplayer.view.RequestCache;
import com.belrorix.mediaplayer.widgets.AnimationImage;
import com.belrorix.soundboard.SoundboardServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Comment activity.<br>
 * Layout results in setting <code>comments_list.xml</code>.
 */
public class CommentsActivity extends FragmentActivity implements ICommentList {
    /**
     * Adapter to populate the comment list.
     */
    protected CommentAdapter mAdapter;
    /**
     * Image cache for profile photos.
     */
    protected RequestCache<Bitmap> mCache;
    /**
     * Where user makes comment.
     */
    protected EditText mCommentInput;
    /**
     * View shown when list is empty.
     */
    protected View mEmpty;
    /**
     * Feed ID this activity is for.
     */
    protected String mFeedID;
    /**
     * Input manager for controlling keyboard.
     */
    protected InputMethodManager mInputManager;
    /**
     * Post button.
     */
    protected Button mPost;
    /**
     * Presenter
     */
    protected CommentListPresenter mPresenter;
    /**
     * Screen size difference, for listening to keyboard.
     */
    protected int mScreenDiff;
    /**
     * View for listening to keyboard.
     */
    protected View mScreen;
    /**
     * Are we to show the keyboard on resume?
     */
    protected boolean mShowKeyboard;
    /**
     * View.
     */
    protected ListView mView;
    /**
     * Implementation of delegate interface for item wrappers.
     */
    protected CommentItemWrapper.Delegate mItemDelegate = new CommentItemWrapper.Delegate() {
        public void populatePhoto(String pFacebookID, CommentItemWrapper pWrapper) {
            Bitmap aImage = mCache.getItem(pFacebookID);
            if (aImage != null) {
                pWrapper.setBitmap(pFacebookID, aImage);
            } else {
                // With no cached bitmap the wrapper shows the loading animation and a request is
                // queued; when it completes, onUpdate redraws the list and this method runs again,
                // now finding the bitmap.
                pWrapper.setBitmap(pFacebookID, null);
                mCache.request(pFacebookID);
            }
        }

        public void onPopulate(final int pPosition, final ICommentItem pItem) {
            mPresenter.onPopulate(pPosition, pItem);
        }

        @Override
        public AnimationDrawable getLoading() {
            return (AnimationDrawable)getResources().getDrawable(R.drawable.spinner);
        }
    };
    /**
     * Delegate for the image cache.
     */
    protected RequestCache.Delegate<Bitmap> mCacheDelegate = new RequestCache.Delegate<Bitmap>() {
        @Override
        public Bitmap getItem(String pKey) {
            // Photos are cached on disk in the app files directory under the Facebook ID as the
            // file name, so a later lookup for the same ID decodes the file instead of
            // downloading.
            File aTarget = new File(getFilesDir(), pKey);
            Bitmap aBitmap;
            if (aTarget.exists()) {
                aBitmap = BitmapFactory.decodeFile(aTarget.getAbsolutePath());
            } else {
                // The downloaded bitmap is written out as JPEG at quality 100; a failed write is
                // logged, its file removed, and the bitmap is still returned for this request.
                aBitmap = FacebookUtils.downloadBitmap(getApplicationContext(), pKey, 50);
                try {
                    FileOutputStream aStream = new FileOutputStream(aTarget);
                    try {
                        if (!aBitmap.compress(Bitmap.CompressFormat.JPEG, 100, aStream)) {
                            throw new IOException("Failed writing " + aTarget);
                        }
                    } finally {
                        aStream.close();
                    }
                } catch(IOException ex) {
                    Log.e("BitmapWrite", "Failed writing bitmap", ex);
                    aTarget.delete();
                }
            }
            return aBitmap;
        }

        @Override
        public void onUpdate() {
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public int getSize(Bitmap pItem) {
            // The size estimate assumes 4 bytes per pixel, so a 50 by 50 photo counts as 10000
            // bytes against the cache budget.
            return pItem.getHeight() * pItem.getWidth() * 4;
        }
    };
    /**
     * Is keyboard shown?
     */
    protected boolean mKeyboardShown = false;
    /**
     * Do we need to refresh when keyboard closes?
     */
    protected boolean mRefreshWhenClosed = false;
    /**
     * If the keyboard is forced to show, do we need to override
     * the refresh blocking for a single refresh.
     */
    protected boolean mOverride = false;

    @Override
    protected void onCreate(final Bundle pBundle) {
        super.onCreate(pBundle);
        setContentView(R.layout.comments_list);

        ActivityManager aManager = (ActivityManager)
                getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        int memClass = aManager.getMemoryClass();
        // The cache budget is one eighth of the app's memory class in bytes; a memory class of 64
        // gives 64 * 1024 * 1024 / 8 = 8388608 bytes.
        int aCacheSize = 1024*1024*memClass / 8;
        mCache = new RequestCache<Bitmap>(mCacheDelegate, aCacheSize);

        // Both extras are read from the launching intent; starting the activity without extras
        // makes getExtras return null here.
        mFeedID = getIntent().getExtras().getString("feed_id");
        mShowKeyboard = getIntent().getExtras().getBoolean("keyboard_force");
        if (mShowKeyboard) {
            mOverride = true;
        }

        mInputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        mCommentInput = (EditText)findViewById(R.id.comment_list_input);
        mPost = (Button)findViewById(R.id.comment_list_post);
        // Posting stays disabled until the input holds at least one character, enforced by the
        // text watcher below.
        mPost.setEnabled(false);

        mView = (ListView)findViewById(R.id.comment_list_list);
        mEmpty = findViewById(R.id.comment_list_empty);
        mView.setEmptyView(mEmpty);

        mCommentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable pText) {}

            @Override
            public void beforeTextChanged(CharSequence pSequence, int pStart, int pCount, int pAfter) {}

            @Override
            public void onTextChanged(CharSequence pText, int pStart, int pBefore, int pCount) {
                // Any change re-evaluates the button, so clearing the text through setComment
                // disables it again.
                mPost.setEnabled(mCommentInput.getText().length() != 0);
            }
        });

        mPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView) {
                mPresenter.onComment(mCommentInput.getText().toString());
            }
        });
        AnimationImage aSpinner = (AnimationImage)findViewById(R.id.comment_list_empty_spinner);
        AnimationDrawable aSpinnerDraw = (AnimationDrawable)getResources().getDrawable(R.drawable.spinner);
        aSpinner.setImageDrawable(aSpinnerDraw);
        aSpinner.setAnimation(aSpinnerDraw);

        final View aRoot = findViewById(R.id.comment_list_root);
        aRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Note: This is hack to detect when the keyboard is shown or hidden.
                // Use the difference in size between the root view sizes to tell.
                int heightDiff = aRoot.getRootView().getHeight() - aRoot.getHeight();

                // A negative change means the root lost height since the last layout, which is
                // read as the keyboard opening; a positive change is read as it closing. Shifts of
                // 100 pixels or less are ignored so small layout changes do not toggle the state.
                int aChange = mScreenDiff - heightDiff;
                if (aChange < -100) {
                    onKeyboardShow();
                } else if (aChange > 100) {
                    onKeyboardClosed();
                }

                // The stored difference is the baseline for the next layout pass, so each pass
                // compares against the previous one rather than a fixed start value.
                mScreenDiff = Math.abs(heightDiff);
            }
        });

        mAdapter = new CommentAdapter(getLayoutInflater(), mItemDelegate);
        final FacebookUser aUser = ((SongbirdApplication)getApplication()).getSoundBoardPrefs().getFacebookUser();
        ISoundboard.UserData aUserData = new ISoundboard.UserData() {
            @Override
            public String getName() {
                return aUser.getName();
            }

            @Override
            public String getFacebookID() {
                return aUser.getId();
            }

            @Override
            public String getSoundboardID() {
                return aUser.getSoundBoardId();
            }
        };
        mPresenter = new CommentListPresenter(this, new SoundboardServer.SoundboardWrapper(), aUserData,
                new Analytics.PresenterAnalytics(), mFeedID);

        mView.setAdapter(mAdapter);
        mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> pAdapter, View pView, int pPosition,
                    long pID) {
                mPresenter.onSelect(pPosition);
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration pNewConfig) {
        super.onConfigurationChanged(pNewConfig);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The forced keyboard is shown once, on the first resume only, because the flag is cleared
        // after use.
        if (mShowKeyboard) {
            showKeyboard();
            mShowKeyboard = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keyboard is hidden on pause so it does not remain open over whatever comes to the
        // foreground.
        hideKeyboard();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Analytics.get().trackEvent("Feed Item Comments", "Back");
    }

    @Override
    public void setListSize(final int pSize) {
        mAdapter.setCount(pSize);
    }

    @Override
    public void refresh() {
        // While the keyboard is open, a refresh is deferred and replayed by onKeyboardClosed, so
        // the list does not jump under the user's typing.
        if (mKeyboardShown) {
            // mOverride is set only when the activity was opened with keyboard_force, and it lets
            // exactly one refresh through while the keyboard is up; it is cleared here after that
            // one use.
            if (!mOverride) {
                // If the keyboard is open, we need to wait to refresh.
                mRefreshWhenClosed = true;
                return;
            } else {
                mOverride = false;
            }
        }
        // Posting to the list view puts the adapter update and the scroll on the UI thread after
        // pending layout, whatever thread called refresh.
        mView.post(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            // Ensure scrolled to bottom of list.
            mView.setSelection(mAdapter.getCount() - 1);
            }
        });
    }

    @Override
    public void setComment(String pComment) {
        mCommentInput.setText(pComment);
        // An empty comment is treated as a finished post, so the keyboard is dismissed as well.
        if (pComment.equals("")) {
            hideKeyboard();
        }
    }

    /**
     * Show the soft keyboard if no hardware keyboard is available.
     */
    protected void showKeyboard() {
        Configuration config = getResources().getConfiguration();
        // The soft keyboard is forced only when no hardware keyboard is exposed.
        if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            // Refresh the input connection before showing the keyboard.
            mCommentInput.clearFocus();
            // Focus is dropped and the input restarted before the forced toggle, then focus is
            // given back so typing lands in the comment field.
            mInputManager.restartInput(mCommentInput);
            mInputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            mCommentInput.requestFocus();
        }
    }

    /**
     * Hide keyboard.
     */
    protected void hideKeyboard() {
        mInputManager.hideSoftInputFromWindow(mCommentInput.getWindowToken(), 0);
    }

    /**
     * Track that keyboard has closed. Refresh list if we need to.
     */
    protected void onKeyboardClosed() {
        mKeyboardShown = false;
        // The pending flag is cleared before calling refresh so the deferred refresh runs only
        // once.
        if (mRefreshWhenClosed) {
            mRefreshWhenClosed = false;
            refresh();
        }
    }

    /**
     * Keyboard shown, scroll to end.
     */
    protected void onKeyboardShow() {
        mKeyboardShown = true;
        mView.post(new Runnable() {
            @Override
            public void run() {
                mView.setSelection(mAdapter.getCount() - 1);
            }
        });
    }

    @Override
    public void setError() {
        // The presenter may report errors from a background thread, so the toast and the back
        // navigation run on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Utils.showLongToast(getApplicationContext(), getString(R.string.network_error));
                onBackPressed();
            }
        });
    }

    @Override
    public void setLoading(final boolean pLoading) {
        mEmpty.post(new Runnable() {
            @Override
            public void run() {
                // Only the end of loading changes anything: the empty view with its spinner is
                // detached and hidden, so an empty result then shows a blank list.
                if (!pLoading) {
                    mView.setEmptyView(null);
                    mEmpty.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void moveToProfile(String pFullName, String pSoundboardID, String pFacebookID) {
        Intent aIntent = new Intent(this, ContentBrowser.class);
        aIntent.putExtra("ContentAreaViewKey", "Profile" + pSoundboardID);
        aIntent.putExtra("FullName", pFullName);
        aIntent.putExtra("SoundboardID", pSoundboardID);
        aIntent.putExtra("FacebookID", pFacebookID);
        startActivity(aIntent);
    }

    /**
     * List adapter.
     */
    static class CommentAdapter extends BaseAdapter {
        /**
         * List size.
         */
        protected int mSize;
        /**
         * getCount reports mCount, which only the presenter sets through setListSize; mSize is
         * never read here.
         */
        protected int mCount = 0;
        /**
         * Inflate views from XML.
         */
        protected LayoutInflater mInflater;
        /**
         * Delegate for list items.
         */
        protected CommentItemWrapper.Delegate mDelegate;

        /**
         * Create Adapter.
         *
         * @param pInflater For constructing views from XML.
         * @param pDelegate Delegate for list items.
         */
        public CommentAdapter(LayoutInflater pInflater, CommentItemWrapper.Delegate pDelegate) {
            this.mInflater = pInflater;
            this.mDelegate = pDelegate;
        }

        @Override
        public int getCount() {
            return this.mCount;
        }

        @Override
        public Object getItem(int pPosition) {
            return null;
        }

        @Override
        public long getItemId(int pPosition) {
            return 0;
        }

        @Override
        public View getView(int pPosition, View pView, ViewGroup pParent) {
            if (pView == null) {
                pView = mInflater.inflate(R.layout.comment_layout, pParent, false);
            }
            // The wrapper is kept in the view's tag, so a recycled row reuses its wrapper and only
            // the presenter's data changes.
            ICommentList.ICommentItem aItem = (ICommentList.ICommentItem)pView.getTag();
            if (aItem == null) {
                aItem = new CommentItemWrapper(pView, mDelegate);
                pView.setTag(aItem);
            }
            mDelegate.onPopulate(pPosition, aItem);
            return pView;
        }

        public void setCount(int pCount) {
            mCount = pCount;
        }
    }

    /**
     * Wrapper for comment list item.
     */
    static class CommentItemWrapper implements ICommentList.ICommentItem {
        /**
         * User ID of user for this item, for seeing if still relevant.
         */
        protected String mFacebookID;
        /**
         * Facebook image.
         */
        protected ImageView mImage;
        /**
         * User's name.
         */
        protected TextView mName;
        /**
         * The comment.
         */
        protected TextView mComment;
        /**
         * Delegate.
         */
        protected Delegate mDelegate;

        /**
         * Wrap the view.
         *
         * @param pView Top level view in list item, that holds item views.
         * @param pDelegate Delegate providing view specific operations.
         */
        public CommentItemWrapper(View pView, Delegate pDelegate) {
            mDelegate = pDelegate;
            mComment = (TextView)pView.findViewById(R.id.comment_list_comment);
            mName = (TextView)pView.findViewById(R.id.comment_list_name);
            mImage = (ImageView)pView.findViewById(R.id.comment_list_image);
        }

        /**
         * Set loading screen for bitmap.
         */
        protected void setLoading() {
            AnimationImage aImage = (AnimationImage)mImage;
            AnimationDrawable aLoading = mDelegate.getLoading();
            aImage.setImageDrawable(aLoading);
            aImage.setAnimation(aLoading);
        }

        /**
         * Set the profile bitmap.
         *
         * @param pFacebook Facebook ID.
         * @param pBitmap Picture of user.
         */
        public void setBitmap(String pFacebook, Bitmap pBitmap) {
            // A recycled row may already show another user; a bitmap arriving for an earlier ID is
            // dropped. mFacebookID must be set through setFacebookID before this runs, or the
            // comparison fails on null.
            if (mFacebookID.equals(pFacebook)) {
                if (pBitmap == null) {
                    setLoading();
                } else {
                    mImage.setImageBitmap(pBitmap);
                }
            }
        }

        @Override
        public void setComment(String pComment) {
            mComment.setText(pComment);
        }

        @Override
        public void setFacebookID(String pID) {
            mFacebookID = pID;
            // Setting the ID immediately triggers the photo lookup for the new user.
            mDelegate.populatePhoto(mFacebookID, this);
        }

        @Override
        public void setName(String pName) {
            mName.setText(pName);
        }


        /**
         * Interface with operations that the list item wrapper needs to perform
         * on views that can't be done using the resource ID, such as a "pretty" image loading scheme.
         */
        public static interface Delegate {
            /**
             * Populate the image for the user this facebook ID corresponds to.
             *
             * @param pFacebookID Facebook ID of user.
             */
            void populatePhoto(String pFacebookID, CommentItemWrapper pWrapper);

            /**
             * Populate the list item at a specific position.
             *
             * @param pPosition List position.
             * @param pItem List item wrapper.
             */
            public void onPopulate(int pPosition, ICommentList.ICommentItem pItem);

            /**
             * Get the animation to
             * show while the profile pic is loading.
             *
             * @return Animation to represent the loading of the image.
             */
            AnimationDrawable getLoading();
        }
    }
}
