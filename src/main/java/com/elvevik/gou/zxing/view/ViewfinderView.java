package com.elvevik.gou.zxing.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.elvevik.gou.R;
import com.elvevik.gou.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.HashSet;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the laser scanner
 * animation and result points.
 */
public final class ViewfinderView extends View {

	/**
	 * There are eight alpha steps, one per frame; at 100 ms per frame the laser pulses once every
	 * 0.8 s.
	 */
	private static final int[] scannerAlpha = { 0, 64, 128, 192, 255, 192, 128, 64 };
	private static final int POINT_SIZE = 6;

	private final Paint paint;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	private final int frameColor;
	private final int laserColor;
	private final int resultPointColor;
	private int scannerAlphaIndex;
	private Collection possibleResultPoints;
	private Collection previousPossibleResultPoints;

	// This constructor is used when the class is built from an XML resource.
	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		laserColor = resources.getColor(R.color.viewfinder_laser);
		resultPointColor = resources.getColor(R.color.possible_result_points);
		scannerAlphaIndex = 0;
		// Candidate points collect here between draws, and each draw swaps in a fresh set.
		possibleResultPoints = new HashSet<Object>(5);

	}

	public void clearResultBitmap() {
		resultBitmap = null;
		invalidate();
	}

	public void addPossibleResultPoint(ResultPoint newPossibleResultPoint) {

		possibleResultPoints.add(newPossibleResultPoint);

	}

	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn until the camera manager can supply a framing rect.
		Rect frame = CameraManager.get().getFramingRect();
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// These four bands cover everything outside the frame. The frame's right and bottom are
		// treated as inclusive, so with frame.right=400 the right band starts at 401.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1,
				paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null) {

			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(255);
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		} else {

			// Draw the frame border
			paint.setColor(frameColor);
			// The border is 2 px thick on each side, drawn inside the frame edges.
			canvas.drawRect(frame.left, frame.top, frame.right + 1,
					frame.top + 2, paint);
			canvas.drawRect(frame.left, frame.top + 2, frame.left + 2,
					frame.bottom - 1, paint);
			canvas.drawRect(frame.right - 1, frame.top, frame.right + 1,
					frame.bottom - 1, paint);
			canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1,
					frame.bottom + 1, paint);

			// Draw a "laser scanner" line through the middle to show
			// decoding is active
			paint.setColor(laserColor);
			paint.setAlpha(scannerAlpha[scannerAlphaIndex]);
			scannerAlphaIndex = (scannerAlphaIndex + 1)
					% scannerAlpha.length;
			// For example, a top of 100 and a height of 300 give a middle of 250, so the laser
			// band spans 249 to 251.
			int middle = frame.height() / 2 + frame.top;
			canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1,
					middle + 2, paint);

			Collection currentPossible = possibleResultPoints;
			Collection currentLast = previousPossibleResultPoints;
			// New points are drawn at full alpha with radius 6. On the next frame they are drawn
			// once more at half alpha with radius 3, and then dropped.
			if (currentPossible.isEmpty()) {
				previousPossibleResultPoints = null;
			} else {
				possibleResultPoints = new HashSet<Object>(5);
				previousPossibleResultPoints = currentPossible;
				paint.setAlpha(255);
				paint.setColor(resultPointColor);
				for (ResultPoint point : (Collection<ResultPoint>) currentPossible) {
					canvas.drawCircle(frame.left + point.getX(),
							frame.top + point.getY(), POINT_SIZE, paint);
				}
			}
			if (currentLast != null) {
				paint.setAlpha(127);
				paint.setColor(resultPointColor);
				for (ResultPoint point : (Collection<ResultPoint>) currentLast) {
					canvas.drawCircle(frame.left + point.getX(),
							frame.top + point.getY(), 3.0F, paint);
				}
			}

			// Request another update at the animation interval, repainting
			// only the framing rect.

			postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top,
					frame.right, frame.bottom);
		}
	}

	/**
	 * Redraws are repeated only while no result bitmap is shown, and only the framing rect is
	 * repainted each time.
	 */
	private static final long ANIMATION_DELAY = 100L;
}
