/*
 * Settings screen whose rows onClick dispatches by view id to actions that open activities, clear
 * the cache or flip two stored switches. The traffic-saving mode is read and written through
 * ImageUrlResizer and the push flag through AppUtils; updateTrafficView and updatePushView keep
 * each row's selected state and label in step with its value. The back button and the back gesture
 * both call MainActivity's clearSlideBackStack.
 */
package com.elvevik.gou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elvevik.gou.AboutActivity;
import com.elvevik.gou.MainActivity;
import com.elvevik.gou.OrderActivity;
import com.elvevik.gou.R;
import com.elvevik.gou.cache.CacheManager;
import com.elvevik.gou.feedback.ConversationActivity;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.ImageUrlResizer;
import com.elvevik.gou.log.LoggerFactory;

public class SettingFragment extends GestureFragment implements View.OnClickListener {
	private View trafficModeView;
	private TextView trafficText;
	private View pushModeView;
	private TextView pushText;

	@Override
	public int getLayoutResId() {
		return R.layout.mlg_setting_fragment;
	}

	@Override
	public boolean isGestureEnabled() {
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		view.findViewById(R.id.order).setOnClickListener(this);
		view.findViewById(R.id.about_file).setOnClickListener(this);
		view.findViewById(R.id.clear_file).setOnClickListener(this);
		view.findViewById(R.id.back).setOnClickListener(this);
		view.findViewById(R.id.feedback).setOnClickListener(this);
		view.findViewById(R.id.Viewmode).setOnClickListener(this);
		view.findViewById(R.id.push).setOnClickListener(this);
		view.findViewById(R.id.aboutgprs).setOnClickListener(this);
		view.findViewById(R.id.checkupdate).setOnClickListener(this);
		trafficModeView = view.findViewById(R.id.mode);
		trafficText = (TextView) view.findViewById(R.id.actiontv);
		pushModeView = view.findViewById(R.id.pushmode);
		pushText = (TextView) view.findViewById(R.id.pushtv);
		// Both rows start from the stored values, so the screen matches saved settings each time
		// the view is created.
		updateTrafficView(ImageUrlResizer.readViewMode());
		updatePushView(AppUtils.isPushEnabled());
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.clear_file) {
			clearCache();
		} else if (id == R.id.back) {
			goBack();
		} else if (id == R.id.feedback) {
			openFeedback();
		} else if (id == R.id.about_file) {
			openAbout();
		} else if (id == R.id.Viewmode) {
			toggleTrafficMode();
		} else if (id == R.id.aboutgprs) {
			openDataUsage();
		} else if (id == R.id.checkupdate) {
			checkUpdate();
		} else if (id == R.id.push) {
			togglePush();
		} else if (id == R.id.order) {
			openOrders();
		}
	}

	@Override
	public void onGestureBack() {
		goBack();
	}

	private void clearCache() {
		// After clearing, a toast confirms it and an event is recorded through
		// LoggerFactory.initialize with a string resource.
		CacheManager.clearInternalAll();
		Toast.makeText(getActivity(), "缓存已经清除", Toast.LENGTH_SHORT).show();
		LoggerFactory.initialize(getActivity(), R.string.umeng_event_menu_clearcache);
	}

	private void openFeedback() {
		startActivity(new Intent(getActivity(), ConversationActivity.class));
	}

	/**
	 * The cast requires the host activity to be a MainActivity.
	 */
	private void goBack() {
		((MainActivity) getActivity()).clearSlideBackStack();
	}

	private void openAbout() {
		startActivity(new Intent(getActivity(), AboutActivity.class));
	}

	private void openDataUsage() {
		AppUtils.showTrafficSaveDialog(getActivity());
	}

	private void checkUpdate() {
		Toast.makeText(getActivity(), "当前已是最新版本", Toast.LENGTH_SHORT).show();
	}

	private void toggleTrafficMode() {
		int oldMode = ImageUrlResizer.readViewMode();
		// Only 1 maps to 0; any other mode maps to 1, e.g. 0 gives 1 and 2 gives 1.
		int newMode = oldMode == 1 ? 0 : 1;
		// No separate save is needed here because updateTrafficView also stores the mode.
		updateTrafficView(newMode);
	}

	private void openOrders() {
		startActivity(new Intent(getActivity(), OrderActivity.class));
	}

	private void togglePush() {
		boolean pushEnabled = AppUtils.isPushEnabled();
		boolean newValue = !pushEnabled;
		// The view is updated before the flag is stored, and the logged label uses the old value,
		// so enabling logs the second label.
		updatePushView(newValue);
		AppUtils.setPushEnabled(newValue);
		LoggerFactory.initialize(getActivity(), R.string.umeng_event_close_push, pushEnabled ? "关闭" : "开启");
	}

	private void updatePushView(boolean enabled) {
		pushModeView.setSelected(enabled);
		pushText.setText(enabled ? "关闭消息推送" : "开启消息推送");
	}

	// mode 0 marks the traffic saving switch as on
	private void updateTrafficView(int mode) {
		// When called from onViewCreated this writes back the same mode that was just read.
		ImageUrlResizer.setViewMode(mode);
		trafficModeView.setSelected(mode == 0);
		trafficText.setText(mode == 0 ? "关闭省流量模式" : "开启省流量模式");
	}
}
