/*
 * ExpandableListView whose animated expand and collapse methods pass the group to an
 * AnimationExpandableListAdapter when one is installed, and otherwise fall back to the plain
 * expand or collapse.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class AnimationExpandableListView extends ExpandableListView {

	public AnimationExpandableListView(Context context) {
		super(context);
	}

	public AnimationExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Returns the adapter's result, which is true when an animator handled a group with children,
	 * or the superclass result for any other adapter.
	 */
	public boolean collapseGroupWithAnimation(int groupPos) {
		ExpandableListAdapter adapter = getExpandableListAdapter();

		return adapter instanceof AnimationExpandableListAdapter ?
				      ((AnimationExpandableListAdapter) adapter).collapseGroup(groupPos) :
				      super.collapseGroup(groupPos);
	}

	public boolean expandGroupWithAnimation(int groupPos) {
		ExpandableListAdapter adapter = getExpandableListAdapter();

		return adapter instanceof AnimationExpandableListAdapter ?
				      ((AnimationExpandableListAdapter) adapter).expandGroup(groupPos) :
				      super.expandGroup(groupPos);
	}

}
