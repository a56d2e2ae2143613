package com.elvevik.gou.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grows (expand) or shrinks (collapse) the child rows of one group of an
 * AnimationExpandableListAdapter. While it runs it stays in the adapter's mAnimators under its
 * group; at the end it leaves them, and a finished collapse closes the group in the list view.
 */
class GroupAnimator {

	private final AnimationExpandableListAdapter adapter;
	private final int groupPosition;
	private final int[] childHeights;
	// the rows now showing each child, set through apply
	private final View[] views;
	// 0 = children hidden, 1 = full height
	private float fraction;
	private ValueAnimator running;

	GroupAnimator(AnimationExpandableListAdapter adapter, int groupPosition, int[] childHeights) {
		this.adapter = adapter;
		this.groupPosition = groupPosition;
		this.childHeights = childHeights;
		this.views = new View[childHeights.length];
	}

	void expand() {
		run(1f);
	}

	void collapse() {
		run(0f);
	}

	void cancel() {
		if (running != null) {
			running.removeAllListeners();
			running.removeAllUpdateListeners();
			running.cancel();
			running = null;
		}
	}

	/** Binds the row shown for a child; null unbinds it once the row shows another one. */
	void apply(View child, int childPosition) {
		views[childPosition] = child;
	}

	int getHeight(int childPosition) {
		return Math.round(childHeights[childPosition] * fraction);
	}

	/** A run that turns back from a running one starts where it stands, else from the other end. */
	private void run(final float target) {
		if (running == null) {
			fraction = 1f - target;
		}
		cancel();
		adapter.mAnimators.put(groupPosition, this);
		running = ValueAnimator.ofFloat(fraction, target);
		running.setDuration(adapter.getAnimationDuration());
		running.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				fraction = (Float) animation.getAnimatedValue();
				for (int i = 0; i < views.length; i++) {
					if (views[i] != null) {
						ViewGroup.LayoutParams p = views[i].getLayoutParams();
						p.height = getHeight(i);
						views[i].setLayoutParams(p);
					}
				}
			}
		});
		running.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				running = null;
				adapter.mAnimators.remove(groupPosition);
				if (target == 0f) {
					adapter.mListView.collapseGroup(groupPosition);
				}
				adapter.notifyDataSetChanged();
			}
		});
		running.start();
	}
}
