/*
 * Base screen that shows top fans as a mosaic list. The constructor asks subclass hooks for the
 * view key, header, and loading text, then hands the list, empty view, and current orientation to
 * a MosaicFans helper. Each resume logs in first; only on success does it refresh the mosaic for
 * the current orientation and, on the first such resume, create and start the presenter.
 */
package com.belrorix.mediaplayer.view;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.logic.view.IFanBadgeView;
import com.belrorix.mediaplayer.R;
import com.belrorix.soundboard.SoundboardServer;

  /**
   * A mosaic-based view of one or more top fans. 
   * 
   */
  public abstract class AbstractMosaicFan extends BaseContentBrowserView {

    /*
     * Presenter logic
     */
    protected IFanBadgeView.Presenter mPresenter;
  
    /*
     * Helper UI for the fan list
     */
    protected MosaicFans mFans;
    /*
     * Constructor
     */
   
    public AbstractMosaicFan(Activity aActivity, int aLayoutId,
        ViewGroup aViewRoot) {
      super(aActivity, aLayoutId, aViewRoot);
      // These hooks run inside the superclass constructor, before subclass fields are initialized,
      // so overrides must not rely on them.
      setViewKey(getViewKey());
      setHeaderViewText(getHeaderText());

      ListView aFanList = (ListView) mView.findViewById(R.id.top_fan_list);
      TextView aEmptyView = (TextView) mView.findViewById(R.id.top_fan_empty);
      String aLoadingMessage = getLoadingMessage();

      mFans = new MosaicFans(mActivity, aFanList, aEmptyView, aLoadingMessage,
          isLandscape());
    }

    /**
     * Any orientation other than landscape, including undefined, yields false.
     */
    protected boolean isLandscape () {
      return mActivity.getResources().getConfiguration().orientation 
          == Configuration.ORIENTATION_LANDSCAPE;
    }
    
    /*
     * Overriding View and Activity lifecycle
     */
  
    @Override
    public void onResume() {
      super.onResume();
      /*
       * Make sure we're logged in
       */
      boolean loggedIn = SoundboardServer.login(mActivity, getViewKey());
      // On failed login the presenter stays null, so the next resume retries creation.
      if (loggedIn) {
        if (mFans != null) {
          mFans.updateTargets(isLandscape());
        }

        // Creation happens once; later resumes only refresh targets.
        if (mPresenter == null) {
          /*
           * Create
           */
          mPresenter = getPresenter();
          /*
           * Start
           */
          mPresenter.go();
        }
      }
    }
    
    public abstract String getHeaderText();
    public abstract String getLoadingMessage();
    public abstract IFanBadgeView.Presenter getPresenter();
    @Override
    public abstract String getViewKey();
}
