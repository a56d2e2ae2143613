package com.elvevik.gou.zxing.activity;

import static com.elvevik.gou.Screens.texts;
import static com.elvevik.gou.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.elvevik.gou.CategoryBabyTabPager;
import com.elvevik.gou.R;
import com.elvevik.gou.SearchTabActivity;
import com.elvevik.gou.server.StandInServerRule;
import com.elvevik.gou.zxing.camera.CameraManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;
import com.umeng.analytics.MobclickAgent;

import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The barcode scanner (job 28): a camera preview frame holding an EAN-13 code is decoded and
 * looked up at the address of the online param "barcode"; the screen returns the keyword.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	@Rule
	public StandInServerRule server = new StandInServerRule();

	private ActivityController<CaptureActivity> controller;

	@After
	public void tearDown() {
		controller.pause();
		MobclickAgent.configParams.remove("barcode");
	}

	/** An NV21 frame: white luminance with the code drawn black in its middle (none for null), grey chroma. */
	private static byte[] frame(String code, int width, int height) throws Exception {
		byte[] data = new byte[width * height * 3 / 2];
		Arrays.fill(data, 0, width * height, (byte) 255);
		Arrays.fill(data, width * height, data.length, (byte) 128);
		if (code != null) {
			BitMatrix matrix = new EAN13Writer().encode(code, BarcodeFormat.EAN_13, width / 2, height / 2);
			int left = (width - matrix.getWidth()) / 2;
			int top = (height - matrix.getHeight()) / 2;
			for (int y = 0; y < matrix.getHeight(); y++) {
				for (int x = 0; x < matrix.getWidth(); x++) {
					if (matrix.get(x, y)) {
						data[(top + y) * width + left + x] = 0;
					}
				}
			}
		}
		return data;
	}

	/**
	 * Opens the scanner, lets its surface appear, shows the camera an empty frame and then the
	 * code until the screen closes.
	 */
	private CaptureActivity scan(String code) throws Exception {
		MobclickAgent.configParams.put("barcode", "{\"barcode\":\"http://api.m.shop.example/barcode.do\"}");
		controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		CaptureActivity activity = controller.get();
		FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A frame without a code makes the scanner ask for the next one.
		shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
		byte[] barcode = frame(code, size.width, size.height);
		assertTrue(waitFor(() -> {
			shadowOf(camera).invokePreviewCallback(barcode);
			return activity.isFinishing();
		}));
		return activity;
	}

	@Test
	public void scannedCodeReturnsTheFirstTwoWordsOfTheLookedUpKeyword() throws Exception {
		CaptureActivity activity = scan("6901234560015");

		TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messagetv);
		assertEquals("商品条码：6901234560015\n\n正在查询商品信息……", message.getText().toString());
		// The lookup gives "素简 条纹衬衫裙 女装" for this code.
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("素简 条纹衬衫裙", shadowOf(activity).getResultIntent().getStringExtra("keyword"));

		// the search screen that asked for the scan lists the goods of the keyword: the scanned item
		SearchTabActivity search = Robolectric.buildActivity(SearchTabActivity.class).setup().get();
		Intent scanner = new Intent(search, CaptureActivity.class);
		search.startActivityForResult(scanner, 0);
		shadowOf(search).receiveResult(scanner, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
		CategoryBabyTabPager goods = Robolectric.buildActivity(CategoryBabyTabPager.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		assertTrue(waitFor(() -> texts(goods.getWindow().getDecorView(), 0).contains("￥119")));
	}

	@Test
	public void unknownCodeShowsNotFoundAndReturnsNoKeyword() throws Exception {
		CaptureActivity activity = scan("6901234560992");

		assertEquals("该条码信息尚未添加", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}
}
