/*
 * Lays adapter items out as a staggered multi-column grid inside an enclosing ScrollView, keeping
 * views attached only for items in the visible scroll window. onMeasure derives the column width
 * and has layoutItems place every adapter position into the currently shortest column, giving each
 * GridItem fixed content coordinates. onLayout then calls fillVisibleItems to bind, measure and
 * place views for items that intersect the viewport, and views that scrolled out go back to
 * ItemRecycler. The scrollView field must be set before layout runs, because filling reads its
 * scroll offset and measured height. refresh rebinds visible items and posts an idle System.gc
 * that fires only after redraws have stopped for 100 ms.
 */
package com.elvevik.gou.view.photowall;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.elvevik.gou.R;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

class StaggeredGridAdapterView extends AdapterView {

	/**
	 * Layout record for one adapter position, with its span in this view's coordinates (bottom =
	 * top + height) and its attached view, or null while off screen. columnIndex is set to the
	 * item's index within its column's list. position and name let a reused slot detect that it
	 * now holds a different item.
	 */
	private static class GridItem {

		private int columnIndex;
		private int position;
		private long id;
		private String name;
		private int top;
		private int height;
		private int bottom;
		private View view;
	}

	/**
	 * Items are stored in ascending top order. firstVisible and lastVisible are the inclusive
	 * indices of the attached range, and both are -1 when nothing is attached.
	 */
	private static class Column {

		private int firstVisible;
		private int lastVisible;
		private List<GridItem> items;

		private Column() {
			firstVisible = -1;
			lastVisible = -1;
			items = new ArrayList<GridItem>();
		}
	}

	private class AdapterDataObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			// Goes through superRequestLayout because the overridden requestLayout only
			// invalidates; the next measure rebuilds all geometry.
			needsRelayout = true;
			filled = false;
			superRequestLayout();
		}

		@Override
		public void onInvalidated() {
			// Rebinds in place only when the geometry is current; if a relayout is pending, that
			// measure and layout pass refills instead.
			if (!needsRelayout) {
				fillVisibleItems(true, false);
			}
			invalidate();
		}
	}

	private class ItemClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is set in obtainItemView, so every bound view carries the GridItem it
			// currently shows.
			GridItem item = (GridItem) v.getTag(R.id.tag_photowall_item);
			performItemClick(v, item.position, item.id);
		}
	}

	private class ItemLongClickListener implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			OnItemLongClickListener listener = getOnItemLongClickListener();
			boolean handled = false;
			if (listener != null) {
				GridItem item = (GridItem) v.getTag(R.id.tag_photowall_item);
				handled = listener.onItemLongClick(StaggeredGridAdapterView.this, v, item.position, item.id);
			}
			return handled;
		}
	}

	/**
	 * A FIFO pool of detached item views; recycle lets the adapter release a view's resources
	 * before pooling it.
	 */
	private class ItemRecycler {

		private Queue<View> views;

		ItemRecycler() {
			views = new LinkedList<View>();
		}

		private void recycle(View view) {
			if (adapter != null) {
				adapter.recycleViewResource(view);
			}
			views.offer(view);
		}

		public View obtain() {
			return views.poll();
		}

		public void clear() {
			views.clear();
		}
	}

	private class IdleGcHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 is posted by refresh. It re-posts itself every 100 ms while redraws
			// continue, and only once 100 ms pass without a refresh does it clear gcScheduled and
			// collect, so a later refresh can schedule again.
			if (msg.what == 1) {
				long now = System.currentTimeMillis();
				if (now - lastRedrawTime > 100) {
					gcScheduled = false;
					System.gc();
				} else {
					sendEmptyMessageDelayed(1, 100);
				}
			}
		}
	}

	private static final ViewGroup.LayoutParams MATCH_WRAP_PARAMS = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	private StaggeredGridAdapter adapter;
	private Column[] columns;

	private Logger log = LoggerFactory.getTaggedLogger("StaggeredGridAdapterView", "StaggeredGridAdapterView");
	private ItemRecycler recycler = new ItemRecycler();
	private DataSetObserver dataObserver = new AdapterDataObserver();

	private int columnCount = 2;
	private int verticalSpacing = 0;
	private int horizontalSpacing = 0;

	private boolean needsRelayout = false;
	/**
	 * False after any relayout, so onLayout knows visible items must be filled for the new
	 * geometry.
	 */
	boolean filled = false;
	private int lastWidth = 0;
	/**
	 * Height of the ScrollView viewport captured in onLayout; it is the length of the visible
	 * window.
	 */
	private int scrollHeight = 0;
	private int columnWidth = 0;

	private ItemClickListener clickListener = new ItemClickListener();
	private ItemLongClickListener longClickListener = new ItemLongClickListener();

	private Handler handler = new IdleGcHandler();

	private long lastRedrawTime = 0;
	private boolean gcScheduled = false;

	private int viewCount = 0;

	ScrollView scrollView;

	public StaggeredGridAdapterView(Context context, AttributeSet attrs) {
		super(context);
		initColumns(attrs);
	}

	/**
	 * With no convertView a pooled view is tried. A given convertView is detached first because it
	 * is re-added below. If the adapter returns a different view, the old one is pooled and the
	 * new one gets listeners once; viewCount counts only these fresh views.
	 */
	private View obtainItemView(int position, View convertView, GridItem item) {

		if (convertView == null) {
			convertView = recycler.obtain();
		} else {
			removeViewInLayout(convertView);
		}

		View result = adapter.getView(position, convertView, this);
		if (result != convertView) {
			if (convertView != null) {
				recycler.recycle(convertView);
			}
			convertView = result;
			convertView.setOnClickListener(clickListener);
			convertView.setOnLongClickListener(longClickListener);
			viewCount++;
			log.debug("view count:" + viewCount);
		}

		convertView.setTag(R.id.tag_photowall_item, item);
		addViewInLayout(convertView, 0, MATCH_WRAP_PARAMS);
		return convertView;
	}

	/**
	 * Range is inclusive at both ends.
	 */
	private void recycleItems(int start, int end, Column column) {
		for (int i = start; i <= end; i++) {
			GridItem item = column.items.get(i);
			if (item.view != null) {
				removeViewInLayout(item.view);
				recycler.recycle(item.view);
				item.view = null;
			}
		}

	}

	private void initColumns(AttributeSet attrs) {
		this.columnCount = 2;
		if (columnCount < 1) {
			columnCount = 1;
		}
		columns = new Column[columnCount];
		for (int i = 0; i < columnCount; i++) {
			columns[i] = new Column();
		}
	}

	/**
	 * Exact specs force the view to the height the adapter precomputed, so the view matches its
	 * GridItem span.
	 */
	private void layoutItemView(View view, GridItem item, int width, int left) {
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(item.height, MeasureSpec.EXACTLY));
		view.layout(left, item.top, left + width, item.bottom);
	}

	private void refillColumns(boolean force) {
		fillVisibleItems(force, false);
	}

	/**
	 * The visible window is [start, end) in this view's coordinates. For example, scrollY 500,
	 * getTop 100 and scrollHeight 800 give 400..1200, so an item spanning 300..450 counts as
	 * visible because its bottom exceeds 400.
	 */
	private void fillVisibleItems(boolean force, boolean enableAnim) {
		boolean animEnabled = adapter.isAnimationEnabled();
		// Animation is off during binding unless enableAnim is set, and the saved state is
		// restored at the end.
		if (!enableAnim) {
			adapter.setAnimationEnabled(false);
		}

		int scrollY = scrollView.getScrollY() - getTop();
		int start = scrollY;
		int end = start + scrollHeight;

		int colWidth = columnWidth;
		int leftMargin = horizontalSpacing;
		for (int i = 0; i < columnCount; i++) {

			Column column = columns[i];
			int s = column.firstVisible;
			int e = column.lastVisible;
			int f = -1;
			int l = -1;
			int beforeViewCount = viewCount;

			// No previous range, so scan from the top and stop after leaving the visible run.
			if (s == -1 || e == -1) {
				f = -1;
				l = -1;
				for (int idx = 0; idx < column.items.size(); idx++) {
					GridItem item = column.items.get(idx);
					if (item.bottom > start && item.top < end) {
						if (f == -1) {
							f = idx;
						}
						l = idx;
					} else if (l != -1) { // we passed through the visible
											// region, nothing more to find
						break;
					}
				}
			} else {
				// Re-check the previous range, then extend outward from it.
				f = -1;
				l = -1;
				int idx;
				for (idx = s; idx <= e; idx++) {
					GridItem item = column.items.get(idx);
					if (item.bottom > start && item.top < end) {
						f = (f == -1) ? idx : f;
						l = idx;
					}
				}

				// Items in a column do not overlap, so walking upward can stop at the first one
				// that lies fully above the window.
				if (s == f || f == -1) {
					// either first is invalid or has not changed,
					// try earlier items
					for (idx = s - 1; idx >= 0; idx--) {
						GridItem item = column.items.get(idx);
						if (item.bottom <= start) { // nothing visible before first,
												// break early
							break;
						}
						if (item.top < end) {
							if (l == -1) {
								f = idx;
								l = idx;
							} else {
								f = idx;
							}
						}
					}
				}

				// Same as above, downward: stop at the first item starting at or below the
				// window's end.
				if (e == l || l == -1) {
					// either last is invalid or has not changed,
					// try later items
					for (idx = e + 1; idx < column.items.size(); idx++) {
						GridItem item = column.items.get(idx);
						if (item.top >= end) { // nothing visible after last,
												// break early
							break;
						}
						if (item.bottom > start) {
							f = (f == -1) ? idx : f;
							l = idx;
						}
					}
				}
			}

			// recycle the invisible
			if (s != -1 && e != -1) {
				// Recycle the old items outside the new range; if nothing is visible now, the
				// whole old range goes.
				if (f != -1 && l != -1) {
					if (s < f) {
						recycleItems(s, f - 1, column);
					}

					if (e > l) {
						recycleItems(l + 1, e, column);
					}
				} else {
					recycleItems(s, e, column);
				}
			}

			if (f != -1 && l != -1) {
				for (int idx = f; idx <= l; idx++) {
					GridItem item = column.items.get(idx);
					// force rebinds already attached views (the refresh path); otherwise only
					// missing views are bound.
					if (force || item.view == null) {
						item.view = obtainItemView(item.position, item.view, item);
					}
					layoutItemView(item.view, item, colWidth, leftMargin);
				}
			} else {
				log.error("fill error,f:" + f + ",l:" + l + ",s:" + s + ",e:" + e);
			}

			column.firstVisible = f;
			column.lastVisible = l;

			if (this.viewCount != beforeViewCount) {
				log.debug("added new view,i:" + i + ",f:" + f + ",l:" + l + ",s:" + s + ",e:" + e);
			}

			// Each column is preceded by one spacing, so the first column starts at
			// horizontalSpacing.
			leftMargin += (horizontalSpacing + colWidth);
		}

		if (!enableAnim) {
			adapter.setAnimationEnabled(animEnabled);
		}
	}

	/**
	 * Greedy placement: each item goes to the shortest column, with ties going to the lowest index
	 * because of the strict comparison. For example, with heights {300, 250}, spacing 10 and item
	 * height 200, the item lands in column 1 at 260..460. Existing slots are reused, and an
	 * attached view is recycled only when its slot now holds another position or name.
	 */
	private int layoutItems(int availableWidth) {
		int[] colHeights = new int[columnCount];
		int[] currentCol = new int[columnCount];
		Arrays.fill(colHeights, 0);
		Arrays.fill(currentCol, 0);
		int totalHeight = 0;

		for (int i = 0; i < adapter.getCount(); i++) {
			int itemHeight = adapter.getItemHeight(i, availableWidth);
			int index = -1;
			int smallest = Integer.MAX_VALUE;
			for (int j = 0; j < columnCount; j++) {
				if (colHeights[j] < smallest) {
					smallest = colHeights[j];
					index = j;
				}
			}
			if (index == -1) {
				smallest = 0;
			}

			// Spacing is added above every item, including the first.
			smallest += verticalSpacing;

			Column column = columns[index];
			int idx = currentCol[index];

			String itemName = adapter.getItemName(i);
			GridItem gridItem = null;
			if (column.items.size() > idx) {
				gridItem = column.items.get(idx);
				if (gridItem.view != null && (gridItem.position != i || !TextUtils.equals(gridItem.name, itemName))) {
					removeViewInLayout(gridItem.view);
					recycler.recycle(gridItem.view);
					gridItem.view = null;
				}
			} else {
				gridItem = new GridItem();
				column.items.add(gridItem);
			}

			gridItem.columnIndex = idx;
			gridItem.top = smallest;
			gridItem.position = i;
			gridItem.height = itemHeight;
			gridItem.bottom = smallest + itemHeight;
			gridItem.id = adapter.getItemId(i);
			gridItem.name = itemName;

			currentCol[index] = idx + 1;
			colHeights[index] = gridItem.bottom;

			if (colHeights[index] > totalHeight) {
				totalHeight = colHeights[index];
			}
		}

		// Drop slots left over from a larger data set, then clamp the visible range so
		// fillVisibleItems never indexes past the end; for example, lastVisible 9 with 6 items
		// left becomes 5.
		for (int i = 0; i < columnCount; i++) {
			Column column = columns[i];
			int s = currentCol[i];
			while (column.items.size() > s) {
				GridItem item = column.items.get(s);
				if (item.view != null) {
					removeViewInLayout(item.view);
					recycler.recycle(item.view);
					item.view = null;
				}
				column.items.remove(s);
			}

			if (s == 0) {
				column.firstVisible = -1;
				column.lastVisible = -1;
			} else {
				if (column.lastVisible > s - 1) {
					column.lastVisible = s - 1;
					if (column.firstVisible > column.lastVisible) {
						column.firstVisible = column.lastVisible;
					}
				}
			}
		}

		return totalHeight;
	}

	private void superRequestLayout() {
		super.requestLayout();
	}

	/**
	 * Bottom of the tallest column plus one trailing spacing, or 0 when every column is empty.
	 */
	private int getContentHeight() {
		int totalHeight = 0;
		for (int i = 0; i < columnCount; i++) {
			List<GridItem> items = columns[i].items;
			int size = items.size();
			if (size > 0) {
				GridItem lastItem = items.get(size - 1);
				if (lastItem.bottom > totalHeight) {
					totalHeight = lastItem.bottom;
				}
			}
		}
		return (totalHeight > 0) ? totalHeight + verticalSpacing : totalHeight;
	}

	private void clearItems() {
		if (adapter != null) {
			for (int i = 0; i < columnCount; i++) {
				Column column = columns[i];
				for (GridItem item : column.items) {
					if (item.view != null) {
						removeViewInLayout(item.view);
						recycler.recycle(item.view);
						item.view = null;
					}
				}
				column.items.clear();
				column.firstVisible = -1;
				column.lastVisible = -1;
			}

			viewCount = 0;
		}
	}

	/**
	 * Positions increase within a column, so a column's scan stops once it passes the target;
	 * returns -1 if the position is not laid out.
	 */
	int getItemTop(int position) {
		for (int i = 0; i < columnCount; i++) {
			Column column = columns[i];
			for (GridItem item : column.items) {
				if (item.position == position) {
					return item.top;
				} else if (item.position > position) {
					break;
				}
			}
		}

		return -1;
	}

	public StaggeredGridAdapter getGridAdapter() {
		return adapter;
	}

	/**
	 * Views are cleared and the pool emptied before the switch, so recycleViewResource reaches the
	 * adapter that created them.
	 */
	public void setGridAdapter(StaggeredGridAdapter adapter) {
		if (this.adapter != adapter) {
			clearItems();
			recycler.clear();
			if (this.adapter != null) {
				this.adapter.unregisterDataSetObserver(dataObserver);
			}
			if (adapter != null) {
				adapter.registerDataSetObserver(dataObserver);
			}
			this.adapter = adapter;
			needsRelayout = true;
			filled = false;
			superRequestLayout();
		}
	}

	/**
	 * Skipped while a relayout is pending, since that pass refills anyway.
	 */
	void refresh() {
		if (adapter != null && !needsRelayout) {
			refillColumns(true);
			lastRedrawTime = System.currentTimeMillis();
			if (!gcScheduled) {
				gcScheduled = true;
				handler.sendEmptyMessageDelayed(1, 100);
			}
		}
	}

	@Override
	public Adapter getAdapter() {
		return getGridAdapter();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		setGridAdapter((StaggeredGridAdapter) adapter);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are not placed until a measure has rebuilt the geometry.
		if (needsRelayout) {
			superRequestLayout();
		} else {
			int hh = scrollHeight;
			scrollHeight = scrollView.getMeasuredHeight();
			// Refill only on first layout after a relayout or when the viewport height changed;
			// force is false, so bound views are kept.
			if (adapter != null && (!filled || hh != scrollHeight)) {
				boolean animEnabled = adapter.isAnimationEnabled();
				adapter.setAnimationEnabled(false);
				refillColumns(false);
				adapter.setAnimationEnabled(animEnabled);
				filled = true;
			}

			super.onLayout(changed, l, t, r, b);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The width must be exact because the column width derives from it.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new RuntimeException();
		} else {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = 0;

			if (adapter != null) {
				// Geometry is rebuilt only when the data changed or the width differs; a zero
				// width is skipped.
				if (width > 0 && (needsRelayout || lastWidth != width)) {
					lastWidth = width;
					// For example, width 1080, spacing 12 and 2 columns give (1080 - 36) / 2 =
					// 522.
					columnWidth = (int) ((lastWidth - (columnCount + 1) * horizontalSpacing) / (float) columnCount);
					layoutItems(columnWidth);
					needsRelayout = false;
					filled = false;
				}
				height = getContentHeight();
			}

			setMeasuredDimension(width, height);

		}

	}

	/**
	 * Adding or removing item views calls this, and it only redraws instead of re-measuring; real
	 * layout requests use superRequestLayout.
	 */
	@Override
	public void requestLayout() {
		invalidate();
	}

	/**
	 * Selection is not supported, matching getSelectedView returning null.
	 */
	@Override
	public void setSelection(int position) {

	}

}
