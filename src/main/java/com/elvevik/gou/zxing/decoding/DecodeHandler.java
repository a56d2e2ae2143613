package com.elvevik.gou.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.elvevik.gou.zxing.activity.CaptureActivity;
import com.elvevik.gou.zxing.camera.CameraManager;
import com.elvevik.gou.zxing.view.ViewfinderView;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Drives the scan of CaptureActivity on the main thread: it asks the camera for one preview frame
 * at a time and decodes it on its own thread with ZXing's readers. The first barcode found goes to
 * the activity; a frame without one asks for the next frame.
 */
public final class DecodeHandler extends Handler {

	private final CaptureActivity activity;
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decoder;

	public DecodeHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		this.activity = activity;
		final ViewfinderView viewfinderView = activity.getViewfinderView();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback() {
			@Override
			public void foundPossibleResultPoint(ResultPoint point) {
				viewfinderView.addPossibleResultPoint(point);
			}
		});
		reader.setHints(hints);
		decodeThread.start();
		decoder = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			}
		};
		requestFrame();
	}

	private void requestFrame() {
		activity.drawViewfinder();
		CameraManager.get().requestPreviewFrame(decoder, 0);
	}

	// Runs on the decode thread; the outcome is posted back to the main thread.
	private void decode(byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, width, height);
		try {
			final Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			final Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			post(new Runnable() {
				@Override
				public void run() {
					activity.onDecodeResult(result, barcode);
				}
			});
		} catch (ReaderException e) {
			post(new Runnable() {
				@Override
				public void run() {
					requestFrame();
				}
			});
		} finally {
			reader.reset();
		}
	}

	public void quit() {
		decodeThread.quit();
		removeCallbacksAndMessages(null);
	}
}
