/*
 * Serializable holder for two lists, settings categories and menu items. The getters return the
 * live lists, so callers change the controller's own state.
 */
package com.belrorix.broadcast;

import java.io.Serializable;
import java.util.ArrayList;

public class ExternalController implements Serializable {

    private static final long serialVersionUID = 1L;
    ArrayList<SettingCategory> settingsList = new ArrayList<SettingCategory>();
	ArrayList<MenuItem> menuList = new ArrayList<MenuItem>();
	
	public ArrayList<SettingCategory> getSettingsList() {
		return settingsList;
	}
	public ArrayList<MenuItem> getMenuList() {
		return menuList;
	}
}
