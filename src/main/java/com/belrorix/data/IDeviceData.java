package com.belrorix.data;

/**
 * For the mobile application this is the commands that would communicate with the Activity
 * to turn various menus/options on/off.
 */
public interface IDeviceData {
	
	/**
	 * Is podcast support available.
	 * @return true is in the package.
	 */
	public void getIsPodcastAvaliable(Response<Boolean> pCallback);
	
	/**
	 * Is the remote API connection secure.
	 * @return true, if connection is secure, else false.
	 */
	public void isHttpSecure( Response<Boolean> pCallback );
	
	/**
	 * Does the system have an intent for Image capture
	 * equivalent to a camera
	 * @return true if we can go to android camera
	 */
	public void hasCamera( Response<Boolean> pCallback );

	/**
	 * The enumeration of how to select the image.
	 */
	public enum SelectionOptions {
		/**
		 * Library opens the gallery picker, Camera opens image capture with a fixed output file.
		 */
		Library,
		Camera
	}
	
	/**
	 * Choose media from external sources.
	 */
	public void chooseMedia( SelectionOptions pOption );
	
	/**
	 * True on API level 14 and above.
	 */
	public void isICSPlus( Response<Boolean> pCallback );
}
