package com.belrorix.data;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;

import com.belrorix.mediaplayer.Utils;
import com.belrorix.stream.StreamUtils;

import java.util.List;

/**
 * Answers device capability queries through callbacks; every answer is delivered synchronously
 * before the method returns.
 */
public class DeviceData implements IDeviceData{

	protected PackageManager mManager;

	protected ExternalSelection mSelection;
	public DeviceData( PackageManager pManager, ExternalSelection pSelection ) {
		mManager = pManager;
		mSelection = pSelection;
	}
	
	@Override
	/**
	 * is podcast support available.
	 */
	public void getIsPodcastAvaliable(Response<Boolean> pCallback) {
		pCallback.onSuccess(Utils.isPodcastSupported());
	}
	
	@Override
	/**
	 * Is the remote API connection secure.
	 * @return true, if connection is secure, else false.
	 */
	public void isHttpSecure( Response<Boolean> pCallback ) {
		// The Soundboard requests are built on StreamUtils' scheme.
		pCallback.onSuccess("https".equals(StreamUtils.HTTPS));
	}
	
	@Override
	/**
	 * Does the system have an intent for Image capture
	 * equivalent to a camera
	 * @return true if we can go to android camera
	 */
	public void hasCamera( Response<Boolean> pCallback ) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// MATCH_DEFAULT_ONLY limits matches to activities that accept an implicit launch, so a
		// true result means a camera app can actually be started.
		List<ResolveInfo> list = mManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
       	pCallback.onSuccess(list.size() > 0);
	}
	
	@Override
	/**
	 * Choose media from external sources.
	 */
	public void chooseMedia( SelectionOptions pOption ) {
		// Delegates to the selection helper; results come back through its onResult, not here.
		mSelection.chooseMedia(pOption);
	}
	
	@Override
	public void isICSPlus( Response<Boolean> pCallback ) {
		// The platform constant needs no runtime lookup, so this is always answered immediately.
		pCallback.onSuccess(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH);
	}
	
}
