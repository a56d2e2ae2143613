/*
 * Runs buffered appenders' writes on one background HandlerThread that is created lazily and torn
 * down after five minutes without a write. enqueue wraps the appender name and event in a message;
 * the handler looks the appender up in AppenderRegistry, appends, and stamps lastActiveTime. A
 * check message reschedules itself every 30 s and compares that stamp with the threshold; once it
 * is exceeded and no writes are pending, it flushes all loggers, quits the looper and clears the
 * singleton, so the next enqueue builds a fresh thread. The class lock guards creation, teardown
 * and sending.
 */
package com.fenvolin.lib.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.fenvolin.log.appender.BaseAppender;

/**
 * 异步记录日志用 清理5分钟内不被使用的线程
 */
class AsyncLogWriter {
	private static final String TAG = LogConfig.getAppName();
	private static final int WHAT_WRITE_LOG = 100;
	private static final int WHAT_CHECK_IDLE = 101;
	// idle检测间隔30秒
	private static final long IDLE_CHECK_INTERVAL = 30000L;
	// 空闲超过5分钟则退出线程
	private static final long IDLE_THRESHOLD = 300000L;
	private Looper looper;
	private AsyncLogWriter.WorkerHandler handler;
	private static AsyncLogWriter instance = null;
	/**
	 * Zero means no write has happened yet, which checkIdle treats as keep waiting rather than
	 * idle; being static, the stamp outlives a torn-down instance.
	 */
	private static long lastActiveTime = 0l;

	private AsyncLogWriter() {
		HandlerThread handlerThread = new HandlerThread(TAG,
				Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		looper = handlerThread.getLooper();
		handler = new WorkerHandler(looper);
		// 启动idle检测
		handler.sendEmptyMessageDelayed(WHAT_CHECK_IDLE,
				IDLE_CHECK_INTERVAL);
	}

	public static synchronized AsyncLogWriter getInstance() {
		if (null == instance) {
			instance = new AsyncLogWriter();
		}
		return instance;
	}

	private void checkIdle() {
		// Before the first write the idle clock never starts, so the thread stays up and rechecks
		// every 30 s. With a last write at t=0, a check at 301000 ms quits, since 301000 > 300000;
		// a check at exactly 300000 ms does not, because the test is strict.
		if (lastActiveTime == 0) {
			handler.sendEmptyMessageDelayed(WHAT_CHECK_IDLE,
					IDLE_CHECK_INTERVAL);
		} else {
			long now = System.currentTimeMillis();
			if ((now - lastActiveTime) > IDLE_THRESHOLD) {
				instance.quitThread();
			} else {
				handler.sendEmptyMessageDelayed(WHAT_CHECK_IDLE,
						IDLE_CHECK_INTERVAL);
				AppLog.debug("check log thread IDLE");
			}
		}
	}

	private void quitThread() {
		synchronized (AsyncLogWriter.class) {
			// Pending writes postpone teardown by one more check interval instead of being
			// dropped; this runs on the worker thread, since checkIdle is called from
			// handleMessage.
			if (handler.hasMessages(WHAT_WRITE_LOG)) {
				handler.sendEmptyMessageDelayed(WHAT_CHECK_IDLE,
						IDLE_CHECK_INTERVAL);
				return;
			}
			// 清理资源
			LoggerRegistry.flushAll();
			looper.quit();
			handler = null;
			// Clearing the singleton makes getInstance build a new thread and handler on the next
			// enqueue.
			instance = null;
		}
		AppLog.debug("log thread destroyed");
	}

	/**
	 * 写入LogEvent
	 * 
	 * @param appenderName
	 * @param event
	 */
	public void enqueue(String appenderName, LogEvent event) {
		LogMessage message = new LogMessage();
		message.appenderName = appenderName;
		message.event = event;

		synchronized (AsyncLogWriter.class) {
			// A caller may hold an instance whose handler quitThread has nulled; falling back to
			// getInstance() sends through the current, possibly new, worker, and the lock keeps
			// teardown from interleaving.
			WorkerHandler target = handler != null ? handler : getInstance().handler;
			Message m = target.obtainMessage(WHAT_WRITE_LOG);
			m.obj = message;
			m.sendToTarget();
		}
	}

	private class LogMessage {
		public String appenderName;

		public LogEvent event;
	}

	private class WorkerHandler extends Handler {
		public WorkerHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_WRITE_LOG:
				LogMessage m = (LogMessage) msg.obj;
				// Events with an empty or unregistered appender name are dropped silently and do
				// not refresh the idle clock.
				if (m != null && !TextUtils.isEmpty(m.appenderName)) {
					BaseAppender appender = AppenderRegistry.getAppender(m.appenderName);
					if (appender != null) {
						appender.append(m.event);
						lastActiveTime = System.currentTimeMillis();
					}
				}
				break;
			case WHAT_CHECK_IDLE:
				checkIdle();
				break;
			}
		}
	}

}
