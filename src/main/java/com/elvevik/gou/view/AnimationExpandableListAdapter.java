/*
 * Base for an expandable-list adapter that animates a group's children as it opens or closes.
 * Calls from the list view's animated expand and collapse methods reach collapseGroup or
 * expandGroup here, and both go through doAnimation. For a group with children, doAnimation asks
 * the subclass for each child's height, builds a GroupAnimator, and then either expands the group
 * or collapses it and refreshes the data. getChildView tags each recycled row with its group and
 * child position, so the old group's animator is applied with a null view before the row is
 * reused. mAnimators, keyed by group position, is shared by these paths and emptied by
 * clearAnimation.
 */
package com.elvevik.gou.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AnimationExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Maps each group position to its GroupAnimator; doAnimation and getChildView read it, and
	 * clearAnimation cancels and empties it.
	 */
	Map mAnimators = new HashMap(3);
	AnimationExpandableListView mListView;
	long mAnimationDuration = 300;

	public AnimationExpandableListAdapter(AnimationExpandableListView listView) {
		mListView = listView;
	}

	private boolean doAnimation(int groupPosition, boolean expand) {
		boolean animation = false;

		int childrenCount = getChildrenCount(groupPosition);
		// A group without children has nothing to animate, so the list is changed directly and
		// false is returned.
		if (childrenCount == 0) {
			if (expand) {
				mListView.expandGroup(groupPosition);
			} else {
				mListView.collapseGroup(groupPosition);
			}

		} else {
			GroupAnimator animator = (GroupAnimator) mAnimators.get(groupPosition);
			if (animator == null) {
				// Holds one height per child; for example, three children give an array of length
				// 3, filled by getChildHeight for indices 0 to 2.
				int[] childHeights = new int[childrenCount];
				for (int i = 0; i < childrenCount; i++) {
					childHeights[i] = getChildHeight(groupPosition, i);
				}
				animator = new GroupAnimator(this, groupPosition, childHeights);
			}

			// Expanding starts the animator and then opens the group in the list; collapsing never
			// calls the list's collapseGroup and only triggers notifyDataSetChanged, so rows are
			// redrawn through getChildView.
			if (expand) {
				animator.expand();
				mListView.expandGroup(groupPosition);
			} else {
				animator.collapse();
				notifyDataSetChanged();
			}

			animation = true;
		}

		return animation;
	}

	/**
	 * Cancels every animator in the map, then empties it; clearing the values view already removes
	 * the same entries as clearing the map.
	 */
	public void clearAnimation() {
		Collection values = mAnimators.values();
		for (Iterator it = values.iterator(); it.hasNext();) {
			GroupAnimator animator = (GroupAnimator) it.next();
			animator.cancel();
		}
		values.clear();
		mAnimators.clear();
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.ExpandableListAdapter#getChildView(int, int, boolean,
	 * android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Only a supplied convertView is adjusted; when it is null, nothing is done and null is
		// returned.
		if (null != convertView) {
			View view = getAnimationView(convertView);
			ViewGroup.LayoutParams p = view.getLayoutParams();

			GroupAnimator animator = (GroupAnimator) mAnimators.get(groupPosition);
			// The tag holds the {groupPosition, childPosition} the view last showed.
			int index[] = (int[]) view.getTag();
			if (index != null) {
				int gp = index[0];
				int cp = index[1];

				// A view tagged {1, 2} but now drawn for group 0, child 0 first has group 1's
				// animator apply null for child 2, and then the tag array is rewritten in place.
				if (gp != groupPosition || cp != childPosition) {
					GroupAnimator tempAnimator = (GroupAnimator) mAnimators.get(gp);
					if (tempAnimator != null) {
						tempAnimator.apply(null, cp);
					}

					index[0] = groupPosition;
					index[1] = childPosition;
				}

			} else {
				view.setTag(new int[] { groupPosition, childPosition });
			}

			// With an animator, the row height comes from it for this child; without one, the
			// height returns to WRAP_CONTENT.
			if (animator != null) {
				animator.apply(view, childPosition);

				if (null != p) {
					p.height = animator.getHeight(childPosition);
					view.setLayoutParams(p);
				}

			} else {
				p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				view.setLayoutParams(p);
			}
		}

		return convertView;
	}

	/**
	 * Entry points used by AnimationExpandableListView; each returns true only when the group had
	 * children and went through an animator.
	 */
	boolean collapseGroup(int groupPosition) {
		return doAnimation(groupPosition, false);
	}

	boolean expandGroup(int groupPosition) {
		return doAnimation(groupPosition, true);
	}

	/**
	 * 
	 * @param view 需要执行动画的view
	 * @return 转化后的view
	 */
	protected abstract View getAnimationView(View view);

	/**
	 * 返回指定子项的高度,用于计算动画
	 */
	protected abstract int getChildHeight(int groupPosition, int childPosition);

	public long getAnimationDuration() {
		return mAnimationDuration;
	}

	public void setAnimationDuration(long duration) {
		mAnimationDuration = duration;
	}
}
