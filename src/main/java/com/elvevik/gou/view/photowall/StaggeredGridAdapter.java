package com.elvevik.gou.view.photowall;

import android.view.View;
import android.widget.Adapter;

/**
 * Adapter of the staggered grid: besides the views it tells the grid each item's height for a
 * column width, and a name that says whether a slot still shows the same item.
 */
public interface StaggeredGridAdapter extends Adapter {
	int getItemHeight(int position, int width);

	String getItemName(int position);

	/**
	 * Called when the grid takes an item view off screen for reuse.
	 */
	void recycleViewResource(View view);

	boolean isAnimationEnabled();

	void setAnimationEnabled(boolean enabled);
}
