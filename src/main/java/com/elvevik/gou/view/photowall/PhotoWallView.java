package com.elvevik.gou.view.photowall;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Multi-column photo wall for a plain ListAdapter, with header views and pull-to-refresh /
 * load-more. It lays the items out on a StaggeredGridView, measuring each item view at the column
 * width to get its height. Item positions count the header views first.
 */
public class PhotoWallView extends PLA_AbsListView {

	public interface IOSListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private final StaggeredGridView wall;
	private int headerCount = 0;
	private ListAdapter adapter;
	private boolean touchScrolling = false;

	public PhotoWallView(Context context, AttributeSet attrs) {
		super(context, attrs);
		wall = new StaggeredGridView(context, attrs);
		addView(wall, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		wall.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				performItemClick(view, position + headerCount, id);
			}
		});
		wall.setOnScrollChangedListener(new StaggeredGridView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				reportScroll(t);
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		wall.setAdapter(adapter == null ? null : new MeasuredAdapter(adapter));
	}

	public void addHeaderView(View view) {
		wall.addHeaderView(view);
		headerCount++;
	}

	public int getHeaderViewsCount() {
		return headerCount;
	}

	public void setIntereptView(ViewGroup view) {
		wall.setIntereptView(view);
	}

	public void setIOSListViewListener(final IOSListViewListener listener) {
		wall.setOnRefreshListener(new StaggeredGridView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listener.onRefresh();
			}
		});
		wall.setOnLoadMoreListener(new StaggeredGridView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				listener.onLoadMore();
			}
		});
	}

	public void setPullRefreshEnable(boolean enable) {
		wall.setPullRefreshEnable(enable);
	}

	public void setPullLoadEnable(boolean enable) {
		wall.setPullLoadEnable(enable);
	}

	public void stopRefresh() {
		wall.stopRefresh();
	}

	public void stopLoadMore() {
		wall.stopLoadMore();
	}

	/**
	 * Puts the row at position y pixels below the top; a header position goes to the top. An item
	 * that is not laid out yet is scrolled to once the wall has laid it out.
	 */
	public void setSelectionFromTop(final int position, final int y) {
		if (position < headerCount) {
			wall.scrollTo(0);
		} else if (wall.getItemTop(position - headerCount) >= 0) {
			wall.scrollTo(wall.getItemTop(position - headerCount) - y);
		} else {
			post(new Runnable() {
				@Override
				public void run() {
					int top = wall.getItemTop(position - headerCount);
					if (top >= 0) {
						wall.scrollTo(top - y);
					}
				}
			});
		}
	}

	/**
	 * Item tops never decrease with the position (each item goes to the shortest column), so the
	 * visible rows are those from the last item starting above the view to the last starting in it.
	 */
	private void reportScroll(int scrollY) {
		if (onScrollListener == null) {
			return;
		}
		int itemCount = adapter == null ? 0 : adapter.getCount();
		int first = -1;
		int last = -1;
		for (int i = 0; i < itemCount; i++) {
			int top = wall.getItemTop(i);
			if (top < 0 || top >= scrollY + getHeight()) {
				break;
			}
			if (top <= scrollY || first < 0) {
				first = i;
			}
			last = i;
		}
		int visible = first < 0 ? 0 : last - first + 1;
		onScrollListener.onScroll(this, first < 0 ? 0 : first + headerCount, visible, itemCount + headerCount);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (onScrollListener != null) {
			if (action == MotionEvent.ACTION_MOVE && !touchScrolling) {
				touchScrolling = true;
				onScrollListener.onScrollStateChanged(this, 1);
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && touchScrolling) {
				touchScrolling = false;
				onScrollListener.onScrollStateChanged(this, 0);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Gives a ListAdapter the grid's item heights by measuring its view for each position.
	 */
	private class MeasuredAdapter implements StaggeredGridAdapter {
		private final ListAdapter adapter;
		private View measureView;

		MeasuredAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getItemHeight(int position, int width) {
			measureView = adapter.getView(position, measureView, wall);
			if (measureView.getLayoutParams() == null) {
				measureView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			measureView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			return measureView.getMeasuredHeight();
		}

		@Override
		public String getItemName(int position) {
			return String.valueOf(System.identityHashCode(adapter.getItem(position)));
		}

		@Override
		public void recycleViewResource(View view) {
		}

		@Override
		public boolean isAnimationEnabled() {
			return false;
		}

		@Override
		public void setAnimationEnabled(boolean enabled) {
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return adapter.getView(position, convertView, parent);
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
