/*
 * Scans one-dimensional barcodes with the camera and returns a product search keyword for the code
 * to the calling activity. onResume opens the camera through initCamera, directly or once
 * surfaceCreated fires, and builds a DecodeHandler for seven formats that reports to
 * onDecodeResult. A decoded code shows a loading dialog while queryProduct runs fetchBarcodeInfo
 * on TaskExecutor and posts the response to the main-thread handler as message 1. handleKeyword
 * parses the JSON reply and ends the activity, with a keyword result or a toast. onPause stops
 * decoding, closes the camera and dismisses the dialog.
 */
package com.elvevik.gou.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.elvevik.gou.BaseActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.cache.TaskExecutor;
import com.elvevik.gou.dialog.LoadingDialog;
import com.elvevik.gou.helper.Md5Util;
import com.elvevik.gou.http.HttpUtils;
import com.elvevik.gou.zxing.camera.CameraManager;
import com.elvevik.gou.zxing.decoding.DecodeHandler;
import com.elvevik.gou.zxing.view.ViewfinderView;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * This activity opens the camera to scan a barcode, draws a viewfinder to help
 * the user place the barcode, and looks up the product keyword for the scanned
 * code.
 */
public class CaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback {

	/**
	 * Set to null in onPause so the next initCamera builds a new one.
	 */
	private DecodeHandler decodeHandler;

	private ViewfinderView viewfinderView;
	/**
	 * Tracks whether the preview surface exists, since surfaceCreated is not called again for a
	 * surface that survived a pause.
	 */
	private boolean hasSurface;

	private LoadingDialog loadingDialog;

	// receives the barcode lookup result from the background query
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Object o = msg.obj;
				if (o != null) {
					// A null response, which fetchBarcodeInfo returns on any failure, is dropped
					// here without calling handleKeyword.
					handleKeyword((String) o);
				}
				break;
			default:
				break;
			}
		}
	};

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			return;
		} catch (RuntimeException e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			return;
		}

		// Skips creating the decoder when one already exists.
		if (decodeHandler == null) {
			Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>(7);
			decodeFormats.clear();
			decodeFormats.add(BarcodeFormat.CODE_128);
			decodeFormats.add(BarcodeFormat.CODE_93);
			decodeFormats.add(BarcodeFormat.CODE_39);
			decodeFormats.add(BarcodeFormat.CODABAR);
			decodeFormats.add(BarcodeFormat.EAN_13);
			decodeFormats.add(BarcodeFormat.ITF);
			decodeFormats.add(BarcodeFormat.EAN_8);
			decodeHandler = new DecodeHandler(this,
					decodeFormats, null);
		}
	}

	private void queryProduct(final String code, final String type) {
		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// Runs on the TaskExecutor thread; only the handler touches the UI.
				String result = fetchBarcodeInfo(code, type);
				Message message = Message.obtain(handler, 1, result);
				handler.sendMessage(message);
			}
		});
	}

	final String fetchBarcodeInfo(String code, String type) {
		// The endpoint comes from the remote config param "barcode", a JSON object whose "barcode"
		// field holds the URL; a missing param or bad JSON ends in the catch below.
		String strconfig = MobclickAgent.getConfigParams(this, "barcode");
		String response = null;
		try {
			// 读取互联网barcode网址
			String bconfig = new JSONObject(strconfig).getString("barcode");

			Map<String, String> params = new HashMap<String, String>();
			params.put("barcode", code);
			params.put("src", "android");
			// The token is Md5Util.md5 over the literal "barcode", the scanned code and a fixed
			// suffix, joined in that order.
			params.put("token", Md5Util.md5("barcode" + code + "YOUR_SALT"));

			Map<String, String> headers = new HashMap<String, String>();
			headers.put("User-Agent", "anclient");
			headers.put("TB-UA", "anclient");

			response = HttpUtils.postTextWithHeaders(this, bconfig, params, headers);
		} catch (Exception e) {
		}

		return response;
	}
	
	/**
	 * Each branch ends the activity: empty input or missing keyword through showNotFoundToast,
	 * success through returnKeyword, and a parse error through a toast followed by finish.
	 */
	final void handleKeyword(String response) {
		if (TextUtils.isEmpty(response)) {
			showNotFoundToast();
		} else {
			try {
				JSONObject json = new JSONObject(response);
				String keyword = json.optString("keyword");
				if (TextUtils.isEmpty(keyword)) {
					showNotFoundToast();
					return;
				}
				returnKeyword(keyword);
			} catch (Exception e) {
				Toast.makeText(this, "商品信息解析失败", Toast.LENGTH_SHORT).show();
			}
			finish();
		}
	}

	/**
	 * 返回解析出的商品搜索关键字
	 * 
	 * @param keyword
	 */
	private void returnKeyword(String keyword) {
		// Keeps only the first two space-separated tokens: "Apple iPhone 6 Plus" becomes "Apple
		// iPhone", while "a  b c" splits into "a", "", "b", "c" and becomes "a".
		String[] keywordArray = keyword.split(" ");
		if (keywordArray.length > 2) {
			keyword = "";
			for (int i = 0; i < 2; i++) {
				keyword += keywordArray[i] + " ";
			}
			keyword = keyword.trim();
		}
		Intent intent = new Intent();
		intent.putExtra("keyword", keyword);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void showNotFoundToast() {
		Toast.makeText(this, "该条码信息尚未添加", Toast.LENGTH_SHORT).show();
		finish();
	}

	public void onDecodeResult(Result rawResult, Bitmap barcode) {

		// An empty or null decode counts as not found and closes the scanner.
		if (rawResult != null && !TextUtils.isEmpty(rawResult.getText())) {
			loadingDialog = new LoadingDialog(this);
			loadingDialog.showWithMessage("商品条码：" + rawResult.getText() + "\n\n正在查询商品信息……");
			queryProduct(rawResult.getText(), rawResult.getBarcodeFormat().name());
		} else {
			showNotFoundToast();
		}

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getDecodeHandler() {
		return decodeHandler;
	}

	public void drawViewfinder() {
		viewfinderView.clearResultBitmap();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);

		// Initialize the CameraManager
		CameraManager.init(getApplication());

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stop decoding and release the camera.
		if (decodeHandler != null) {
			// The decoder stops before the camera driver is closed.
			decodeHandler.quit();
			decodeHandler = null;
		}
		CameraManager.get().closeDriver();
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// The surface survived the pause, so surfaceCreated will not fire again.
		if (hasSurface) {
			// The surface still exists, so surfaceCreated() won't be called;
			// init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Prevents a second camera initialization if the callback fires after onResume already
		// opened it.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for surfaceCreated.
		hasSurface = false;

	}

}
