/*
 * Shows a user profile screen whose single list switches between followed artists and liked feed
 * items, driven by presenters that call back into this view. onResume logs in, reads which profile
 * to show and starts a UserProfilePresenter once. displayFollowing and displayLikes, reached
 * through the IUserProfile interface, swap the list adapter and start a fresh list presenter whose
 * hash becomes mActiveHash, so late callbacks from a replaced presenter are ignored. Images come
 * from two size-bounded RequestCacheClean caches whose delegates load bitmaps from app files or
 * URLs and refresh the adapters when items arrive. Artist photos are also written to app files
 * through PersistBlock.
 */
package com.belrorix.mediaplayer.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.belrorix.analytics.Analytics;
import com.belrorix.data.IAnalytics;
import com.belrorix.facebook.FacebookAPI;
import com.belrorix.logic.presenter.FollowingListPresenter;
import com.belrorix.logic.presenter.LikeFeedPresenter;
import com.belrorix.logic.presenter.UserProfilePresenter;
import com.belrorix.logic.view.IFeedView;
import com.belrorix.logic.view.IFollowingList;
import com.belrorix.logic.view.IUserProfile;
import com.belrorix.mediaplayer.R;
import com.belrorix.mediaplayer.SongbirdApplication;
import com.belrorix.mediaplayer.Utils;
import com.belrorix.mediaplayer.activities.CommentsActivity;
import com.belrorix.mediaplayer.activities.ContentBrowser;
import com.belrorix.mediaplayer.activities.LikersActivity;
import com.belrorix.mediaplayer.dialogs.ShareChooser;
import com.belrorix.mediaplayer.view.adapter.FeedPresenterAdapter;
import com.belrorix.mediaplayer.view.adapter.ProfilePresenterAdapter;
import com.belrorix.mediaplayer.view.adapter.ShareAdapter;
import com.belrorix.soundboard.SoundBoardPrefs;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.stream.StreamUtils;
import com.belrorix.util.BitmapUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements IUserProfile so a UserProfilePresenter built with this instance can drive it; the two
 * tab buttons forward their clicks to that presenter.
 */
public class MosaicCollectionReplacement extends BaseContentBrowserView implements IUserProfile {

  // View{{
  
  protected ListView mListView;

  protected TextView mEmpty;
  
  protected TextView mFollowingButton;
  
  protected TextView mLikeButton;
  
  protected ProfilePresenterAdapter mProfileAdapter;
  
  protected ProfilePresenterAdapter.ArtistTileWrapper.Delegate mArtistDelegate = new ProfilePresenterAdapter.ArtistTileWrapper.Delegate() {

    @Override
    public Drawable getArtistPhoto(String pSrc, String pID) {
      Drawable aFinal;
      Bitmap aImage;
    
      // Tries the ID key first, which the artist cache's getItem resolves to a persisted file in
      // app storage, then the source URL key, which loads over the network.
      if (( aImage = mArtistCache.getItem(pID)) != null) {
        aFinal = new BitmapDrawable(mArtistCache.getItem(pID));
      } else if ((aImage = mArtistCache.getItem(pSrc)) != null) {
        BitmapDrawable aDrawable = new BitmapDrawable(aImage);
        aFinal = aDrawable;
        // A bitmap found only under the URL key is written once to the ID file, so later lookups
        // can take the local copy.
        if (!getTarget(pID).exists() && aImage != null) {
          mPersist.persist(aImage, pID);
        }
        // Bounds are 150 dp square; at density 2.0 that is 300 by 300 pixels.
        int aSize = (int) (150 * mActivity.getResources().getDisplayMetrics().density);
        aDrawable.setBounds(0,0,aSize , aSize);
      } else {
        // Load from the local copy if one was persisted, otherwise from the source.
        if (getTarget(pID).exists()) {
          mArtistCache.request(pID);  
        } else {
          mArtistCache.request(pSrc);
        }
        // A spinner stands in until the cache's onUpdate refreshes the artist adapter, which then
        // asks again and finds the bitmap.
        aFinal = mActivity.getResources().getDrawable(R.drawable.spinner);
      }
      return aFinal;
    }

    @Override
    public boolean isFlinging() {
      return isFlinging;
    }

    @Override
    public Drawable getLoading() {
        return mActivity.getResources().getDrawable(R.drawable.spinner);
    }
    
  };
  
  protected FeedPresenterAdapter mFeedAdapter;
  
  protected FeedPresenterAdapter.FeedItemWrapper.Delegate mItemDelegate = new FeedPresenterAdapter.FeedItemWrapper.Delegate() {

    @Override
    public Drawable getFacebook(String pID) {
      float aDensity  = mActivity.getResources().getDisplayMetrics().density;
      // Facebook avatars are 27 dp square; at density 1.5 that is 27 * 1.5 = 40.5, truncated to 40
      // pixels.
      Drawable aDrawable  = getImage(pID, (int) (27 * aDensity));
      aDrawable.setBounds(0, 0, (int) (27 * aDensity), (int) (27 * aDensity));
      return aDrawable;
    }

    @Override
    public int getColor(int pID) {
      return mActivity.getResources().getColor(pID);
    }

    @Override
    public int getTargetWidth() {
      return mTargetImageWidth;
    }

    @Override
    public String getUGCFormat(String pName) {
      return String.format(
          mActivity.getString(R.string.soundboard_ugc_attr), pName);
    }

    @Override
    public String getLike(boolean pMe) {
      return pMe ? mActivity.getString(R.string.like) : 
        mActivity.getString(R.string.unlike);
    }

    @Override
    public Drawable getImage(String pID, int pWidth) {
      Bitmap aImage;
      Drawable aFinal;
      
      // A hit returns the cached bitmap; a miss queues the key on mRequestCache and returns a
      // spinner until mFeedRequestDelegate.onUpdate refreshes the feed adapter.
      if ((aImage = mRequestCache.getItem(pID)) != null) {
        aFinal = new BitmapDrawable(aImage);
      } else {
        Options aOptions = new Options();
        aOptions.outWidth = pWidth;
        mOptionsMap.put(pID, aOptions);
        mRequestCache.request(pID);
        aFinal = mActivity.getResources().getDrawable(R.drawable.spinner);
      }
      
      return aFinal;
    }
    
    @Override
    public boolean isFlinging() {
      return isFlinging;
    }

    @Override
    public Drawable getLoading() {
        return mActivity.getResources().getDrawable(R.drawable.spinner);
    }
    
    @Override
    public Bitmap getPlayOverlay() {
    	return BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.media_indicator);
    }
    
  };
  
  protected IAnalytics mAnalytics;
  
  // }}
  
  // Content{{
  
  protected LikeFeedPresenter mFeedPresenter;
  
  protected UserProfilePresenter mProfilePresenter;
  
  protected FollowingListPresenter mFollowPresenter;
  
  /**
   * Lets at most one write start per ID: the first persist call records the ID and hands the
   * bitmap to the delegate. Because done stores false instead of removing the key, later persist
   * calls for that ID are skipped for the life of this object. Both methods are synchronized, so
   * concurrent callers see a single entry.
   */
  static class PersistBlock {
    
    protected HashMap<String, Boolean> mRequestMap = new HashMap<String, Boolean>();
    
    protected Delegate mDelegate;
    
    public PersistBlock(Delegate pDelegate) {
      mDelegate = pDelegate;
    }
    
    public synchronized void persist(Bitmap pBitmap, String pID) {
      if (!mRequestMap.containsKey(pID)) {
        mRequestMap.put(pID, true);
        mDelegate.startWrite(pBitmap, pID);
      }
    }
    
    public synchronized void done(String pID) {
      mRequestMap.put(pID, false);
    }
    
    public interface Delegate {
      void startWrite(Bitmap pBitmap, String pID);
    }
    
  }
  
  protected RequestCache.Delegate<Bitmap> mArtistRequestDelegate = new RequestCache.Delegate<Bitmap>() {

    @Override
    public Bitmap getItem(String pKey) {
      Bitmap aTarget;
      // Keys without an http prefix are artist IDs naming a file saved by PersistBlock; any other
      // key is a URL decoded at 150 dp wide.
      if (!pKey.startsWith("http")) {
        File aTargetFile = getTarget(pKey);
        aTarget = BitmapUtils.getBitmap(aTargetFile);
      } else {
        int aWidth = (int) (150 * mActivity.getResources().getDisplayMetrics().density);
        aTarget = BitmapUtils.getBitmap(pKey, aWidth);
      }
      return aTarget;
    }

    @Override
    public int getSize(Bitmap pItem) {
      // Charges four bytes per pixel against the cache limit; a 300 by 300 bitmap counts as 360000
      // bytes.
      return pItem.getHeight() * pItem.getWidth() * 4;
    }

    @Override
    public void onUpdate() {
      // The refresh is posted to the UI thread because adapters are notified there; the null check
      // covers the likes tab, where mProfileAdapter is set to null.
      mActivity.runOnUiThread(new Runnable() {
        public void run() {
          if (mProfileAdapter != null) { 
            mProfileAdapter.notifyDataSetChanged();
          }
        }
      });
    }
    
  };
  
  protected Map<String, Options> mOptionsMap = new HashMap<String, Options>();
  
  protected RequestCache.Delegate<Bitmap> mFeedRequestDelegate = new RequestCache.Delegate<Bitmap> () {

    @Override
    public int getSize(Bitmap pItem) {
      return pItem.getHeight() * pItem.getWidth() * 4;
    }

    @Override
    public void onUpdate() {
      mActivity.runOnUiThread(new Runnable() {
        public void run() {
          if (mFeedAdapter != null) { 
            mFeedAdapter.notifyDataSetChanged();
          }
        }
      });
    }
    
    @Override
    public Bitmap getItem(String pKey) {
      Bitmap aBitmap;
    	// A non-URL key is first looked up as a file in app storage; if there is none, it is
    	// treated as a Facebook ID, turned into the photo URL from resources and fetched by
    	// recursing into the URL branch.
    	if (!pKey.startsWith("http")) {
    		File aTarget = new File(mActivity.getFilesDir(), pKey);
    		if (aTarget.exists()) {
    			aBitmap = BitmapFactory.decodeFile(aTarget.getAbsolutePath());
    		} else {
    		  String facebookURL = mActivity.getString(R.string.facebook_photo_url,
    	        pKey);
    		  aBitmap = getItem(facebookURL);
    		}
    	} else {
    	  try {
      	  URL aURL = new URL(pKey);
      	  DataInputStream stream = new DataInputStream(aURL.openStream());
      	  // The download goes to one fixed file named cycle in app files, overwritten by each
      	  // fetch, so the image can be decoded in two passes from disk.
      	  File aCycle = new File(mActivity.getFilesDir(), "cycle");
      	  DataOutputStream fos = null;
          try {
            fos = new DataOutputStream(new FileOutputStream(aCycle));
            byte [] buffer=new byte [1024];
            int aRead;  
            while((aRead = stream.read(buffer, 0, buffer.length)) != -1) {
              fos.write(buffer, 0, aRead);
            }
            fos.flush();
          } finally {
            stream.close();
            if (fos != null) {
              fos.close();
            }
          }
        
          Options o = new Options();
          // The first pass reads only the dimensions, so calculateInSampleSize can choose a sample
          // size from the source size and mTargetImageWidth before any pixels are allocated.
          o.inJustDecodeBounds = true; 
          BitmapFactory.decodeFile(aCycle.getAbsolutePath(), o);
          
          o.inSampleSize = BitmapUtils.calculateInSampleSize(o, 
              mTargetImageWidth);
          
          o.inJustDecodeBounds = false;
          o.inPurgeable = true;
          aBitmap = BitmapFactory.decodeFile(aCycle.getAbsolutePath(), o);
          // If the decoded image is still wider than the target, it is scaled down to
          // mTargetImageWidth.
          if (o.outWidth > mTargetImageWidth) {
            aBitmap = BitmapUtils.scaleBitmap(aBitmap, mTargetImageWidth);
          }
    	  } catch (IOException ex) {
    	    // Any IO failure while downloading or copying falls back to BitmapUtils loading the
    	    // URL directly at the same target width.
    	    Log.e("MosaicCollectionReplacement", "IOException", ex);
          aBitmap = BitmapUtils.getBitmap(pKey, mTargetImageWidth);
    	  }
    	}
      return aBitmap;
    }
    
  };
  
  protected ExecutorService mDownloadExecutor = Executors.newFixedThreadPool(2);
  
  protected ExecutorService mExecutor;
  
  protected RequestCacheClean mRequestCache;
  
  protected RequestCacheClean mArtistCache;
  
  protected PersistBlock mPersist;
  
  // }}
  
  // Housekeeping{{
  
  protected static final String VIEW_CATEGORY = "moasic:friend";
  
  /**
   * Set by the scroll listener only while the list is in the fling state; both image delegates
   * report it to their adapters.
   */
  protected boolean isFlinging = false;
  
  /**
   * First visible row saved in onPause; the next adapter refresh scrolls back to it and resets
   * this to -1, which means nothing to restore.
   */
  protected int mLastPosition = -1;
  
  /**
   * Hash of the most recently started list presenter; sanityCheck compares each callback's
   * presenter against it.
   */
  protected int mActiveHash;
  
  /**
   * Orientation at construction or at the last resume where it changed, so onResume can detect a
   * rotation.
   */
  protected int mOrientation;
  
  /**
   * Feed image width is 292/320 of the screen width; a 720 px screen gives 720 * 292 / 320 = 657
   * px.
   */
  protected int mTargetImageWidth = (mActivity.getResources().getDisplayMetrics().
      widthPixels * 292) / 320;
  
  protected String mSoundboardID;
  
  protected String mName;
  
  // }}
  
  public MosaicCollectionReplacement(Activity aActivity, int pLayoutID, ViewGroup pParent) {
    super(aActivity, pLayoutID, pParent);
    
    int memClass = ((android.app.ActivityManager)mActivity.getApplicationContext().
        getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
    
    // memClass is in megabytes, and each cache may hold an eighth of it: 64 MB gives 8388608
    // bytes, and each of the two caches gets that limit separately.
    int aMemoryConstraint = memClass * 1024 * 1024;
    int aCacheSize = aMemoryConstraint / 8;
    
    mExecutor = Executors.newSingleThreadExecutor();
    mRequestCache = new RequestCacheClean(mFeedRequestDelegate, aCacheSize, mExecutor);
    mArtistCache = new RequestCacheClean(mArtistRequestDelegate, aCacheSize, mExecutor);
    
    mAnalytics = new Analytics.PresenterAnalytics();
    
    // The AsyncTask is created and executed through runOnUiThread, since AsyncTask.execute must be
    // called from the UI thread. The background step checks the file again, so an ID already on
    // disk is not rewritten, and only a write that ran reports done.
    mPersist = new PersistBlock(new PersistBlock.Delegate() {
      
        @Override
        public void startWrite(final Bitmap pBitmap, final String pID) {
          mActivity.runOnUiThread(new Runnable() {
            public void run() {
              new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                  File aTarget = getTarget(pID);
                  if (!aTarget.exists()) {
                    writeFile(aTarget, pBitmap);
                    mPersist.done(pID);
                  }
                  return null;
                }
                
              }.execute((Void)null);
            }
          });
        }
        
      });
    
    setViewCategory(VIEW_CATEGORY);
    setupViewVariables();
    
    mOrientation =  mActivity.getResources().getConfiguration().orientation; 
    
    mEmpty = (TextView) mView.findViewById(R.id.clean_list_empty);
    
    mListView = (ListView) mView.findViewById(R.id.clean_list);
    
    mListView.setEmptyView(mEmpty);
    
    mListView.setOnScrollListener(new OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any state change that follows a fling, including fling to fling, refreshes both
        // adapters, so images held back during the fling get requested.
        boolean aPrevious = isFlinging;
        if (OnScrollListener.SCROLL_STATE_FLING == scrollState) {
          isFlinging = true;
        } else {
          isFlinging = false;
        }
        if (aPrevious) {
          notifyOnFlingStop();
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem,
          int visibleItemCount, int totalItemCount) {
        // No action here.
      }
      
    });
    
    mFollowingButton = (TextView) mView.findViewById(R.id.clean_list_left);
    
    mFollowingButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Relies on mProfilePresenter, which onResume creates only after a successful login.
        mProfilePresenter.onFollowingDisplay();
      }
    });
    
    mLikeButton = (TextView) mView.findViewById(R.id.clean_list_right);
    
    mLikeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        mProfilePresenter.onLikeDisplay();
      }
    });

  }

  @Override
  public void displayFollowing(String pSoundboardID, DisplayDelegate pDelegate) {
    // Switching to the following tab drops cached feed images and the feed adapter;
    // setupProfileAdapter then installs a new adapter and presenter, so callbacks from the
    // previous likes presenter fail sanityCheck.
    mRequestCache.clear();
    mFollowingButton.setSelected(true);
    mLikeButton.setSelected(false);

    mFeedAdapter = null;
    setupProfileAdapter(pSoundboardID, pDelegate);
  }

  @Override
  public void displayLikes(String pSoundboardID, DisplayDelegate pDelegate) {
    // The mirror of displayFollowing: artist photos and the artist adapter are dropped before the
    // feed adapter is built.
    mArtistCache.clear();
    mFollowingButton.setSelected(false);
    mLikeButton.setSelected(true);

    mProfileAdapter = null;
    setupFeedAdapter(pSoundboardID, pDelegate);
  }

  @Override
  public void setName(String pName) {
    setHeaderViewText(pName);
  }
  
  /**
   * Saves as JPEG at quality 100. A write that fails removes the file, so no partial file is
   * taken for a saved one.
   */
  static protected void writeFile(File aTarget, Bitmap aBitmap) {
    try {
      FileOutputStream aStream = new FileOutputStream(aTarget);
      try {
        if (!aBitmap.compress(Bitmap.CompressFormat.JPEG, 100, aStream)) {
          throw new IOException("Failed writing " + aTarget);
        }
      } finally {
        aStream.close();
      }
      
    } catch (IOException ex) {
      aTarget.delete();
    }
  }
  
  /**
   * Persisted artist photos are named by their ID directly in app files; the feed cache reads the
   * same directory for its non-URL keys.
   */
  protected File getTarget(String pID) {
    return new File(mActivity.getFilesDir(), pID);
  }
  
  protected void setupViewVariables() {
    // Read again on each resume, so the profile follows the current intent extras; a missing
    // SoundboardID means the signed-in user's own profile, named after the Facebook user in
    // preferences.
    mSoundboardID = mActivity.getIntent().getStringExtra("SoundboardID");
    mName = mActivity.getIntent().getStringExtra("FullName");
    
    
    
    if (mSoundboardID == null) {
      SoundBoardPrefs aPrefs = ((SongbirdApplication)mActivity.getApplication()).getSoundBoardPrefs();
      mSoundboardID = aPrefs.getCurrentUserSoundBoardId();
      mName = aPrefs.getFacebookUser().getName();
      
      // Own profile uses one fixed view key; other profiles get a key per board ID, e.g. Profile42
      // for board 42.
      setViewKey("ProfileUser");
    } else {
      setViewKey("Profile" + mSoundboardID);
    }
  }
  
  @Override
  public void setEmpty(final EmptyState pState,  boolean pAnimation) {
    // The spinner is prepared on the calling thread and bounded to 27 dp; the rest is posted to
    // mEmpty so it runs on the UI thread.
    final AnimationDrawable aDrawable = (AnimationDrawable) mActivity.getResources().getDrawable(R.drawable.spinner);
    int aSize = (int) (27 * mActivity.getResources().getDisplayMetrics().density);
    aDrawable.setBounds(0, 0, aSize, aSize);

    
    mEmpty.post(new Runnable() {
      public void run() {
        int aTarget = 0;
        
        mEmpty.setVisibility(View.VISIBLE);
        
        switch (pState) {
        case LoadingArtist :
            aTarget = R.string.soundboard_following_loading;
          break;
        case LoadingLike :
            aTarget = R.string.soundboard_likes_loading;
          break;
        case NoArtist :
            aTarget = R.string.soundboard_following_none;
          break;
        case NoLike :
            aTarget = R.string.soundboard_likes_none;
            break;
        // Gone hides the label and shows a network error toast; aTarget stays 0, so the text is
        // left unchanged.
        case Gone: 
            mEmpty.setVisibility(View.GONE);
            Utils.showLongToast(mActivity, mActivity.getString(R.string.network_error));
          break;
        default:
          break;
        }
        
        if (aTarget != 0) {
          mEmpty.setText(aTarget);
        }
        
        // Animation does not depend on the state: with pAnimation true the spinner is attached
        // even when the label was just hidden.
        if (pAnimation) {
          mEmpty.setCompoundDrawables(aDrawable, null, null, null);
          aDrawable.start();
        } else {
          mEmpty.setCompoundDrawables(null, null, null, null);
        }
        
      }
    });
  }
  
  protected void notifyOnFlingStop() {
    if (mProfileAdapter!= null) {
      mProfileAdapter.notifyDataSetChanged();
    }
    if (mFeedAdapter != null) {
      mFeedAdapter.notifyDataSetChanged();
    }
  }
  
  @Override
  public void onResume() {
    super.onResume();
    
    // All setup below runs only when login succeeds; otherwise the screen stays as it was.
    boolean loggedIn = SoundboardServer.login(mActivity, "Profile");
    if (loggedIn) {
      setupViewVariables();
      
      // Sharing is wired up only on the signed-in user's own profile.
      if (mSoundboardID.equals(SoundboardServer.get().getCurrentSoundBoardId())) {
        setShareClick(new OnClickListener() {
    
          @Override
          public void onClick(View v) {
            mProfilePresenter.onShare();
          }
        });
      }
  
      // After a rotation, the artist adapter's layout targets are switched to landscape or
      // portrait and the list is redrawn.
      if (mOrientation != mActivity.getResources().getConfiguration().orientation) {
        if (mProfileAdapter != null){
          mProfileAdapter.updateTargets(mActivity.getResources().
              getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
          mProfileAdapter.notifyDataSetChanged();
        }
        mOrientation =  mActivity.getResources().getConfiguration().orientation; 
      }
      
      // The profile presenter is created once per view instance; later resumes reuse it.
      if (mProfilePresenter == null) {
        mProfilePresenter = new UserProfilePresenter(this, mName, mSoundboardID, mAnalytics);
  
        mProfilePresenter.go();
      }
    }

  }
  
  @Override
  public void onPause() {
    super.onPause();

    // Both caches are cleared here, so images are loaded again after resuming, while the saved row
    // lets the next refresh restore the scroll position.
    mLastPosition = mListView.getFirstVisiblePosition();
    mArtistCache.clear();
    mRequestCache.clear();
  }

  protected boolean sanityCheck(Object pAdapter, Object pPresenter) {
    // Callbacks pass their own adapter and presenter; a presenter from a replaced tab has a
    // different hash and is ignored, as is any callback after its adapter field was set to null.
    return pAdapter != null && pPresenter != null && pPresenter.hashCode() == mActiveHash;
  }
  
  protected void setupProfileAdapter(final String pSoundboardID, DisplayDelegate pDelegate) {
    boolean aLandscape;
    
    // Any orientation other than portrait, including undefined, counts as landscape.
    aLandscape = mActivity.getResources().
        getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ?
            false : true;
    
    mProfileAdapter = new ProfilePresenterAdapter(mActivity.getLayoutInflater(),
        aLandscape, mArtistDelegate);
    mListView.setAdapter(mProfileAdapter);
    
    IFollowingList aWrapper = new IFollowingList() {

      IFollowingList.Presenter mPresenter;
      
      @Override
      public void setListSize(int pSize) {
        if (sanityCheck(mProfileAdapter, mPresenter)) {
          mProfileAdapter.setListSize(pSize);
        }
      }

      @Override
      public void refresh() {
        mActivity.runOnUiThread(new Runnable() {
          public void run() {
            
            if (MosaicCollectionReplacement.this.sanityCheck(mProfileAdapter, mPresenter)) {
              mProfileAdapter.notifyDataSetChanged();
              if (mLastPosition != -1) {
                mListView.setSelection(mLastPosition);
                mLastPosition = -1;
              }
            }
          }
        });
        
        
        
      }

      @Override
      public void setPresenter(Presenter pPresenter) {
        mPresenter = pPresenter;
      }

      @Override
      public void displayArtistFeed(String pArtistID, String pArtistName,
          String pSoundboardID, boolean...pFollowing) {
        Intent i = new Intent(mActivity, ContentBrowser.class);
        i.putExtra("ContentAreaViewKey", "Artist Page");
        i.putExtra("ArtistID", pArtistID);
        i.putExtra("ArtistName", pArtistName);
        i.putExtra("SoundboardID", mSoundboardID);
        // Following is set only when this profile belongs to the signed-in user.
        if (mSoundboardID.equals(SoundboardServer.get().getCurrentSoundBoardId())) {
          i.putExtra("Following", true);
        }
        mActivity.startActivity(i);
      }
      
    };
    
    mFollowPresenter = new FollowingListPresenter(pSoundboardID, aWrapper,
        new SoundboardServer.SoundboardWrapper(), mAnalytics, pDelegate);
    mProfileAdapter.setPresenter(mFollowPresenter);
    // Recorded before go(), so the presenter's first callbacks already pass sanityCheck.
    mActiveHash = mFollowPresenter.hashCode();
    mFollowPresenter.go();
  }
  
  /**
   * Inside the wrapper, artist pages get pSoundboardID rather than the mSoundboardID field.
   */
  protected void setupFeedAdapter(final String pSoundboardID, DisplayDelegate pDelegate) {
    mFeedAdapter = new FeedPresenterAdapter(mActivity.getLayoutInflater(), mItemDelegate);
    
    mListView.setAdapter(mFeedAdapter);
    
    IFeedView aWrapper = new IFeedView() {

      protected IFeedView.Presenter mPresenter;
      
      @Override
      public void setListSize(int pSize) {
        if (MosaicCollectionReplacement.this.sanityCheck(mFeedAdapter, mPresenter)) {
          mFeedAdapter.setListSize(pSize);
        }
      }

      @Override
      public void refresh() {
        mActivity.runOnUiThread(new Runnable() {
          public void run() {
            if (MosaicCollectionReplacement.this.sanityCheck(mFeedAdapter, mPresenter)) {
              // The feed adapter uses its own refresh instead of notifyDataSetChanged.
              mFeedAdapter.refresh();
              if (mLastPosition != -1) {
                mListView.setSelection(mLastPosition);
                mLastPosition = -1;
              }
            }
          }
      });
      }

      @Override
      public void displayComments(String pFeedID, boolean pShow) {
        Intent aIntent = new Intent(mActivity, CommentsActivity.class);
        aIntent.putExtra("feed_id", pFeedID);
        aIntent.putExtra("keyboard_force", pShow);
        mActivity.startActivity(aIntent);
      }

      @Override
      public void displayArtistFeed(String pArtistID, String pArtistName,
          boolean...pFollowing) {
        Intent i = new Intent(mActivity, ContentBrowser.class);
        i.putExtra("ContentAreaViewKey", "Artist Page");
        i.putExtra("ArtistID", pArtistID);
        i.putExtra("ArtistName", pArtistName);
        i.putExtra("SoundboardID", pSoundboardID);
        if (pSoundboardID.equals(SoundboardServer.get().getCurrentSoundBoardId())) {
          i.putExtra("Following", true);
        }
        mActivity.startActivity(i);
      }

      @Override
      public void displayUserProfile(String pSoundboardID, String pName,
          String pFacebookID) {
        Intent aIntent = new Intent(mActivity, ContentBrowser.class);
        
        aIntent.putExtra("ContentAreaViewKey", "Profile" + pSoundboardID);
        aIntent.putExtra("FullName", pName);
        aIntent.putExtra("SoundboardID", pSoundboardID);
        aIntent.putExtra("FacebookID", pFacebookID);
        mActivity.startActivity(aIntent);
      }

      @Override
      public void displayItem(String pParam) {
        // pParam is opened as a URI with ACTION_VIEW, so whichever installed app handles that URI
        // takes it.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(pParam));
        mActivity.startActivity(i);
      }

      @Override
      public void setPresenter(IFeedView.Presenter pPresenter) {
        mPresenter = pPresenter;
      }

      @Override
      public void displayLikers(String pFeedID) {
        Intent aIntent = new Intent(mActivity, LikersActivity.class);
        aIntent.putExtra("feed_id", pFeedID);
        mActivity.startActivity(aIntent);
      }
      
    };
    
    mFeedPresenter = new LikeFeedPresenter(pSoundboardID, aWrapper, 
        new SoundboardServer.SoundboardWrapper(), mAnalytics, pDelegate);
    
    mFeedAdapter.setPresenter(mFeedPresenter);
    mActiveHash = mFeedPresenter.hashCode();
    mFeedPresenter.go();
  }

  @Override
  public void shareProfile(String pSoundboardID) {
    final String SCHEME = "http";
    final String PROFILES = "profiles";
    
    final String aDescription = mActivity.getString(R.string.profile_share_description);
    
    ArrayList<String> params = new ArrayList<String>();
    params.add(pSoundboardID);
    
    // The share link is built from the http scheme, the server from SoundboardServer, a profiles
    // path segment and the board ID as its single parameter.
    final String aLink = StreamUtils.buildURLString(SCHEME, SoundboardServer.get().getURLServer(), 
        PROFILES, params);
    AlertDialog.Builder aBuilder = new AlertDialog.Builder(mActivity);
    View aView = mActivity.getLayoutInflater().inflate(R.layout.simple_list, null);
    aBuilder.setView(aView);
    
    final ShareChooser aChooser = new ShareChooser(mActivity.getPackageManager());
    
    ListView aList = (ListView) aView.findViewById(R.id.simple_list);
    aList.setAdapter(new ShareAdapter(mActivity.getApplicationContext(), aChooser));
    
    final AlertDialog aDialog =  aBuilder.create();
    
    aList.setOnItemClickListener(new OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent aIntent = aChooser.getIntent(position, mActivity);
        // Choosing the Facebook app opens a Facebook dialog with title, description and link
        // instead of starting the chosen intent; the dialog's outcome is only logged.
        if (aIntent.getComponent().getClassName().contains("com.facebook.katana")) {
          Bundle parameters = new Bundle();
          String aTitle = mActivity.getString(R.string.profile_share_title);
          parameters.putString("description", aDescription);
          parameters.putString("name", aTitle);
          
          parameters.putString("link", aLink);
          FacebookAPI.get().showDialog(mActivity, new Facebook.DialogListener() {
            
            @Override
            public void onFacebookError(FacebookError e) {
              Log.i("Tracker", "onFacebookError");
            }
            
            @Override
            public void onError(DialogError e) {
              Log.i("Tracker", "onError");
              
            }
            
            @Override
            public void onComplete(Bundle values) {
              Log.i("Tracker", "onComplete");
            }
            
            @Override
            public void onCancel() {
              Log.i("Tracker", "onCancel");
            }
          }, parameters);
        } else { 
          // Other apps receive the description and link in both the text extra and sms_body, so
          // mail and messaging targets both get them.
          aIntent.putExtra(Intent.EXTRA_SUBJECT, "Checkout my profile");
          aIntent.putExtra(Intent.EXTRA_TITLE, "Checkout my Profile");
          aIntent.putExtra("sms_body", aDescription + " " + aLink);
          aIntent.putExtra(Intent.EXTRA_TEXT, aDescription + " " + aLink);
          mActivity.startActivity(aIntent);
        }
        // The chooser closes after any selection.
        aDialog.hide();
      }
    });
    
    aDialog.setTitle(R.string.profile_share_via);
    aDialog.show();
  }

}
