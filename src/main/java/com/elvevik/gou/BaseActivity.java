/*
 * Base screen for the app's activities. It wraps each content layout in a BackGestureView so a
 * swipe can close the screen, and tracks the time spent resumed. Request replies pass through a
 * handler that holds the activity weakly and calls onRequestSucceeded or onRequestFailed only
 * while the activity is not finishing. A local exit-app broadcast receiver stays registered from
 * onCreate to onDestroy. finish reopens the main screen when this is the only activity in a task
 * whose base is not MainActivity, and onPause and onResume flush caches and stop or start
 * analytics.
 */
package com.elvevik.gou;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.device.info.DeviceInfo;
import com.elvevik.gou.application.ElveVikApplication;
import com.elvevik.gou.cache.CacheManager;
import com.elvevik.gou.cache.ImageLoader;
import com.elvevik.gou.cache.PageTracker;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.request.BaseRequest;
import com.elvevik.gou.request.MessageHandler;
import com.elvevik.gou.view.BackGestureView;
import com.elvevik.fenvolin.flurry.android.FlurryAgent;
import com.fenvolin.lib.monitor.Monitor;
import com.fenvolin.net.handler.RequestException;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends FragmentActivity implements BackGestureView.OnGestureActionListener {

    protected static final Logger log = LoggerFactory.getLogger("food");

    protected LayoutInflater inflater = null;

    protected Resources resources = null;

    /**
     * Shared by all subclasses: any onCreate sets it true and any onDestroy sets it false, so it
     * reflects the latest of those calls across screens.
     */
    private static boolean appActive = false;

    public static boolean isAppActive() {
        return appActive;
    }

    /**
     * Milliseconds spent resumed in earlier resume-to-pause stretches.
     */
    private long accumulatedTime = 0L;

    private long resumeTime = 0L;

    /**
     * Registered in onCreate and unregistered in onDestroy through the application's
     * LocalBroadcastManager.
     */
    private BroadcastReceiver exitReceiver = new ExitAppReceiver(this);

    static void exitApp(BaseActivity activity) {
        activity.finishAlone();
    }

    // closes the screen without going back to the main activity
    private void finishAlone() {
        // super is FragmentActivity here, so this also skips any subclass finish override and the
        // result data it sets.
        super.finish();
    }

    /**
     * Protected so subclasses can build request messages with obtainMessage; replies come back to
     * the hooks below.
     */
    protected Handler handler = new ActivityRequestCallback(this);

    private static class ActivityRequestCallback extends MessageHandler {

        private WeakReference<BaseActivity> activity;

        public ActivityRequestCallback(BaseActivity activity) {
            this.activity = new WeakReference<BaseActivity>(activity);
        }

        @Override
        protected void onFailure(int requestCode, RequestException result) {
            // Replies that arrive after the activity is collected or while it is finishing are
            // dropped.
            if (activity.get() != null && !activity.get().isFinishing()) {
                activity.get().onRequestFailed(requestCode, result);
            }
        }

        @Override
        protected void onSuccess(int requestCode, Object result) {
            if (activity.get() != null && !activity.get().isFinishing()) {
                activity.get().onRequestSucceeded(requestCode, result);
            }
        }
    }

    /**
     * Empty defaults; subclasses override only what they need.
     */
    protected void onRequestFailed(int requestCode, RequestException result) {

    }

    protected void onRequestSucceeded(int requestCode, Object result) {

    }

    public void startRequest(BaseRequest request) {
        if (request != null) {
            request.execute();
        }
    }

    protected boolean isLastActivityInTask() {
        boolean result = false;
        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningTaskInfo task = am.getRunningTasks(1).get(0);
            ComponentName component = task.baseActivity;
            int count = am.getRunningTasks(1).get(0).numActivities;
            // True only when the task holds exactly one activity and its base class name does not
            // contain MainActivity's simple name. Any failure, such as an empty task list, gives
            // false.
            result = component.getClassName().indexOf(MainActivity.class.getSimpleName()) < 0 && count == 1;
        } catch (Exception e) {
            log.error("can't obtain task");
        }
        return result;
    }

    protected int getMainTabIndex() {
        // -1 means no tab is chosen, so no index extra is sent.
        return -1;
    }

    public long getActiveDuration() {
        // Adds the stretch since the last resume. With 3000 ms stored and a resume at 1000, a call
        // at 12000 gives 3000 + 12000 - 1000 = 14000. The finish overrides read it before onPause
        // runs, so the current stretch is included.
        return accumulatedTime + System.currentTimeMillis() - resumeTime;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is set, which the subclasses
        // respect by calling setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        inflater = LayoutInflater.from(this);
        resources = this.getResources();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.elvevik.fenvolin.exit_app");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        getBroadcastManager().registerReceiver(exitReceiver, filter);
        // The push tag depends on a stored flag that defaults to true when never written.
        if (PreferenceStore.getBoolean("havnt_receive_push", true)) {
            AppUtils.setPushTag("i");
        } else {
            AppUtils.setPushTag("o");
        }
        appActive = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        getBroadcastManager().unregisterReceiver(exitReceiver);
        PageTracker.release(this, 3);
        ImageLoader.initialize(this);
        appActive = false;
    }

    protected View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Goes through finish, so subclass result data and the MainActivity restart apply.
            finish();
        }
    };

    public LocalBroadcastManager getBroadcastManager() {
        return ElveVikApplication.getLocalBroadcastManager();
    }

    @Override
    public boolean canForward(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean canBack(MotionEvent ev) {
        // The back gesture is allowed by default; subclasses may refuse it per event.
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish. When the screen was opened on its own, for example from a push,
        // the main screen is started rather than leaving the task empty.
        if (isLastActivityInTask()) {
            Intent intent = new Intent(this, MainActivity.class);
            int tabIndex = getMainTabIndex();
            if (tabIndex != -1) {
                intent.putExtra("index", tabIndex);
            }
            // NEW_TASK allows the start from any context; CLEAR_TOP with SINGLE_TOP reuses an
            // existing MainActivity instead of creating another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            log.debug("start from push，back to main activity");
        }
    }

    @Override
    public void onGestureBack() {
        finish();
        log.debug("obtain gesture back");
    }

    @Override
    public void onGestureForward() {

    }

    public boolean isGestureBackEnabled() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the current stretch, which began at the resumeTime set in onResume.
        accumulatedTime = accumulatedTime + System.currentTimeMillis() - resumeTime;
        CacheManager.clearMemoryAll();
        CacheManager.flushAll();
        Monitor.flushReports();
        com.fenvolin.lib.analysis.Analytics.stop(this);
        MobclickAgent.onPause(this);
        DeviceInfo.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = System.currentTimeMillis();
        Monitor.reportSession();
        com.fenvolin.lib.analysis.Analytics.start(this);
        MobclickAgent.onResume(this);
        DeviceInfo.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Session calls are paired across onStart and onStop.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // When enabled, the layout is wrapped in a full-size BackGestureView with this activity as
        // its listener; otherwise it is set as usual.
        if (isGestureBackEnabled()) {
            ViewGroup content = (ViewGroup) LayoutInflater.from(this).inflate(layoutResID, null);
            BackGestureView gestureView = new BackGestureView(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            gestureView.addView(content, params);
            // This calls the View overload rather than this int one, so there is no recursion.
            setContentView(gestureView);
            gestureView.setGestureBackListener(this);
        } else {
            super.setContentView(layoutResID);
        }
    }

}
