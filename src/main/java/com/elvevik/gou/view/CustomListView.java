/*
 * Implements a ListView whose rows can be dragged as floating snapshots onto a bottom delete bar,
 * both drawn as WindowManager overlays above the app. startDrag copies the pressed row into a
 * bitmap, adds the delete bar and the drag image, and sets the drag flag. While that flag is set,
 * dispatchTouchEvent takes every touch: moves drag the image and recheck the delete zone, and the
 * release either hands the item to onDragDeleteListener or shows the row again, then removes both
 * overlays. cancelDrag undoes a drag without a drop, and the last touch position is kept in shared
 * fields that startDrag reads for its starting point.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvevik.gou.R;
import com.elvevik.gou.request.DragItem;

public class CustomListView extends ListView {

	private WindowManager wm = null;
	/**
	 * Shared by both overlays: addGrabageView fills it for the delete bar, then startDrag replaces
	 * it with the drag image's params, which updateViewPosition keeps changing, so that order must
	 * stay.
	 */
	private WindowManager.LayoutParams wmParams = null;
	private ImageView mDragview;
	/**
	 * Horizontal gap between the finger and the drag image's left edge at drag start, so the
	 * grabbed point stays under the finger.
	 */
	private int offsetx = 0;
	/**
	 * While true, dispatchTouchEvent consumes every event instead of passing it to the list.
	 */
	boolean isdrag = false;
	private View mGrabageView;
	private ImageView mGarbageIcon;
	/**
	 * Last touch position in this view's coordinates, written on every dispatched event.
	 */
	private int x;
	private int y;
	/**
	 * Set on every move by updateSelectStatus and read once on release by afterDrag.
	 */
	private boolean readyForDelete = false;
	private DragItem mDragConverItem;
	private View mClickView;
	private View mInterceptView;
	private onDragDeleteListener mOnDragDeleteListener = null;
	private Context mContext;

	public CustomListView(Context context) {
		super(context);
		mContext = context;
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Stored before the drag check so that startDrag, called while an earlier event is
		// handled, can read where the finger is.
		x = (int) ev.getX();
		y = (int) ev.getY();
		if (isdrag) {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				updateViewPosition();
				updateSelectStatus(y);
				break;
			// afterDrag runs before readyForDelete is reset, since it reads that flag to decide
			// between delete and restore.
			case MotionEvent.ACTION_UP:
				isdrag = false;
				afterDrag();
				updateViewPosition();
				wm.removeView(mDragview);
				wm.removeView(mGrabageView);
				mDragview = null;
				mGrabageView = null;
				readyForDelete = false;
				isdrag = false;
				break;
			default:
				break;
			}
			// Returning true keeps the list from scrolling or clicking rows during a drag.
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 此处控制是否截取事件
	 * 
	 * @return 返回true将拦截此事件
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// touches inside the intercept view are left to that view
		if (mInterceptView != null && mInterceptView.getParent() == this) {
			// The hit rect is in this list's coordinates, the same as the event's, which is why
			// the check needs the intercept view to be a direct child.
			Rect requireRect = new Rect();
			mInterceptView.getHitRect(requireRect);
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			if (requireRect.contains(x, y)) {
				return false;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}

	public void setIntereptView(View intereptView) {
		mInterceptView = intereptView;
	}

	// deletes the item when dropped on the garbage area, otherwise shows the original view again
	private void afterDrag() {
		if (readyForDelete) {
			// A false return means the listener kept the item, so the hidden row is shown again.
			if (!mOnDragDeleteListener.onDragDelete(mDragConverItem)) {
				mClickView.setVisibility(View.VISIBLE);
			}
		} else {
			mClickView.setVisibility(View.VISIBLE);
		}
	}

	private void showGarbageView() {
		@SuppressWarnings("unused")
		TranslateAnimation trans = new TranslateAnimation(0.0F, 0.0F, 800.0F, 0.0F);
		trans.setFillAfter(false);
		mGrabageView.setVisibility(View.VISIBLE);
	}

	private void updateSelectStatus(int curY) {
		// Example: screen height 1920, bar height 200, row height 150; a touch at y 1600 gives
		// 1750 ≥ 1720, so the drop would delete.
		int height = getResources().getDisplayMetrics().heightPixels;
		if ((curY + mClickView.getHeight()) >= height
				- getResources().getDimensionPixelSize(R.dimen.garbage_view_height)) {
			readyForDelete = true;
			mGarbageIcon.setImageResource(R.drawable.red_grabage);
			mGrabageView.setBackgroundResource(R.drawable.delete_view_red_bg);
		} else {
			readyForDelete = false;
			mGarbageIcon.setImageResource(R.drawable.temai_dingyue_shanchu);
			mGrabageView.setBackgroundResource(R.drawable.delete_view_bkg);
		}
	}

	private void addGrabageView() {
		mGrabageView = LayoutInflater.from(mContext).inflate(
				R.layout.dragview_basket_layout, null);
		mGarbageIcon = (ImageView) mGrabageView
				.findViewById(R.id.temai_grabage_image);
		wmParams = new WindowManager.LayoutParams();
		wmParams.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		// Bottom gravity with full width and the bar-height dimen places the bar exactly over the
		// zone tested in updateSelectStatus.
		wmParams.gravity = Gravity.BOTTOM;
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = getResources().getDimensionPixelSize(
				R.dimen.garbage_view_height);
		wmParams.format = PixelFormat.RGBA_8888;
		wm.addView(mGrabageView, wmParams);
		showGarbageView();
	}

	public void setOnDragDeleteListener(onDragDeleteListener listener) {
		mOnDragDeleteListener = listener;
	}

	public void startDrag(DragItem item, View clickView) {
		mDragConverItem = item;
		// "window" is the value of Context.WINDOW_SERVICE.
		wm = (WindowManager) mContext.getSystemService("window");
		// Must run before the drag params below are built, since it reuses wmParams.
		addGrabageView();
		isdrag = true;
		mClickView = clickView;
		mDragview = new ImageView(mContext);
		mDragview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Bitmap bitmap = null;
		try {
			// Bitmap.createBitmap throws for a zero width or height; the exception is swallowed
			// and the drag image stays blank.
			bitmap = Bitmap.createBitmap(clickView.getWidth(),
					clickView.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			clickView.draw(canvas);
			mDragview.setImageBitmap(bitmap);
		} catch (Exception e) {
		}

		mDragview.setFocusable(true);
		mDragview.setFocusableInTouchMode(true);
		wmParams = new WindowManager.LayoutParams();
		// FLAG_NOT_TOUCHABLE lets touches pass through the image to the window below, so this list
		// keeps receiving the drag events.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		wmParams.gravity = Gravity.TOP | Gravity.LEFT;

		// The clicked row's parent must be a LinearLayout, or this cast throws.
		wmParams.x = ((LinearLayout) mClickView.getParent()).getLeft();
		wmParams.y = y;
		// Example: touch x 300 and parent left 20 give offsetx 280; a later touch at x 350 puts
		// the image at x 70.
		offsetx = x - wmParams.x;
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.format = PixelFormat.TRANSLUCENT;
		wm.addView(mDragview, wmParams);

	}

	/**
	 * 取消拖动
	 */
	public void cancelDrag() {
		// Can be called at any time; each overlay is removed only if it is still attached.
		if (mClickView != null) {
			mClickView.setVisibility(View.VISIBLE);
		}
		if (mDragview != null && mDragview.getParent() != null) {
			wm.removeView(mDragview);
		}
		if (mGrabageView != null && mGrabageView.getParent() != null) {
			wm.removeView(mGrabageView);
		}

		isdrag = false;
	}

	private void updateViewPosition() {
		// Vertically the image's top edge follows the finger, with no offset.
		wmParams.x = x - offsetx;
		wmParams.y = y;
		wm.updateViewLayout(mDragview, wmParams);
	}

	public interface onDragDeleteListener
	{
	  /**
	   * Returning true means the item was deleted and the dragged row stays hidden.
	   */
	  public abstract boolean onDragDelete(DragItem converItem);
	}
}
