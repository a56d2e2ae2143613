package com.elvevik.gou.view.photowall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

/**
 * Lays its children out as a grid of equal cells in child order, as many columns as the first
 * child's width allows. A tap reports the tile to the item click listener; a long press picks the
 * tile up, it follows the finger, and on release it is moved to the cell under the finger, so
 * getChildAt reads the new order. Taller content scrolls vertically.
 */
public class DraggableGridView extends ViewGroup {

	private AdapterView.OnItemClickListener onItemClickListener;
	private OnRearrangeListener onRearrangeListener;

	private int columns = 1;
	private int cellWidth;
	private int cellHeight;

	private final int touchSlop;
	private float downX, downY, lastY;
	private int touchedIndex = -1;
	private int draggedIndex = -1;
	private boolean scrolling;

	private final Runnable pickUp = new Runnable() {
		@Override
		public void run() {
			if (touchedIndex >= 0 && !scrolling) {
				draggedIndex = touchedIndex;
				View child = getChildAt(draggedIndex);
				child.setScaleX(1.1f);
				child.setScaleY(1.1f);
				getParent().requestDisallowInterceptTouchEvent(true);
				invalidate();
			}
		}
	};

	public DraggableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setChildrenDrawingOrderEnabled(true);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public void setOnRearrangeListener(OnRearrangeListener listener) {
		this.onRearrangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		measureChildren(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		cellWidth = width;
		cellHeight = 0;
		if (getChildCount() > 0) {
			View first = getChildAt(0);
			// For example, 360 px tiles in a 1080 px grid give three columns of 360 px.
			columns = Math.max(1, width / Math.max(1, first.getMeasuredWidth()));
			cellWidth = width / columns;
			for (int i = 0; i < getChildCount(); i++) {
				cellHeight = Math.max(cellHeight, getChildAt(i).getMeasuredHeight());
			}
		}
		setMeasuredDimension(width, resolveSize(getContentHeight(), heightMeasureSpec));
	}

	private int getContentHeight() {
		int rows = (getChildCount() + columns - 1) / columns;
		return rows * cellHeight + getPaddingTop() + getPaddingBottom();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = (i % columns) * cellWidth + (cellWidth - child.getMeasuredWidth()) / 2;
			int top = getPaddingTop() + (i / columns) * cellHeight;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
		scrollTo(0, clampScroll(getScrollY()));
	}

	private int clampScroll(int y) {
		return Math.max(0, Math.min(y, getContentHeight() - getHeight()));
	}

	/**
	 * The cell under a point of the view, or -1 when no tile is there.
	 */
	private int indexAt(float x, float y) {
		if (cellHeight <= 0 || x < 0 || x >= columns * cellWidth) {
			return -1;
		}
		int row = (int) ((y + getScrollY() - getPaddingTop()) / cellHeight);
		int index = row * columns + (int) (x / cellWidth);
		return row < 0 || index >= getChildCount() ? -1 : index;
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The dragged tile is drawn last, above the others.
		if (draggedIndex < 0 || draggedIndex >= childCount) {
			return i;
		}
		if (i == childCount - 1) {
			return draggedIndex;
		}
		return i >= draggedIndex ? i + 1 : i;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Tiles handle no touches of their own; the grid takes every gesture.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = lastY = ev.getY();
			scrolling = false;
			touchedIndex = indexAt(downX, downY);
			if (touchedIndex >= 0) {
				postDelayed(pickUp, ViewConfiguration.getLongPressTimeout());
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (draggedIndex >= 0) {
				View child = getChildAt(draggedIndex);
				child.setTranslationX(ev.getX() - downX);
				child.setTranslationY(ev.getY() - downY);
			} else if (scrolling || Math.abs(ev.getY() - downY) > touchSlop
					|| Math.abs(ev.getX() - downX) > touchSlop) {
				removeCallbacks(pickUp);
				scrolling = true;
				scrollTo(0, clampScroll(getScrollY() + (int) (lastY - ev.getY())));
			}
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(pickUp);
			if (draggedIndex >= 0) {
				drop(ev.getX(), ev.getY());
			} else if (!scrolling && touchedIndex >= 0 && onItemClickListener != null) {
				onItemClickListener.onItemClick(null, getChildAt(touchedIndex), touchedIndex, touchedIndex);
			}
			touchedIndex = -1;
			return true;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(pickUp);
			if (draggedIndex >= 0) {
				drop(downX, downY);
			}
			touchedIndex = -1;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Puts the dragged tile back to rest and, when it was let go over another cell, moves it to
	 * that index; a release past the last tile counts as the last cell.
	 */
	private void drop(float x, float y) {
		int from = draggedIndex;
		draggedIndex = -1;
		View child = getChildAt(from);
		child.setTranslationX(0);
		child.setTranslationY(0);
		child.setScaleX(1f);
		child.setScaleY(1f);
		int column = (int) Math.max(0, Math.min(x, columns * cellWidth - 1)) / cellWidth;
		int row = Math.max(0, (int) ((y + getScrollY() - getPaddingTop()) / cellHeight));
		int to = Math.min(getChildCount() - 1, row * columns + column);
		if (to != from) {
			removeViewAt(from);
			addView(child, to);
			if (onRearrangeListener != null) {
				onRearrangeListener.onRearrange(from, to);
			}
		}
		invalidate();
	}
}
