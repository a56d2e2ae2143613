package com.elvevik.gou.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Holds the device camera while the scanner runs: it shows the preview on the scanner's surface,
 * hands one preview frame per request to a handler, and gives the framing rectangle that the
 * viewfinder draws and that the decoder reads from each frame.
 */
public final class CameraManager {

	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private Rect framingRect;
	private Handler previewHandler;
	private int previewMessage;

	// A requested frame goes to the handler as (what, width, height, NV21 data); later frames wait
	// for the next request.
	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (previewHandler != null) {
				Camera.Size size = camera.getParameters().getPreviewSize();
				previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
				previewHandler = null;
			}
		}
	};

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the camera and starts its preview on the surface. The framing rectangle is the middle
	 * three quarters of the screen's width, at most as high as wide.
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			DisplayMetrics screen = context.getResources().getDisplayMetrics();
			int width = screen.widthPixels * 3 / 4;
			int height = Math.min(width, screen.heightPixels * 3 / 4);
			int left = (screen.widthPixels - width) / 2;
			int top = (screen.heightPixels - height) / 2;
			framingRect = new Rect(left, top, left + width, top + height);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			previewHandler = null;
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	public Rect getFramingRect() {
		return framingRect;
	}

	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * The luminance of the part of a preview frame under the framing rectangle. The preview fills
	 * the screen, so screen pixels map to preview pixels by the ratio of their sizes.
	 */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		DisplayMetrics screen = context.getResources().getDisplayMetrics();
		Rect rect = framingRect;
		int left = rect.left * width / screen.widthPixels;
		int top = rect.top * height / screen.heightPixels;
		int right = rect.right * width / screen.widthPixels;
		int bottom = rect.bottom * height / screen.heightPixels;
		return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top, false);
	}
}
