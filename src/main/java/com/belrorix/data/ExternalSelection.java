/*
 * Picks an image from the gallery or the camera and hands it to an image editor, talking to the
 * host only through the Delegate. chooseMedia launches the picker with PICTURE_CODE or
 * CAMERA_CODE. The host must feed each activity result back into onResult with that same code.
 * Picture and camera results become an editor launch under IMAGE_EDIT, and the editor's result is
 * wrapped in a Bundle for setReturn. Between calls, the camera file path is kept in a
 * SharedPreferences entry rather than a field.
 */
package com.belrorix.data;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Select Media external to the application.
 */
public class ExternalSelection {
	/**
	 * Request codes passed to launchForResult and expected back in onResult; they must stay
	 * distinct because onResult picks its step by them.
	 */
	public static final int PICTURE_CODE = 0;
	public static final int CAMERA_CODE = 1;
	public static final int IMAGE_EDIT = 2;
	
	protected SharedPreferences mPreferences;
	
	protected File mTempDir;
	
	/**
	 * Builds names of IMG_ followed by a two-digit year, month and day, an underscore, then hours,
	 * minutes and seconds.
	 */
	private static final SimpleDateFormat mImageDateFormat = new SimpleDateFormat("yyMMdd_HHmmss");
	
	/**
	 * The notifier for the responses.
	 */
	public interface Delegate {
		public void launchForResult(Intent pIntent, int pCode);
		public void setReturn(Bundle pBundle);
		public void scanPhoto( Uri pFileName );
	}
	
	protected Delegate mDelegate;
	public ExternalSelection( SharedPreferences pPreferences, File pTempDir, Delegate pDelegate ) {
		mPreferences = pPreferences;
		mDelegate = pDelegate;
		mTempDir = pTempDir;
	}
	
	public void chooseMedia( IDeviceData.SelectionOptions pOption ) {
		Intent aIntent = new Intent();
		switch( pOption ) {
			case Library:
				aIntent.setType("image/*");
				aIntent.setAction(Intent.ACTION_GET_CONTENT);
				mDelegate.launchForResult(Intent.createChooser(aIntent, "Select Picture"), PICTURE_CODE);
				break;
			case Camera:
				aIntent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				File aImagePath = getImageFilePath();
				// The path is saved before launch because the camera writes to EXTRA_OUTPUT
				// without handing the path back; processCamera reads it under the same key.
				mPreferences.edit().putString("externalSelection.fileName", aImagePath.getAbsolutePath()).commit();
				
				aIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(aImagePath));
				mDelegate.launchForResult(aIntent, CAMERA_CODE);
				break;
		}
	}
	
	private static String createImageFileName() {
		return "IMG_" + mImageDateFormat.format(new Date()) + ".jpg";
	}
	
	/**
	 * Prefers the public Pictures folder and falls back to DCIM/Camera when Pictures is absent;
	 * only when both are missing is Pictures created.
	 */
	private static File getImageFilePath() {
		//check default so we don't have to create it
		File aPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if( !aPath.exists() ) {
			//try default camera location from some experiments
			aPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
			if( !aPath.exists() ) {
				//verify default location and create it
				aPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				aPath.mkdirs();
			}
		}
		
		return new File(aPath, createImageFileName());
	}

	public void onResult(Intent pIntent, int pResultcode ) {
		switch( pResultcode) {
		case PICTURE_CODE:
			// Gallery and camera results are not returned directly; each becomes an editor launch
			// whose result comes back as IMAGE_EDIT.
			mDelegate.launchForResult(processPicture(pIntent), IMAGE_EDIT);
			break;
		case CAMERA_CODE:
			mDelegate.launchForResult( processCamera(pIntent), IMAGE_EDIT);
			 break;
		case IMAGE_EDIT:
			mDelegate.setReturn(processImageEdit(pIntent));
			break;
		}
	}
	
	protected Bundle processImageEdit( Intent pIntent ) {
		Bundle aReturnBundle = new Bundle();
		// The edited image's URI is returned as a string under the key "data".
		aReturnBundle.putString("data", pIntent.getData().toString() );
		
		return aReturnBundle;
	}
	
	protected Intent processCamera( Intent pIntent ) {
		// Reading and then removing the key means each saved path serves one camera result; an
		// empty string means chooseMedia never stored one.
		String aImagePath = mPreferences.getString("externalSelection.fileName", "");
		mPreferences.edit().remove("externalSelection.fileName").commit();
		
		if( aImagePath.length() == 0 ) {
			Log.e("ExternalSelection", "No image path set before camera capture was done");
			return null;
		} else {
			File f = new File(aImagePath);
		    Uri contentUri = Uri.fromFile(f);
		    // The delegate is asked to scan the captured file before the editor opens it.
		    mDelegate.scanPhoto(contentUri);
		    return getLaunchEditor(contentUri);
		}
	}
	
	protected Intent processPicture( Intent pIntent ) {
		return getLaunchEditor( Uri.parse( pIntent.getDataString() ) );
	}
	
	protected Intent getLaunchEditor( Uri pTargetUri ) {
		// The same temp.jpg in mTempDir is reused for every edit. Deleting and recreating it gives
		// the editor an empty file, and a failure is only logged, so the intent is still built.
		File aOutputFile = new File(mTempDir, "temp.jpg");
		
		try {
			if( !aOutputFile.exists() ) {
				aOutputFile.createNewFile();
			} else {
				aOutputFile.delete();
				aOutputFile.createNewFile();
			}
		} catch (IOException e) {
			Log.e("CaptionFragment", "Create failed");
		}
		Intent newIntent = new Intent();
		
		// package and activity of the image editor

		newIntent.setPackage("com.belrorix.mediaplayer");
		newIntent.setClassName("com.belrorix.mediaplayer", "com.aviary.android.feather.FeatherActivity" );
		// type, image URI and API key

		newIntent.setType("image/*");
		newIntent.setData(pTargetUri);
		newIntent.putExtra("API_KEY", "YOUR_AVIARY_API_KEY");
		
		// output file and format

		newIntent.putExtra( "output", Uri.fromFile(aOutputFile) );
		newIntent.putExtra("output-format", Bitmap.CompressFormat.JPEG.name());
		// Editor output is a JPEG at quality 85, written to the temp file.
		newIntent.putExtra("output-quality", 85);

		// tools offered by the editor

		String[] aTools = new String[] { "ENHANCE", "EFFECTS", "CROP", "ADJUST", "SHARPNESS", "BRIGHTNESS", "CONTRAST", 
				"SATURATION", "RED_EYE", "WHITEN", "DRAWING", "TEXT", "BLEMISH", "MEME", "COLORTEMP" };
		
		newIntent.putExtra("tools-list", aTools );
		
		// effects panel options

		newIntent.putExtra("effect-enable-fast-preview", true);
		newIntent.putExtra("effect-enable-external-pack", false);
		
		return newIntent;
	}
}
