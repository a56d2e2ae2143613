package com.elvevik.gou.view.photowall;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The photo wall: a ScrollView holding header views and a StaggeredGridAdapterView, with a pull
 * header that refreshes when pulled down at the top and a footer that loads more when it is
 * scrolled into view (or tapped).
 */
public class StaggeredGridView extends ScrollView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在刷新...";
	private static final String TEXT_LOAD_MORE = "查看更多";
	private static final String TEXT_LOADING = "正在加载...";
	private static final String TEXT_NO_MORE = "没有更多了";

	private final LinearLayout headerContainer;
	private final StaggeredGridAdapterView grid;
	private final TextView refreshHeader;
	private final TextView loadFooter;
	private final int refreshHeight;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private OnScrollChangedListener scrollChangedListener;

	private boolean pullRefreshEnabled = false;
	private boolean pullLoadEnabled = false;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	private boolean noMoreData = false;
	private boolean active = true;

	private View interceptView;
	private boolean touchOnInterceptView = false;
	private float downX;
	private float downY;
	private float lastY;

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		refreshHeight = (int) (56 * density);

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		refreshHeader = createStateText(context);
		content.addView(refreshHeader, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0));
		headerContainer = new LinearLayout(context);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		content.addView(headerContainer, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		grid = new StaggeredGridAdapterView(context, attrs);
		grid.scrollView = this;
		content.addView(grid, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		loadFooter = createStateText(context);
		loadFooter.setText(TEXT_LOAD_MORE);
		loadFooter.setVisibility(View.GONE);
		loadFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		content.addView(loadFooter, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, refreshHeight));
		addView(content, new ScrollView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private TextView createStateText(Context context) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.GRAY);
		text.setTextSize(14);
		return text;
	}

	public void setAdapter(StaggeredGridAdapter adapter) {
		grid.setGridAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		grid.setOnItemClickListener(listener);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		this.loadMoreListener = listener;
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.scrollChangedListener = listener;
	}

	/**
	 * Header views sit above the grid in the order they are added.
	 */
	public void addHeaderView(View view) {
		headerContainer.addView(view, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * A sideways drag that starts on this view stays with it (e.g. a banner pager) instead of
	 * scrolling the wall.
	 */
	public void setIntereptView(View view) {
		this.interceptView = view;
	}

	/**
	 * An inactive wall (a page not shown) does not rebind its items or load more while scrolled.
	 */
	public void setActive(boolean active) {
		this.active = active;
		if (active) {
			grid.refresh();
		}
	}

	public void setPullRefreshEnable(boolean enable) {
		this.pullRefreshEnabled = enable;
		if (!enable && !refreshing) {
			setRefreshHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		this.pullLoadEnabled = enable;
		if (enable) {
			noMoreData = false;
		}
		updateFooter();
	}

	public void setNoMoreData() {
		noMoreData = true;
		updateFooter();
	}

	public void stopRefresh() {
		refreshing = false;
		setRefreshHeaderHeight(0);
	}

	public void stopLoadMore() {
		loadingMore = false;
		updateFooter();
	}

	public void scrollTo(int y) {
		scrollTo(0, y);
	}

	/**
	 * Scrolls so that the item at the adapter position is at the top; nothing happens for a
	 * position the grid has not laid out.
	 */
	public void scrollToPosition(int position) {
		int top = getItemTop(position);
		if (top >= 0) {
			scrollTo(0, top);
		}
	}

	/**
	 * The item's top in scroll coordinates, or -1 when the grid has not laid it out.
	 */
	int getItemTop(int position) {
		int top = grid.getItemTop(position);
		return top < 0 ? -1 : grid.getTop() + top;
	}

	private void updateFooter() {
		loadFooter.setVisibility(pullLoadEnabled || noMoreData ? View.VISIBLE : View.GONE);
		loadFooter.setText(noMoreData ? TEXT_NO_MORE : loadingMore ? TEXT_LOADING : TEXT_LOAD_MORE);
	}

	private void startLoadMore() {
		if (pullLoadEnabled && !noMoreData && !loadingMore && loadMoreListener != null) {
			loadingMore = true;
			updateFooter();
			loadMoreListener.onLoadMore();
		}
	}

	private void startRefresh() {
		refreshing = true;
		setRefreshHeaderHeight(refreshHeight);
		refreshHeader.setText(TEXT_REFRESHING);
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void setRefreshHeaderHeight(int height) {
		ViewGroup.LayoutParams params = refreshHeader.getLayoutParams();
		params.height = Math.max(0, height);
		refreshHeader.setLayoutParams(params);
		if (!refreshing) {
			refreshHeader.setText(params.height == 0 ? "" : params.height >= refreshHeight ? TEXT_RELEASE : TEXT_PULL);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (!active) {
			return;
		}
		grid.refresh();
		if (scrollChangedListener != null) {
			scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
		// The footer has come into view.
		View content = getChildAt(0);
		if (loadFooter.getVisibility() == View.VISIBLE
				&& t + getHeight() >= content.getHeight() - loadFooter.getHeight()) {
			startLoadMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			lastY = downY;
			touchOnInterceptView = isOnInterceptView(ev.getX(), ev.getY() + getScrollY());
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isOnInterceptView(float x, float y) {
		if (interceptView == null || interceptView.getVisibility() != View.VISIBLE) {
			return false;
		}
		int top = 0;
		int left = 0;
		View v = interceptView;
		while (v != null && v != this) {
			top += v.getTop();
			left += v.getLeft();
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		return v == this && x >= left && x < left + interceptView.getWidth() && y >= top
				&& y < top + interceptView.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchOnInterceptView && ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - lastY;
			lastY = ev.getY();
			int height = refreshHeader.getLayoutParams().height;
			// Pulling down at the top (or pushing the open header back) moves the header, not
			// the content; the header follows the finger at half speed.
			if (pullRefreshEnabled && !refreshing && getScrollY() == 0 && (dy > 0 || height > 0)) {
				setRefreshHeaderHeight(height + (int) (dy / 2));
				return true;
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int height = refreshHeader.getLayoutParams().height;
			if (!refreshing && height > 0) {
				if (pullRefreshEnabled && height >= refreshHeight && action == MotionEvent.ACTION_UP) {
					startRefresh();
				} else {
					setRefreshHeaderHeight(0);
				}
			}
		}
		return super.onTouchEvent(ev);
	}
}
