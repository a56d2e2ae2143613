package com.elvevik.gou.view.photowall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListAdapter;

/**
 * List form of the photo wall base: reports scrolling like AbsListView (state 0 = idle, 1 = the
 * finger is scrolling).
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	public interface OnScrollListener {
		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);
	}

	protected OnScrollListener onScrollListener;

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		this.onScrollListener = listener;
	}
}
