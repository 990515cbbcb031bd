/*
 * Plain holder of an app identifier and a permissions string, unchecked.
 */
package com.belrorix.soundboard.data;

public class AppDetails {
	public String appId;
	public String permissions;
}
