/*
 * Presents a top-fan prompt built from artist details fixed at construction. go() puts the artist
 * name into the view's message, onPost() shares a link to Facebook and then closes the view, and
 * onCancel() only closes it.
 */
package com.belrorix.logic.presenter;

import com.belrorix.data.IFacebookShareLink;
import com.belrorix.logic.view.ITopFanNotificationView;

public class TopFanNotificationPresenter implements ITopFanNotificationView.Presenter {
	protected ITopFanNotificationView mView;
	protected IFacebookShareLink mFacebookShareLink;
	
	protected String mArtistID;
	protected String mArtistName;
	protected String mArtistLink;
	protected String mImageLink;
	protected String mFacebookMessage;
	
	public TopFanNotificationPresenter(ITopFanNotificationView pView, 
		IFacebookShareLink pFacebookShareLink, String pArtistID, String pArtistName,
		String pArtistLink, String pImageLink, String pFacebookMessage) {
		
		mView = pView;
		mFacebookShareLink = pFacebookShareLink;
		
		mArtistID = pArtistID;
		
		mArtistName = pArtistName;
		mArtistLink = pArtistLink;
		mImageLink = pImageLink;
		mFacebookMessage = pFacebookMessage;
	}
	
	@Override
	public void go() {
		mView.setMessage(mArtistName);
	}
	
	@Override
	public void onPost() {
		postToFacebook();
		mView.close();
	}
	
	@Override
	public void onCancel() {
		mView.close();
	}
	
	protected void postToFacebook() {
		// Passes the stored message, artist name, artist link and image link, in that order,
		// exactly as given to the constructor.
		mFacebookShareLink.shareLink(mFacebookMessage, mArtistName, mArtistLink, mImageLink);
	}
    
}
