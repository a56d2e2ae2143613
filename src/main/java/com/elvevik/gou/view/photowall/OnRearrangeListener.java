package com.elvevik.gou.view.photowall;

/**
 * Told by DraggableGridView after a dragged tile has been moved from one child index to another.
 */
public interface OnRearrangeListener {

	void onRearrange(int fromIndex, int toIndex);
}
