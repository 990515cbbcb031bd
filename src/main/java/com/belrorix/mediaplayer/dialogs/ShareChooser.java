/*
 * Builds the list of share targets for a chooser, limited to two app packages, and supplies each
 * entry's icon, label and launch intent by position. The constructor asks the PackageManager for
 * activities handling plain-text ACTION_SEND, keeps those whose package matches TWITTER_PACKAGE or
 * FACEBOOK_PACKAGE, and appends a fixed FACEBOOK_PACKAGE entry when none matched. getCount,
 * populate and getIntent all index the same mItems list, which is only filled in the constructor,
 * so positions stay stable afterwards.
 */
package com.belrorix.mediaplayer.dialogs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.belrorix.mediaplayer.R;

import java.util.ArrayList;
import java.util.List;

public class ShareChooser {
	protected final String FACEBOOK_PACKAGE = "com.facebook.katana";
	protected final String TWITTER_PACKAGE = "com.twitter.android";
	protected final String SONGBIRD_PACKAGE = "com.belrorix.mediaplayer";
	protected PackageManager mManager;
	protected List<ShareItem> mItems;
	protected boolean mChoose = false;

	protected interface ShareItem {
		String getPackageName();

		String getApplicationName();

		String getActivity();
	}

	public interface ItemView {
		void setDrawable(Drawable pDrawable);

		void setApplicationName(String pApplicationName);
	}

	public ShareChooser(PackageManager pManager) {
		mManager = pManager;
		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		shareIntent.setType("text/plain");

		List<ResolveInfo> resInfList = mManager.queryIntentActivities(
				shareIntent, 0);

		mItems = new ArrayList<ShareItem>();
		boolean aAddedFacebook = false;

		// Matching uses contains, so any package name containing a constant qualifies, and each
		// matching activity becomes its own row. Example: resolving a mail app and one
		// TWITTER_PACKAGE activity gives that activity plus the fallback FACEBOOK_PACKAGE entry,
		// and mChoose true.
		for (ResolveInfo resInfo : resInfList) {
			if (resInfo.activityInfo.packageName.contains(TWITTER_PACKAGE)) {
				mChoose = true;
			} else if (resInfo.activityInfo.packageName
					.contains(FACEBOOK_PACKAGE) == false) {
				continue;
			} else {
				aAddedFacebook = true;
			}
			mItems.add(getItem(resInfo.activityInfo.packageName,
					resInfo.activityInfo.applicationInfo.loadLabel(mManager)
							.toString(), resInfo.activityInfo.name));
		}
		// The fallback keeps a FACEBOOK_PACKAGE row present even when that app is missing; its
		// activity name is fixed, not resolved.
		if (!aAddedFacebook) {
			mItems.add(getItem(FACEBOOK_PACKAGE, "Facebook", "com.facebook.katana.Katana"));
		}
	}

	public boolean shouldChoose() {
		return mChoose;
	}

	/**
	 * The intent carries only the explicit component; the caller must add the action, type and
	 * text. pPosition must lie in 0 to getCount()-1, or List.get throws.
	 */
	public Intent getIntent(int pPosition, Context pContext) {
		ShareItem aTarget = mItems.get(pPosition);
		Intent aIntent = new Intent();
		aIntent.setClassName(aTarget.getPackageName(), aTarget.getActivity());
		return aIntent;
	}

	public int getCount() {
		return mItems.size();
	}

	public void populate(int pPosition, ItemView pItem) {

		ShareItem aItem = mItems.get(pPosition);
		try {
			Drawable aDrawable = mManager.getApplicationIcon(aItem
					.getPackageName());
			pItem.setDrawable(aDrawable);
			pItem.setApplicationName(aItem.getApplicationName());
		} catch (NameNotFoundException e) {
			// getApplicationIcon throws before anything is set, so only the FACEBOOK_PACKAGE
			// fallback gets a substitute; any other missing package leaves the view unchanged
			// apart from the log.
			if (aItem.getPackageName().equals(FACEBOOK_PACKAGE)) {
				// Facebook is not installed: use the bundled logo instead
				try {
					// The bundled logo is read through SONGBIRD_PACKAGE's own application info, so
					// this path relies on that name matching the installed app's package.
					Drawable aDrawable = mManager.getDrawable(SONGBIRD_PACKAGE,
							R.drawable.facebook_logo, mManager
									.getPackageInfo(SONGBIRD_PACKAGE,
											0).applicationInfo);
					pItem.setDrawable(aDrawable);
					pItem.setApplicationName("Facebook");

				} catch (NameNotFoundException e1) {
					Log.e("ShareChooser", "No Package Found", e1);
				}
				
			} else {
				Log.e("Share Chooser", "No Package found", e);
			}
		}
	}

	/**
	 * The anonymous item captures the three final parameters and has no setters, so its values
	 * never change.
	 */
	protected ShareItem getItem(final String pPackage,
			final String pApplicationName, final String pActivity) {
		return new ShareItem() {

			@Override
			public String getPackageName() {
				return pPackage;
			}

			@Override
			public String getApplicationName() {
				return pApplicationName;
			}

			@Override
			public String getActivity() {
				return pActivity;
			}

		};
	}
}
