/*
 * Inflates the search_list_item layout once per instance and hands out its root view, plus the
 * search box and clear icon, which are looked up by id on each call.
 */
package com.belrorix.mediaplayer.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.belrorix.mediaplayer.R;

public class SearchListItem
{
	private View searchView;
	
	public SearchListItem(final Activity pActivity)
	{
		LayoutInflater inflater = LayoutInflater.from(pActivity);
		// With a null parent, the layout root's layout parameters are ignored until the caller
		// attaches the view somewhere.
		searchView = inflater.inflate(R.layout.search_list_item, null);
	}
	
	public View getView()
	{
		return searchView;
	}

	public EditText getSearchBox()
	{
		return (EditText) searchView.findViewById(R.id.search_list_item_search_box);
	}
	
	public ImageView getClearButton()
	{
		return (ImageView) searchView.findViewById(R.id.list_clear_icon);
	}
}
