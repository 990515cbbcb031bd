/*
 * Shows a screen inviting the user to post a top-fan notice about an artist to Facebook. The
 * artist id and name arrive as intent extras, and setup turns them into a link, image URL and
 * message. It passes these, with a FacebookWrapper, to a TopFanNotificationPresenter and then
 * starts it. The presenter drives the screen back through close and setMessage. Post and cancel
 * clicks are forwarded to the presenter, and FacebookWrapper records an analytics event only when
 * a share completes.
 */
package com.belrorix.mediaplayer.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrorix.analytics.Analytics;
import com.belrorix.data.IFacebookShareLink;
import com.belrorix.facebook.FacebookAPI;
import com.belrorix.facebook.FacebookAPICallback;
import com.belrorix.logic.presenter.TopFanNotificationPresenter;
import com.belrorix.logic.view.ITopFanNotificationView;
import com.belrorix.mediaplayer.R;
import com.belrorix.soundboard.SoundboardServer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class TopFanNotificationActivity
    extends Activity
    implements ITopFanNotificationView
{
    /**
     * Created in setup; the click listeners read it, so they rely on setup having assigned it
     * before any click is delivered.
     */
    protected Presenter mPresenter;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle pSavedInstanceState)
    {
        super.onCreate(pSavedInstanceState);
        // Must run before setup, because setup looks up the post and cancel buttons in this
        // layout.
        setContentView(R.layout.top_fan_notification_dlg);
        setup();
    }

    protected void setup()
    {
        Button postButton = (Button)findViewById(R.id.top_fans_notification_post_btn);

        // The listeners are attached before mPresenter exists, but that is fine: clicks cannot
        // arrive until onCreate has returned.
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView)
            {
                mPresenter.onPost();
            }
        });

        Button cancel = (Button)findViewById(R.id.top_fans_notification_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View pView)
            {
                mPresenter.onCancel();
            }
        });

        // Both extras come from the launching intent; a missing extra gives null, which then flows
        // into the link, the message and the presenter.
        String aArtistId   = getIntent().getStringExtra("artist_id");
        String aArtistName = getIntent().getStringExtra("artist_name");
        String aArtistLink = SoundboardServer.get().getArtistURL(aArtistId, aArtistName);
        String aTopFanImage = SoundboardServer.get().getTopFanNotificationImage();
        // The artist name fills the placeholder in the Facebook text resource.
        String aFacebookMessage = String.format(getString(R.string.top_fan_notification_facebook_text), aArtistName);
        mPresenter = new TopFanNotificationPresenter(this, new FacebookWrapper(this), aArtistId, aArtistName,
                    aArtistLink, aTopFanImage, aFacebookMessage);
        // Called last, once the presenter holds every value it needs; the presenter may call back
        // into setMessage or close from here.
        mPresenter.go();
    }

    @Override
    public void close()
    {
        finish();
    }

    @Override
    public void setMessage(String pArtistName)
    {
        // Fills the dialog text resource with the artist name the presenter supplies.
        String msg = String.format(getString(R.string.top_fan_notification_dlg_msg), pArtistName);
        TextView aMessage = (TextView)findViewById(R.id.top_fan_notification_dlg_text);
        aMessage.setText(msg);
    }

    /**
     * Wrapper for sharing links via Facebook
     */
    protected class FacebookWrapper
        implements IFacebookShareLink
    {
        protected static final String TAG = "ServiceShareLink";

        protected Activity mActivity;

        /**
         * Initialization
         */
        public FacebookWrapper(Activity pActivity)
        {
            mActivity = pActivity;
        }

        /**
         * Share a link on facebook
         * @param pMessage Message to include with the link
         * @param pArtistName Name of the artist, used for stats
         * @param pLink URL to share
         * @param pPicture Picture link
         */
        @Override
        public void shareLink(String pMessage, final String pArtistName, String pLink, String pPicture) {

            // Runs asynchronously through the callback; its outcome is only logged or tracked and
            // never reported back to the presenter.
            FacebookAPI.shareLink(mActivity, pMessage, pLink, pPicture, new FacebookAPICallback() {

                @Override
                public void onRequestError(String aResponse) {
                    Log.e(TAG, "Error " + aResponse);
                }

                @Override
                public void onRequestCompleted(String aResponse) {
                    // pArtistName is final so this callback can capture it; it becomes the event
                    // label, with a value of 0.
                    Analytics.getAnalytics().trackEvent("Notification", "top_fan_share", pArtistName, 0);
                }

                @Override
                public void onRequestCanceled()
                {
                    // A cancelled share is logged as an error, the same way as a real failure.
                    Log.e(TAG, "Error Canceled");
                }

                @Override
                public void onMalformedURLException(MalformedURLException aMalformedException)
                {
                    Log.e(TAG, "Malformed URL");
                }

                @Override
                public void onIOException(IOException aIOException)
                {
                    Log.e(TAG, "IO Exception");
                }

                @Override
                public void onFileNotFoundException(FileNotFoundException aException)
                {
                    Log.e(TAG, "Error File Not Found");
                }
            });
        }
    }


}
