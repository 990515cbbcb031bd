/*
 * Header fragment with one right-hand button whose text and enabled state can be set at any time.
 * The setters keep values in fields and apply them once the button exists, and onCreateView
 * applies stored values. Clicks are passed to the host activity.
 */
package com.belrorix.mediaplayer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class TitleFragment extends Fragment implements ITitle {
	
	public interface Delegate {
		public void onRight();
	}
	
	protected Delegate mDelegate;
	protected View mView;
	protected Button mRight;
	protected String mRightText;
	protected boolean mRightEnabled;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Throws ClassCastException if the host activity does not implement Delegate.
		mDelegate = (Delegate) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.songbird_header, null);
		
		// The right button is shown only while it has text (see setRightText).
		mRight = (Button) mView.findViewById(R.id.home_header_right);
		mRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDelegate.onRight();					
			}
		});
		// With no stored text the button keeps its layout visibility, and a stored enabled flag is
		// not applied.
		if (mRightText != null) {
			mRight.setVisibility(View.VISIBLE);
			mRight.setText(mRightText);
			mRight.setEnabled(mRightEnabled);
		}
		   
		return mView;
	}

	@Override
	public void setRightEnabled(boolean pEnabled) {
		mRightEnabled = pEnabled;
		// Before onCreateView mRight is null, so the value is only stored for later.
		if (mRight != null) {
			mRight.setEnabled(mRightEnabled);
		}
		
	}

	@Override
	public void setRightText(String pRight) {
		mRightText = pRight;
		if (mRight != null) {
			mRight.setText(mRightText);
			// Null text hides the button with GONE, and any non-null string, even empty, shows it.
			mRight.setVisibility(mRightText != null ? View.VISIBLE : View.GONE);
		}
	}

}
