/*
 * A list presenter whose rows also report a view type by position.
 */
package com.belrorix.logic.presenter;

import com.belrorix.logic.view.TypedViewItem;

public interface AdvancedListPresenter<T extends TypedViewItem> extends ListPresenter<T>{
	int getViewType(int pPosition);
}
