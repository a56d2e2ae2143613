/*
 * ScrollView that stretches a fixed child to its own height and caps scrolling at the height of a
 * float view. dispatchTouchEvent records each gesture's down point, and onInterceptTouchEvent
 * measures later moves from it to decide whether this view or the fixed view's children get the
 * gesture. setFixedView and setFloatView must be called before measuring, scrolling or touch
 * handling, because those paths read both views. The position listener reports whether the inner
 * content is at its top.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

public class FixedScrollView extends ScrollView {

	private static final int DISTINCE = 20;
	private int viewPagerTouchSlop;
	private static final Logger logger = LoggerFactory.getLogger("elvevik");

	private View mFixedView;
	private View mFloatView;
	private Point mLastPosition = new Point();
	private Rect mTempRect = new Rect();
	private IFixViewPositionListener mFixViewPositionListener;

	public FixedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The paging touch slop in pixels for this display; it is the vertical threshold for
		// taking over a drag and, halved, the horizontal one.
		viewPagerTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
		this.setSmoothScrollingEnabled(false);

		logger.debug("viewPagerTouchSlop: " + viewPagerTouchSlop);
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// Clamps scrolling to the float view's height; for example, with a 200-pixel float view, a
		// scroll reaching 260 is reset to 200.
		if (this.getScrollY() > mFloatView.getMeasuredHeight()) {
			this.scrollTo(getScrollX(), mFloatView.getMeasuredHeight());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN updates the reference point, so the deltas in onInterceptTouchEvent
		// span the whole gesture.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastPosition.y = (int) ev.getY();
			mLastPosition.x = (int) ev.getX();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean interceptForward = false;
		float deltaX = ev.getX() - mLastPosition.x;
		float deltaY = ev.getY() - mLastPosition.y;

		// The hit rect is in content coordinates, which is why the scroll offsets are added to the
		// event point.
		mFixedView.getHitRect(mTempRect);

		// 在固定视图内的横向滑动不拦截,交给子视图处理
		if (mTempRect.contains((int) ev.getX() + getScrollX(), (int) ev.getY() + getScrollY())) {
			// With a slop of 32, a move of dx 40 and dy 10 is mainly horizontal and past 16, so
			// the child keeps the gesture.
			if ((Math.abs(deltaX) > Math.abs(deltaY) * 2) && Math.abs(deltaX) > (viewPagerTouchSlop / 2)) {
				return false;
			}
		}
		// While the float view is still partly visible, a vertical move past the slop inside the
		// fixed view is taken: a copy turned into ACTION_DOWN starts the drag in onTouchEvent and
		// is then recycled.
		if (getScrollY() < mFloatView.getMeasuredHeight()
				&& mTempRect.contains((int) ev.getX() + getScrollX(), (int) ev.getY() + getScrollY())
				&& Math.abs(deltaY) > (viewPagerTouchSlop)) {
			MotionEvent mone = MotionEvent.obtain(ev);
			mone.setAction(MotionEvent.ACTION_DOWN);
			onTouchEvent(mone);
			mone.recycle();
			return true;
		} else if (ev.getAction() != MotionEvent.ACTION_DOWN && mFixViewPositionListener != null && mFixedView != null
				&& getScrollY() >= mFloatView.getMeasuredHeight()) {
			// Once fully scrolled, the superclass decides only when the listener reports top and
			// the move is downward by at least DISTINCE pixels and at least as vertical as
			// horizontal; otherwise the children keep the gesture.
			if (!mFixViewPositionListener.isTop()
					|| (mFixViewPositionListener.isTop() && (deltaY < 0))
					|| Math.abs(deltaY) < Math.abs(deltaX)
					|| (mFixViewPositionListener.isTop() && (deltaY < DISTINCE))) {
				interceptForward = false;
			} else {
				interceptForward = super.onInterceptTouchEvent(ev);
			}
		} else {
			interceptForward = super.onInterceptTouchEvent(ev);
		}
		return interceptForward;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Gives the fixed view the full height offered, so an exact 1200-pixel spec makes it 1200
		// tall; a size of 0 leaves its layout params unchanged.
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		if (measuredHeight > 0) {
			android.view.ViewGroup.LayoutParams params = mFixedView.getLayoutParams();
			params.height = measuredHeight;
			mFixedView.setLayoutParams(params);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

	}

	public void setFixViewPositionListener(IFixViewPositionListener fixViewPositionListener) {
		this.mFixViewPositionListener = fixViewPositionListener;
	}

	public void setFixedView(View mFixedView) {
		this.mFixedView = mFixedView;
	}

	public void setFloatView(View mHeaderView) {
		this.mFloatView = mHeaderView;
	}

	/**
	 * 记录自定义的view的状态,传递给其外层
	 */
	public interface IFixViewPositionListener {
		/**
		 * True when the inner content is at its top, which lets a downward drag be considered for
		 * interception here.
		 */
		boolean isTop();
	}
}
