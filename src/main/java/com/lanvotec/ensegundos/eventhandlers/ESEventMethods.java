/*
 * Callback contract that ESEventHandlers drives: a category id, a HorzListView, and three
 * news-update entry points.
 */
package com.lanvotec.ensegundos.eventhandlers;

import com.sileria.android.view.HorzListView;

public interface ESEventMethods {
    int getCategoryId();
    void setCategoryId(int categoryId);
	HorzListView getHlv();
	void setHlv(HorzListView hlv);
	void UpdateNewsByCategory();
	void UpdateNewsByCategoryAsync();
	void UpdateNewsByCategoryRefresh();
}
