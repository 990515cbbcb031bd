/*
 * Shows the upload terms layout; its right action records acceptance and goes back to the previous
 * screen, where CaptionFragment notices the acceptance and continues.
 */
package com.belrorix.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class AddCheckFragment extends Fragment implements CenterFragment {
	
	protected View mView;
	protected IAppDelegate mDelegate;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mDelegate = (IAppDelegate) activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.ugc_tos, null);
		return mView;
	}
	
	@Override
	public void onLeftAction() {
	}

	@Override
	public void onRightAction() {
		// The terms are not shown again once this flag is stored, because
		// CaptionFragment.onRightAction uploads directly when it finds check_shown set.
		SharedPreferences aPref = getActivity().getSharedPreferences("caption", Context.MODE_PRIVATE);
		aPref.edit().putBoolean("check_shown", true).commit();
		// CaptionFragment.onResume finds this flag, removes it and calls its own onRightAction,
		// which now starts the upload.
		mDelegate.getBundle().putBoolean("just_accepted", true);
		getActivity().onBackPressed();
	}

	@Override
	public Songbird.SCREENS getScreen() {
		return Songbird.SCREENS.UGC_ABOUT;
	}

}
