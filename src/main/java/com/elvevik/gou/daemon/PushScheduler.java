package com.elvevik.gou.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elvevik.gou.auth.AccountHelper;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.FileStorage;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.jump.PushDispatcher;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.report.ReportModels;
import com.elvevik.gou.request.AnonymousRegistRequest;
import com.elvevik.gou.request.AppConfigRequest;
import com.elvevik.gou.request.ConverRequest;
import com.elvevik.gou.request.VisitIdRequest;

/**
 * Background work: the online config, the guest id, the channel list, the favourites sync and the
 * local pushes. An alarm carries a mask of TASK_ bits, and AlarmReceiver runs them when it fires.
 */
public class PushScheduler {

	public static final int TASK_CONFIG = 1;
	public static final int TASK_DEVICE_ID = 2;
	public static final int TASK_LOCAL_PUSH = 4;
	public static final int TASK_CHANNELS = 8;
	public static final int TASK_SYNC = 512;

	private static final Handler handler = new Handler(Looper.getMainLooper());

	private static final Runnable converTask = new Runnable() {
		@Override
		public void run() {
			runConverRequest();
		}
	};

	public static class AlarmReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			runTasks(context, intent.getIntExtra("tasks", 0));
		}
	}

	private static PendingIntent alarmIntent(Context context, int tasks, int flags) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("tasks", tasks);
		return PendingIntent.getBroadcast(context, tasks, intent, flags);
	}

	/**
	 * Runs the tasks after delay ms; a repeating alarm then runs them once a day. A new alarm with
	 * the same tasks replaces the old one.
	 */
	public static void setAlarm(Context context, int tasks, long delay, boolean repeating, boolean wakeup) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		int type = wakeup ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC;
		long at = System.currentTimeMillis() + delay;
		PendingIntent operation = alarmIntent(context, tasks, PendingIntent.FLAG_UPDATE_CURRENT);
		if (repeating) {
			am.setRepeating(type, at, AlarmManager.INTERVAL_DAY, operation);
		} else {
			am.set(type, at, operation);
		}
	}

	/**
	 * Config, guest id and channels are refreshed twice a day. An alarm already set is kept, so
	 * frequent starts do not put it off.
	 */
	public static void startDaemonAlarms(Context context) {
		int tasks = TASK_CONFIG | TASK_DEVICE_ID | TASK_CHANNELS;
		if (alarmIntent(context, tasks, PendingIntent.FLAG_NO_CREATE) == null) {
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_DAY,
					AlarmManager.INTERVAL_HALF_DAY, alarmIntent(context, tasks, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	/**
	 * On start: the alarms, and a fresh channel list.
	 */
	public static void initDaemon(Context context) {
		startDaemonAlarms(context);
		postConverRequest();
	}

	private static void runTasks(Context context, int tasks) {
		if ((tasks & TASK_CONFIG) != 0) {
			updateOnlineConfig();
		}
		if ((tasks & TASK_DEVICE_ID) != 0) {
			requestDeviceIdsIfMissing();
		}
		if ((tasks & TASK_CHANNELS) != 0) {
			runConverRequest();
		}
		if ((tasks & TASK_SYNC) != 0) {
			runSyncRequest();
		}
		// at most one local push a day, and none while push is off
		if ((tasks & TASK_LOCAL_PUSH) != 0 && AppUtils.isPushEnabled()
				&& PreferenceStore.getLong("last_push_date", 0) < AppUtils.getTodayStartMillis()) {
			new PushDispatcher(context, null).tryShow();
		}
	}

	public static void updateOnlineConfig() {
		new AppConfigRequest(AppUtils.getAppContext(), null).execute();
	}

	/**
	 * Asks for a guest id when the user id or the guid is not stored yet, and for a visit id (the
	 * guest token the action logs are sent under) when none is stored.
	 */
	public static void requestDeviceIdsIfMissing() {
		Context context = AppUtils.getAppContext();
		if (TextUtils.isEmpty(FileStorage.getUserId(context)) || TextUtils.isEmpty(FileStorage.getGuid(context))) {
			new AnonymousRegistRequest(context).execute();
		}
		if (TextUtils.isEmpty(AccountHelper.getGuestToken(context))) {
			new VisitIdRequest(context).execute();
		}
	}

	/**
	 * Runs the channel request a little later; posts in the meantime add no request.
	 */
	public static void postConverRequest() {
		handler.removeCallbacks(converTask);
		handler.postDelayed(converTask, 2000);
	}

	public static void runConverRequest() {
		new ConverRequest(AppUtils.getAppContext()).execute();
	}

	/**
	 * Uploads the favourite changes not yet reported.
	 */
	public static void runSyncRequest() {
		ReportManager.sync(AppUtils.getAppContext());
	}

	/**
	 * Logs the request id of an opened item, so the server learns which list led to it.
	 */
	public static void reportRequestId(String requestId) {
		if (!TextUtils.isEmpty(requestId)) {
			ReportManager.recordAction(AppUtils.getAppContext(), new ReportModels.ActionLog("VIEW", "DETAIL", requestId, ""));
		}
	}

	public static void runOnMainThread(Runnable task) {
		AppUtils.runOnMainThread(task);
	}
}
