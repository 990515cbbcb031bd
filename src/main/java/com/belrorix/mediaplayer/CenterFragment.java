/*
 * Contract for a screen: a left action, a right action and its screen identifier.
 */
package com.belrorix.mediaplayer;

public interface CenterFragment {
	
	public void onLeftAction();
	public void onRightAction();
	public Songbird.SCREENS getScreen();
	
}
