/*
 * Shows the chosen photo with the picked artist's name and a caption box, then uploads them
 * through SoundboardServer. On attach it merges the delegate's shared bundle into its arguments,
 * so values set by earlier screens (artist_id, artist_name, data, and a saved caption and share
 * flag) are read from mArgs in onCreateView. The image URI is turned into a local file path and a
 * rotation in one of three ways: from a file URI, from a copied gallery-provider stream, or from a
 * MediaStore query. A scaled and rotated thumbnail of the image is then displayed. The right
 * action either sends the user to the terms screen, saving the caption and share flag, or shows a
 * spinner and starts the upload, whose callbacks hide it and then move on or show a toast on the
 * UI thread.
 */
package com.belrorix.mediaplayer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrorix.mediaplayer.widgets.AnimationImage;
import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.stream.RequestParameter;
import com.belrorix.stream.StreamException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

public class CaptionFragment extends Fragment implements CenterFragment {
	
	protected TextView mArtistName;
	protected EditText mCaption;
	protected InputMethodManager mInputManager;
	protected String mArtistID;
	/**
	 * Local path of the image, used both for display and for the upload; set in onCreateView from
	 * the image URI.
	 */
	protected String mFileName;
	/**
	 * Rotation in degrees, taken from EXIF or from the MediaStore orientation column; it drives
	 * the display rotation and getScaleFactor's choice of side, and is sent with the upload.
	 */
	protected int mOrientation;
	protected ImageView mPhoto;
	protected Bundle mArgs;
	
	protected View mLoadingLayout;
	protected AnimationImage mLoading;
	@SuppressWarnings("deprecation")
	protected AnimationDrawable mLoadingImage;
	
	protected IAppDelegate mDelegate;
	protected CheckBox mFacebookLike;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mDelegate = (IAppDelegate) activity;
		// getArguments is null when the fragment was created without arguments, so a fresh Bundle
		// is used; the delegate's bundle is copied over it, so shared keys win over arguments with
		// the same name.
		mArgs = getArguments();
		if (mArgs == null) {
			mArgs = new Bundle();
		}
		mArgs.putAll(mDelegate.getBundle());
	}
	
	protected int getOrientation(String pFileName) {
		try {
			ExifInterface aInterface = new ExifInterface(pFileName);
			// Only the three rotation tags map to degrees; normal, missing, flipped or transposed
			// values and an unreadable file all give 0.
			int aOrient = aInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (aOrient) {
			case ExifInterface.ORIENTATION_ROTATE_90: return 90;
			case ExifInterface.ORIENTATION_ROTATE_180: return 180;
			case ExifInterface.ORIENTATION_ROTATE_270: return 270;
			}
		} catch (IOException ex) {
			Log.e("CaptionFragment", "IOException", ex);
		}
		return 0;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View aView = inflater.inflate(R.layout.add_content_caption, null);
		mPhoto = (ImageView) aView.findViewById(R.id.add_content_photo);
		mArtistName = (TextView) aView.findViewById(R.id.add_content_artist_name);
		mCaption = (EditText) aView.findViewById(R.id.add_content_caption);
		mLoading = (AnimationImage) aView.findViewById(R.id.add_content_loading);
		mLoadingLayout = aView.findViewById(R.id.add_content_loading_layout);
		mFacebookLike = (CheckBox) aView.findViewById(R.id.add_content_facebook_like);
		mLoadingImage = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.spinner);
		
		mArtistName.setText(mArgs.getString("artist_name"));
		mArtistID = mArgs.getString("artist_id");
		String aCaption = mArgs.getString("caption");
		// Stays checked unless an earlier screen saved an explicit choice in the bundle.
		mFacebookLike.setChecked(mArgs.getBoolean("facebook_share", true));
		// The right action is enabled only while the caption is non-empty, and the watcher below
		// keeps this in sync as the user types.
		if (aCaption != null && !aCaption.equals("")) {
			mDelegate.getTitleFragment().setRightEnabled(true);
			mCaption.setText(aCaption);
		} else {
			mDelegate.getTitleFragment().setRightEnabled(false);
		}
		mCaption.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mDelegate.getTitleFragment().setRightEnabled(!mCaption.getText().toString().equals(""));
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		Uri aUri = Uri.parse(mArgs.getString("data"));
		
		mOrientation = 0;
		// A file URI gives the path directly, and the orientation comes from that file's EXIF
		// data.
		if (aUri.toString().contains("file://")) {
			try {
				mFileName = new File(new URI(aUri.toString())).getAbsolutePath();
				mOrientation = getOrientation(mFileName);
			} catch (URISyntaxException ex) {
				Log.e("CaptionFragment", "URISyntax", ex);
			}
		}
		
		// Google Gallery-Specific "internal file" provider
		if (aUri.toString().startsWith("content://com.google.android.gallery3d.provider")) {
			try {
				// The provider content is decoded and re-encoded as JPEG at quality 80 into a
				// fixed temp file, so the later steps have a local path; each run overwrites the
				// previous copy.
				InputStream aStream = getActivity().getContentResolver().openInputStream(aUri);
				File aFile = getTempFile(getActivity());
				FileOutputStream aOut = new FileOutputStream(aFile);
				BitmapFactory.decodeStream(aStream).compress(Bitmap.CompressFormat.JPEG, 80, aOut);
				aOut.close();
				aStream.close();
				mFileName = aFile.getAbsolutePath();
				mOrientation = getOrientation(mFileName);
			} catch (FileNotFoundException ex) {
				Log.e("CaptionFragment", "File Not Found", ex);
			} catch (IOException ex) {
				Log.e("CaptionFragment", "IOException", ex);
			}
		}
		
		// Used when neither branch above produced a path: the MediaStore DATA column gives the
		// path, and a missing ORIENTATION column yields 0.
		if (mFileName == null) {
			Cursor aCursor = getActivity().getContentResolver().query(aUri, null, null, null, null);
			try {
				aCursor.moveToFirst();
				mFileName = aCursor.getString(aCursor.getColumnIndexOrThrow(Images.Media.DATA));
				int aOrientation = aCursor.getColumnIndex(Images.Media.ORIENTATION);
				mOrientation = (aOrientation < 0) ? 0 : aCursor.getInt(aOrientation);
			} finally {
				aCursor.close();
			}
		}
		mPhoto.setImageBitmap(getScaledRotated(mFileName, mOrientation));
		
		mInputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		return aView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mPhoto.setImageBitmap(getScaledRotated(mFileName, mOrientation));
	}
	
	/**
	 * Decodes in two passes: bounds only, then pixels with inSampleSize set to the integer part of
	 * the scale factor, after which a matrix applies the remaining scale and the rotation.
	 * Example: on a 720-pixel display, a 3000x2000 image at orientation 0 gives target 240, factor
	 * 12.5 and inSampleSize 12. If the decoder samples by 8, it reports a width of 375 and the
	 * recomputed factor is 1.5625. The matrix then scales by 0.64, down to 240.
	 */
	protected Bitmap getScaledRotated(String pFileName, int pOrientation) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		int aWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
		
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pFileName, options);
		
		// The target is a third of the display width, measured along the image side that ends up
		// horizontal after rotation.
		float aTargetWidth = (float) aWidth / 3.0f;
		float scaleFactor = getScaleFactor(options, aTargetWidth);
		
		options.outHeight = (int) ((float) options.outHeight / scaleFactor);
		options.outWidth = (int) ((float) options.outWidth / scaleFactor);
		
		options.inJustDecodeBounds = false;
		options.inSampleSize = (int) scaleFactor;
		options.inPurgeable = true;
		
		Bitmap thumb = BitmapFactory.decodeFile(pFileName, options);
		// Recomputed from the width and height the decoder actually reported, since these can
		// differ from the values set above.
		scaleFactor = getScaleFactor(options, aTargetWidth);
		
		Matrix aMatrix = new Matrix();
		aMatrix.postScale(1.0f / scaleFactor, 1.0f / scaleFactor);
		aMatrix.postRotate(pOrientation);
		
		Bitmap aDisplay = Bitmap.createBitmap(thumb, 0, 0, thumb.getWidth(), thumb.getHeight(), aMatrix, true);
		// createBitmap can return the source itself when the matrix changes nothing, so the source
		// is recycled only when a new bitmap was made, which keeps the returned one usable.
		if (aDisplay != thumb) {
			thumb.recycle();
		}

		return aDisplay;
	}
	
	/**
	 * Height is used for 90 and 270, width otherwise. The choice follows mOrientation, not a
	 * parameter.
	 */
	protected float getScaleFactor(BitmapFactory.Options pOptions, float pTarget) { 
		float scaleFactor = 0;
		switch (mOrientation) {
		case 90:
		case 270:
			scaleFactor = (float) pOptions.outHeight / pTarget;
			break;
		default:
			scaleFactor = (float) pOptions.outWidth / pTarget; 
			break;
		}
		return scaleFactor;
	}
	
	private File getTempFile(Context context) {
		// A folder named after the package on external storage; the fixed name image.tmp means
		// each new copy replaces the old one.
		File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
		if (!path.exists()) {
			path.mkdir();
		}
        return new File(path, "image.tmp");
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Set by AddCheckFragment after the terms are accepted; removing it first stops a later
		// resume from uploading again, and onRightAction continues the upload the user started.
		if (mDelegate.getBundle().getBoolean("just_accepted")) {
			mDelegate.getBundle().remove("just_accepted");
			onRightAction();
		} else {
			mCaption.postDelayed(new Runnable() {
				@Override
				public void run() {
					reFocus();
				}
			}, 200L);
		}
	}
	
	protected void reFocus() {
		if (getActivity() != null) {
			Configuration config = getResources().getConfiguration();
			if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
				mCaption.clearFocus();
				mInputManager.restartInput(mCaption);
				mInputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				mCaption.requestFocus();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mInputManager.hideSoftInputFromWindow(mCaption.getWindowToken(), 0);
	}
	
	@Override
	public void onLeftAction() {
	}

	@Override
	public void onRightAction() {
		// The check_shown flag written by AddCheckFragment picks the branch: while it is unset,
		// the caption and share choice are saved in the bundle so onCreateView can restore them
		// after the terms screen.
		SharedPreferences aPref = getActivity().getSharedPreferences("caption", Context.MODE_PRIVATE);
		mInputManager.hideSoftInputFromWindow(mCaption.getWindowToken(), 0);
		if (!aPref.getBoolean("check_shown", false)) {
			mDelegate.getBundle().putString("caption", mCaption.getText().toString());
			mDelegate.getBundle().putBoolean("facebook_share", mFacebookLike.isChecked());
			mDelegate.moveToScreen(Songbird.SCREENS.UGC_ABOUT);
		} else {
			showDialog();
			SoundboardServer.get().uploadUGCItem(new SoundboardListener<List<RequestParameter>>() {
				@Override
				public void onSuccess(List<RequestParameter> result) {
					// Clearing the bundle here also drops any just_accepted or caption keys, so
					// the next upload starts from the artist picker's fresh values.
					mDelegate.getBundle().clear();
					// The dialog and the move are handed to the UI thread because they touch views.
					// On success the bundle is cleared so stale artist and photo keys do not carry
					// over. A screen already left has no views to update.
					Activity aActivity = getActivity();
					if (aActivity == null)
						return;
					aActivity.runOnUiThread(mHideDialog);
					aActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDelegate.moveToScreen(Songbird.SCREENS.UGC_SELECTION);
						}
					});
				}
	
				@Override
				public void onFailure(String message, StreamException exception) {
					// Captured in a final local so the toast runnable uses the same activity that
					// was checked for null.
					final Activity aActivity = getActivity();
					if (aActivity == null)
						return;
					aActivity.runOnUiThread(mHideDialog);
					aActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Utils.showLongToast(aActivity, aActivity.getString(R.string.network_error));
						}
					});
				}
				
			}, mArtistID, mCaption.getText().toString(), mFileName, mFacebookLike.isChecked(), mOrientation);
		}
	}
	
	/**
	 * Kept as a field so both upload callbacks post the same runnable to hide the spinner.
	 */
	protected Runnable mHideDialog = new Runnable() {
		@Override
		public void run() {
			hideDialog();
		}
	};
	
	@SuppressWarnings("deprecation")
	protected void showDialog() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mLoading.setImageDrawable(mLoadingImage);
		mLoading.setAnimation(mLoadingImage);
	}
	
	protected void hideDialog() {
		mLoadingLayout.setVisibility(View.GONE);
		// Removing the drawable takes away the spinner image that showDialog installed.
		mLoading.setImageDrawable(null);
	}
	
	@Override
	public Songbird.SCREENS getScreen() {
		return Songbird.SCREENS.TAG;
	}

}
