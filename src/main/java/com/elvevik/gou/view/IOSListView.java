package com.elvevik.gou.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull header (its one header view) that refreshes when pulled down at the top,
 * and a footer that loads more when the list is scrolled to its end (or the footer is tapped).
 */
public class IOSListView extends ListView implements AbsListView.OnScrollListener {

	public interface IOSListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String TEXT_PULL = "下拉刷新";
	private static final String TEXT_RELEASE = "松开刷新";
	private static final String TEXT_REFRESHING = "正在刷新...";
	private static final String TEXT_LOAD_MORE = "查看更多";
	private static final String TEXT_LOADING = "正在加载...";
	private static final String TEXT_NO_MORE = "没有更多了";

	private final TextView refreshHeader;
	private final TextView loadFooter;
	private final int refreshHeight;

	private IOSListViewListener listener;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = false;
	private boolean refreshing = false;
	private boolean loadingMore = false;
	private boolean noMoreData = false;
	private float lastY = -1;
	private int scrollState = SCROLL_STATE_IDLE;

	public IOSListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (56 * getResources().getDisplayMetrics().density);
		refreshHeader = createStateText(context, 0);
		addHeaderView(wrap(context, refreshHeader), null, false);
		loadFooter = createStateText(context, refreshHeight);
		loadFooter.setVisibility(View.GONE);
		loadFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(wrap(context, loadFooter), null, false);
		super.setOnScrollListener(this);
	}

	private TextView createStateText(Context context, int height) {
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.GRAY);
		text.setTextSize(14);
		text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		return text;
	}

	// A hidden or 0-high state text leaves its list row 0 high.
	private View wrap(Context context, TextView text) {
		LinearLayout row = new LinearLayout(context);
		row.addView(text);
		return row;
	}

	public void setIOSListViewListener(IOSListViewListener listener) {
		this.listener = listener;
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

	private void updateFooter() {
		loadFooter.setVisibility(pullLoadEnabled || noMoreData ? View.VISIBLE : View.GONE);
		loadFooter.setText(noMoreData ? TEXT_NO_MORE : loadingMore ? TEXT_LOADING : TEXT_LOAD_MORE);
	}

	private void startLoadMore() {
		if (pullLoadEnabled && !noMoreData && !loadingMore && !refreshing && listener != null) {
			loadingMore = true;
			updateFooter();
			listener.onLoadMore();
		}
	}

	private void setRefreshHeaderHeight(int height) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) refreshHeader.getLayoutParams();
		params.height = Math.max(0, height);
		refreshHeader.setLayoutParams(params);
		if (!refreshing) {
			refreshHeader.setText(params.height == 0 ? "" : params.height >= refreshHeight ? TEXT_RELEASE : TEXT_PULL);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			lastY = ev.getRawY();
		} else if (action == MotionEvent.ACTION_MOVE) {
			float dy = lastY < 0 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = refreshHeader.getLayoutParams().height;
			// Pulling down with the header row in view moves the header, at half the finger's speed.
			if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || dy > 0 && getChildCount() > 0 && getChildAt(0).getTop() >= 0)) {
				setRefreshHeaderHeight(height + (int) (dy / 2));
				return true;
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			lastY = -1;
			int height = refreshHeader.getLayoutParams().height;
			if (!refreshing && height > 0) {
				if (pullRefreshEnabled && height >= refreshHeight && action == MotionEvent.ACTION_UP) {
					refreshing = true;
					setRefreshHeaderHeight(refreshHeight);
					refreshHeader.setText(TEXT_REFRESHING);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setRefreshHeaderHeight(0);
				}
				// The pull kept the moves from the list, so end its gesture without a tap.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				boolean handled = super.onTouchEvent(cancel);
				cancel.recycle();
				return handled;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The user has scrolled the footer row into view.
		if (scrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			startLoadMore();
		}
	}
}
