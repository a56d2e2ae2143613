/*
 * An image view whose measured size keeps a fixed ratio: after normal measurement, one side is
 * kept and the other becomes that side times mScale.
 */
package com.elvevik.gou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A View that holds an image The width or height is scaled according to a
 * specific rate
 * 
 */
public class ScaleImageView extends ImageView {

	public static final int SCALE_BY_WIDTH = 0;

	public static final int SCALE_BY_HEIGHT = 1;

	private float mScale = 1;

	private int mScaleSide = SCALE_BY_WIDTH;

	public ScaleImageView(Context context) {
		this(context, null);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getScale() {
		return mScale;
	}

	public int getScaleSide() {
		return mScaleSide;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Scaling by height, a height of 200 with scale 1.5 gives width 300. Scaling by width, a
		// width of 300 with scale 0.5 gives height 150. The default scale of 1 yields a square.
		if (mScaleSide == SCALE_BY_HEIGHT) {
			int height = getMeasuredHeight();
			int matchedWidth = (int) (height * mScale);
			setMeasuredDimension(matchedWidth, height);
		} else {
			int width = getMeasuredWidth();
			int matchedHeight = (int) (width * mScale);
			setMeasuredDimension(width, matchedHeight);
		}
	}

	public void setScale(float scale) {
		mScale = scale;
		requestLayout();
	}

	public void setScaleSide(int side) {
		// Unlike setScale, this requests no layout, so the new side takes effect at the next
		// measure pass.
		mScaleSide = side;
	}
}
