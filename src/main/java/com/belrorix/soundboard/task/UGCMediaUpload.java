package com.belrorix.soundboard.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import com.belrorix.soundboard.SoundboardListener;
import com.belrorix.soundboard.SoundboardRunnable;
import com.belrorix.soundboard.SoundboardServer;
import com.belrorix.stream.AbstractStreamHandler;
import com.belrorix.stream.RequestParameter;
import com.belrorix.stream.StreamException;
import com.belrorix.stream.StreamProcessor;
import com.belrorix.stream.StreamType;
import com.belrorix.stream.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task to upload user generated content to server. Returns a list of parameters
 * describing the uploaded media
 * 
 * 
 */
public class UGCMediaUpload extends SoundboardRunnable<List<RequestParameter>> {

	protected String mUrl;
	protected String mSoundboardID;
	protected String mArtistID;
	protected String mDescription;
	protected int mOrientation = 0;

	protected String mFilePath;
	/**
	 * %s is replaced by the soundboard id, so id 42 gives "/users/42/s3config".
	 */
	protected static final String SOUNDBOARD_PATH = "/users/%s/s3config";

	protected static final String ARTISTID = "artist_id";
	protected static final String DESCRIPTION = "description";
	/**
	 * Matches the literal "fb" used for the request parameter and read back from the upload
	 * response.
	 */
	protected static final String LIKED = "fb";
	protected static final String FILE = "file";
	protected static final String DATA = "data";
	protected static final String URL = "url";
	protected boolean mLiked;

	protected static final String TAG = UGCMediaUpload.class.getSimpleName();

	/** How to name the files */
	protected static final String FILE_PREFIX = "UGCUpload";
	protected static final String FILE_EXTENSION = "jpg";

	/**
	 * Creates Task that will upload user generated content to s3 bucket
	 * 
	 * 
	 * @param server
	 *            SoundboardServer to retrieve urls and header information
	 * @param pSoundboardID
	 *            id of soundboard to upload too
	 * @param pArtistID
	 *            id of artist to add ugc too
	 * @param pDescription
	 *            description of the call
	 * @param pFilePath
	 *            path to file to upload
	 * @param pLiked
	 *            whether or not to log the comment to facebook
	 * @param listener
	 *            listener
	 * @param pOrientation
	 *            rotation to apply to the image before upload
	 */
	public UGCMediaUpload(SoundboardServer server, String pSoundboardID,
			String pArtistID, String pDescription, String pFilePath,
			boolean pLiked, SoundboardListener<List<RequestParameter>> listener, int pOrientation) {
		super(server, listener);

		mSoundboardID = pSoundboardID;
		mArtistID = pArtistID;
		mDescription = pDescription;
		mFilePath = pFilePath;

		String aPath = String.format(SOUNDBOARD_PATH, mSoundboardID);
		ArrayList<RequestParameter> aParamList = new ArrayList<RequestParameter>();

		// set static params
		aParamList.add(new RequestParameter(ARTISTID, mArtistID));
		aParamList.add(new RequestParameter(DESCRIPTION, mDescription));
		// The fb parameter is sent only when liked; otherwise the server gets no fb value at all.
		if (pLiked)
			aParamList.add(new RequestParameter("fb", "1"));

		mUrl = StreamUtils.buildURLRequestString(server.getServer(), aPath,
				aParamList);
		
		mOrientation = pOrientation;

	}
    
    /**
     * Default orientation of 0
     * @param server
     * @param pSoundboardID
     * @param pArtistID
     * @param pDescription
     * @param pFilePath
     * @param pLiked
     * @param listener
     */
	public UGCMediaUpload(SoundboardServer server, String pSoundboardID,
			String pArtistID, String pDescription, String pFilePath,
			boolean pLiked, SoundboardListener<List<RequestParameter>> listener) {
		this(server, pSoundboardID, pArtistID, pDescription, pFilePath, pLiked, listener, 0);

	}

	/**
	 * Creates Task that will upload user generated content to s3 bucket
	 * 
	 * 
	 * @param server
	 *            SoundboardServer to retrieve urls and header information
	 * @param pSoundboardID
	 *            id of soundboard to upload too
	 * @param pArtistID
	 *            id of artist to add ugc too
	 * @param pDescription
	 *            description of the call
	 * @param pFile
	 *            path to file to upload
	 * @param listener
	 *            listener
	 */
	public UGCMediaUpload(SoundboardServer server, String pSoundboardID,
			String pArtistID, String pDescription, String pFile,
			SoundboardListener<List<RequestParameter>> listener) {

		this(server, pSoundboardID, pArtistID, pDescription, pFile, false,
				listener);

	}

	public void run() {

		String aFileName = mFilePath;
		File aFile;

		// if a file is greater than 1024x1024 then resize before upload
		boolean aTemp = false;
		
		// Decoding bounds only loads no pixels and just fills outWidth and outHeight.
		BitmapFactory.Options aOptions = new BitmapFactory.Options();
		aOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(aFileName, aOptions);

		// Either side over 1024 triggers scaling, so 2048x768 is scaled while 1024x1024 is not.
		if (aOptions.outWidth > 1024 || aOptions.outHeight > 1024) {
			// need to write a scaled version
			aFile = getScaledFile(aOptions, aFileName, server.getContext());
			aTemp = true;
		} else
			// use regular file
			aFile = new File(mFilePath);
     
		//If we need to rotate the file (aka camera images)
		
		if (mOrientation != 0) {
			
			// Rotation reads whichever file was chosen above, so a scaled copy gets rotated rather
			// than the original.
			File aRotated = getRotatedFile(aFile, mOrientation, server.getContext());
			if (aTemp)
				aFile.delete();
			aFile = aRotated;
			aTemp = true;
			
		}
		
		// Step one asks the server for an upload target and its form fields. Step two posts a
		// multipart form to that target.
		StreamProcessor<List<RequestParameter>> processor = new StreamProcessor<List<RequestParameter>>(
				mUrl, new ReadUploadTarget());

		setupHeader(processor);

		try {

			// Get the targets for the file
			List<RequestParameter> aRet = processor.processInputStream();

			// get the post url
			String aUrl = aRet.get(0).getValue();

			// remove url since it does not need to be there
			aRet.remove(0);

			// Form fields are added in the order the server listed them, and the file part always
			// comes last.
			MultipartEntity aEntity = new MultipartEntity();

			// set the params for uploading
			for (RequestParameter aPara : aRet)
				aEntity.addPart(aPara.getParam(),
						new StringBody(aPara.getValue()));

			// set the file
			aEntity.addPart(FILE, new FileBody(aFile));

			StreamProcessor<List<RequestParameter>> aProcessor = new StreamProcessor<List<RequestParameter>>(
					aUrl, new UploadTarget());
			setupHeader(aProcessor);

			listener.onSuccess(aProcessor.processInputStream(aEntity));

		} catch (StreamException ex) {
			listener.onFailure("Failed upload", ex);
		} catch (UnsupportedEncodingException e) {
			Log.e("UGCUpload", "Unsupported Encoding", e);
		} finally {
			// Only generated copies are deleted; the user's original file is never removed.
			if (aTemp)
				aFile.delete();
		}

	}
    
	/**
	 * Rotates the image and writes it to a file
	 * 
	 * @param pFile file to rotate and write back too
	 * @param pOrientation orientation to set the file to
	 * @param pContext context to write too
	 * @return cache file holding the rotated image, or null if the file was not found
	 */
	protected static File getRotatedFile(File pFile, int pOrientation, Context pContext) {
		
		try {
			
			// Rotates by pOrientation degrees and writes the result to a new cache file.
			Bitmap aBitmap = BitmapFactory.decodeStream(new FileInputStream(pFile));
			
			Matrix aMatrix = new Matrix();
			aMatrix.postRotate(pOrientation);

			Bitmap aRotated = Bitmap.createBitmap(aBitmap, 0, 0, aBitmap.getWidth(),
					aBitmap.getHeight(), aMatrix, true);
			
			// createBitmap may return the same instance, so only a distinct source is recycled.
			if(aBitmap != aRotated)
				aBitmap.recycle();
			
			File aRet = writeBitmapToCache(aRotated, pContext);
			aRotated.recycle();
			
			return aRet;
			
		} catch (FileNotFoundException ex) {
			Log.e(TAG, "File Not Found", ex);
			return null;
		}
		
		
		
	}

	/**
	 * Returns a writable file for cache directory
	 * 
	 * @param pContext
	 *            context
	 * @return file
	 */
	protected static File getCacheTempFile(Context pContext) {

		File aCacheDir = pContext.getCacheDir();
		try {
			// The timestamp prefix groups the files, and createTempFile adds its own unique part
			// to the name.
			return File.createTempFile(FILE_PREFIX
					+ System.currentTimeMillis(), FILE_EXTENSION,
					aCacheDir);
		} catch (IOException ex) {
			Log.e(TAG, "IO Exception", ex);
		}

		return null;
	}

	/**
	 * Writes a bitmap to cache
	 * 
	 * @param pBitmap
	 *            bitmap to save
	 * @param pContext
	 *            context to pull file from
	 * @return file where the bitmap was saved
	 */
	protected static File writeBitmapToCache(final Bitmap pBitmap,
			final Context pContext) {

		File aWrite = getCacheTempFile(pContext);
		try {

			FileOutputStream out = new FileOutputStream(aWrite);

			// write to a 80% quality image
			pBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);

			pBitmap.recycle();

		} catch (FileNotFoundException ex) {
			Log.e(TAG, "File Not Found", ex);
		}

		return aWrite;

	}

	/**
	 * Writes a bitmap to a cache file and returns the file
	 * 
	 * @param pOptions
	 *            options to describe the bitmap once loaded
	 * @param pFileName
	 *            file to read from
	 * @param pContext
	 *            context to pull file from
	 * @return file where the bitmap was saved
	 */
	protected static File getScaledFile(BitmapFactory.Options pOptions,
			String pFileName, Context pContext) {

		// Decodes a downsampled copy of the image and writes it to a cache file.
		resize(pOptions);

		// decode the pixels this time, not only the bounds
		pOptions.inJustDecodeBounds = false;

		// create the bitmap
		Bitmap aBitmap = BitmapFactory.decodeFile(pFileName, pOptions);
		File aRet = writeBitmapToCache(aBitmap, pContext);
		aBitmap.recycle();

		return aRet;

	}

	/**
	 * Figures out how to resize the options object to fit within a 1024x1024
	 * image
	 * 
	 * @param pOptions
	 *            options to resize
	 */
	protected static void resize(BitmapFactory.Options pOptions) {
		// assume height/width
		final float aHeightScale = pOptions.outHeight / 1024f;
		final float aWidthScale = pOptions.outWidth / 1024f;
		float aScale;

		// get the scale to use based on which image dimension is longer
		aScale = (pOptions.outHeight > pOptions.outWidth) ? aHeightScale
				: aWidthScale;

		// set the options based off the scale
		pOptions.outHeight /= aScale;
		pOptions.outWidth /= aScale;

		// decoding divides each dimension by the smallest power of two that fits the scale
		pOptions.inSampleSize = 1;
		while (pOptions.inSampleSize < aScale)
			pOptions.inSampleSize *= 2;

	}

	/**
	 * The first entry is the top-level url and run relies on it being at index 0. The keys of
	 * "data" follow in iterator order.
	 */
	static class ReadUploadTarget extends
			AbstractStreamHandler<List<RequestParameter>> {

		@Override
		public List<RequestParameter> processInputStream(InputStream stream,
				long contentLength) throws StreamException {

			try {

				String aJsonString = readInputStream(stream);
				JSONObject aJson = new JSONObject(aJsonString);

				JSONObject aDataObject = aJson.getJSONObject(DATA);

				Iterator<String> aIter = aDataObject.keys();
				ArrayList<RequestParameter> list = new ArrayList<RequestParameter>();

				// load the url param
				list.add(new RequestParameter(URL, aJson.getString(URL)));

				// load the rest 
				while (aIter.hasNext()) {

					String aItem = aIter.next();
					list.add(new RequestParameter(aItem, aDataObject
							.getString(aItem)));

				}

				return list;

			} catch (IOException e) {
				Log.e("Read Target", "IO Error", e);
				throw new StreamException("IO Error", 0, e);
			} catch (JSONException e) {
				Log.e("Read Target", "JSON Error", e);
				throw new StreamException("JSON Error", 0, e);
			}
		}

	}

	/**
	 * Sends the upload as a POST. The result holds the content url, plus fb as "true" or "false"
	 * only when the response has it.
	 */
	static class UploadTarget extends
			AbstractStreamHandler<List<RequestParameter>> {

		@Override
		public StreamType getType() {
			return StreamType.POST_TYPE;
		}

		@Override
		public List<RequestParameter> processInputStream(InputStream stream,
				long contentLength) throws StreamException {
			try {

				String aJsonString = readInputStream(stream);
				JSONObject aObject = new JSONObject(aJsonString);

				ArrayList<RequestParameter> list = new ArrayList<RequestParameter>();

				// set the url of the uploaded content
				list.add(new RequestParameter(URL, aObject.getString(URL)));

				if (aObject.has(LIKED)) {
					list.add(new RequestParameter(LIKED,
							Boolean.toString(aObject.getBoolean(LIKED))));
				}

				return list;

			} catch (IOException e) {
				e.printStackTrace();
				throw new StreamException("IO Error", 0, e);
			} catch (JSONException e) {
				e.printStackTrace();
				throw new StreamException("JSON Error", 0, e);
			}

		}

	}
}
