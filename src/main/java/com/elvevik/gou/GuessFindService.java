/*
 * Shows a brief overlay banner with a guess result at the bottom of the screen while the app is in
 * the foreground. onStart either removes the overlay (actionType 1) or adds a GuessBabyView
 * window, fades it in and records the time. It adds one only if no banner is showing, the result
 * is present and more than a minute has passed since the last popup. The handler takes the
 * follow-up through message 100 after five seconds and 101 after 50 ms, and removeOverlay cancels
 * any pending 100.
 */
package com.elvevik.gou;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.GuessFindRequest.GuessFindResult;
import com.elvevik.gou.view.GuessBabyView;

public class GuessFindService extends Service {

	private static final Logger logger = LoggerFactory.getDefaultLogger();
	/**
	 * Non-null only while a banner is attached to the window manager.
	 */
	View overlayView;
	Handler handler = new GuessFindHandler(this);
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if(intent != null) {
			int action = intent.getIntExtra("actionType", 0);
			logger.debug("receive guess find action：" + action);
			if(action == 1) {
				removeOverlay();
			} else if(AppUtils.isAppForeground(this)) {
				// Only one banner at a time: a request that arrives while one is up is dropped,
				// not queued.
				if(overlayView != null) {
					return;
				}
				GuessFindResult result = (GuessFindResult)intent.getSerializableExtra("data");
				if(result != null && shouldShowPopup()) {
					WindowManager windowManager = (WindowManager)getApplicationContext().getSystemService(
							Context.WINDOW_SERVICE);
					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					// A non-focusable system alert window, so the app underneath keeps key input;
					// it spans the screen width at 50dp tall.
					params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
					params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
					params.gravity = Gravity.BOTTOM;
					params.x = 0;
					params.y = 0;
					params.width = WindowManager.LayoutParams.MATCH_PARENT;
					params.height = AppUtils.DpUtils.dpToPx(this, 50.0F);
					params.format = 1;
					overlayView = new GuessBabyView(this, result);
					windowManager.addView(overlayView, params);
					View parent = overlayView.findViewById(R.id.guessparent);
					Animation anim = AnimationUtils.loadAnimation(this, R.anim.mlg_fade_in);
					parent.startAnimation(anim);
					handler.sendEmptyMessageDelayed(100, 5 * 1000);
					handler.sendEmptyMessageDelayed(101, 50);
					// Stored only after a banner is actually shown, so shouldShowPopup measures
					// from the last displayed popup.
					PreferenceStore.putLong("lastPopTime", System.currentTimeMillis());
				}
			}
		}
	}
	
	/**
	 * Cancels the pending message 100 first so it cannot act on a banner that is already gone;
	 * with no banner, that is all it does.
	 */
	final void removeOverlay() {
		handler.removeMessages(100);
		if(overlayView != null) {
			WindowManager windowManager = (WindowManager)getApplicationContext().getSystemService(
					Context.WINDOW_SERVICE);
			windowManager.removeView(overlayView);
			overlayView = null;
		}
	}
	
	/**
	 * The listener is attached before starting; with no banner the animation is never started.
	 */
	final void fadeOutOverlay() {
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.mlg_fade_out);
		anim.setAnimationListener(new GuessFindAnimationListener(this));
		if(overlayView != null) {
			View parent = overlayView.findViewById(R.id.guessparent);
			parent.startAnimation(anim);
		}
	}
	
	private boolean shouldShowPopup() {
		long lastPopupTime = PreferenceStore.getLong("lastPopTime", 0L);
		long now = System.currentTimeMillis();
		long interval = now - lastPopupTime;
		// Needs strictly more than 60 000 ms since lastPopTime; the default 0 lets the first check
		// pass, and a request exactly 60 000 ms after a popup is refused.
		if(interval > 60 * 1000) {
			return true;
		}
		return false;
	}
}
