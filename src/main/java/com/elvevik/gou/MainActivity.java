/*
 * Hosts the app's main screen in a sliding-menu layout. Content fragments go into R.id.content
 * under the tag "main_fragment", while a SlideFragment in R.id.menu keeps its own child back stack
 * for the side panel. onCreate builds both containers, starts push, update, logging and shortcut
 * work, and registers a refresh receiver that onDestroy unregisters. onResume fills the panel with
 * a MenuFragment when its child stack is empty and posts two delayed tasks, one tied to a
 * mobile-data tip dialog whose buttons come back through onClick. The back key walks the main
 * stack, then opens the menu, then walks the panel stack, and finally hands over to
 * AppUtils.onExitPressed.
 */
package com.elvevik.gou;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.elvevik.gou.bind.AppConfig;
import com.elvevik.gou.bind.ShortcutHelper;
import com.elvevik.gou.cache.CacheManager;
import com.elvevik.gou.daemon.PushScheduler;
import com.elvevik.gou.dialog.PopupDialog;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.fragment.BaseFragment;
import com.elvevik.gou.fragment.FavoriteFragment;
import com.elvevik.gou.fragment.MainPagerFragment;
import com.elvevik.gou.fragment.MenuFragment;
import com.elvevik.gou.fragment.SlideFragment;
import com.elvevik.gou.http.HttpUtils2;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.request.AdRequest;
import com.elvevik.gou.slidingactivity.SlidingActivity;
import com.elvevik.gou.slidingactivity.SlidingMenu;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.ImageUrlResizer;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.fenvolin.flurry.android.FlurryAgent;
import com.fenvolin.lib.log.AppLog;
import com.igexin.sdk.PushManager;
import com.umeng.update.UmengUpdateAgent;

import org.json.JSONObject;

public class MainActivity extends SlidingActivity implements View.OnClickListener {

    /**
     * Set in onResume whenever the panel's child back stack is empty, so each such resume replaces
     * the reference with a new instance.
     */
    MenuFragment menuFragment;
    SlideFragment slideFragment;
    /**
     * Holds the data tip while it is shown so dismissGprsDialog can close it; null when no tip is
     * showing.
     */
    Dialog gprsDialog = null;
    /**
     * Registered in onCreate for the action "com.action.refresh.main" and unregistered in
     * onDestroy on the same broadcast manager.
     */
    private BroadcastReceiver refreshReceiver = new MainRefreshReceiver(this);

    /**
     * The first run only stores the install time. Later runs read the cached "appdata_config" JSON
     * and call the Umeng update check once the time since install exceeds 12 hours times
     * update_period, with update_period raised to at least 2. For example, 3 gives 36 hours, and a
     * missing or 0 value becomes 2, giving 24 hours. Any exception, such as malformed JSON, is
     * swallowed.
     */
    private void checkAppUpdate() {
        try {
            long firstinstall = PreferenceStore.getLong("first_installtime_key", 0l);
            if (firstinstall == 0) {
                PreferenceStore.putLong("first_installtime_key", System.currentTimeMillis());
            } else {
                String data = AppUtils.getCachedString(AppUtils.getAppContext(), "appdata_config");
                if (!TextUtils.isEmpty(data)) {
                    JSONObject jsonObj = new JSONObject(data);
                    int updatePeriod = jsonObj.optInt("update_period");
                    updatePeriod = Math.max(2, updatePeriod);
                    // The 1000L literal makes the product a long, so larger periods cannot
                    // overflow int arithmetic.
                    if (System.currentTimeMillis() - firstinstall > 12 * 60 * 60 * 1000L * updatePeriod) {
                        UmengUpdateAgent.update(this);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * The panel fragment is created here, before onResume reads slideFragment.getChildFragmentManager().getBackStackEntryCount().
     */
    private void initSlideFragment() {
        FragmentManager fm = getSupportFragmentManager();
        // Reuses a SlideFragment that the fragment manager already has in R.id.menu, as after the
        // activity is recreated, so a second panel fragment is not stacked on top of it.
        Fragment existing = fm.findFragmentById(R.id.menu);
        if (existing instanceof SlideFragment) {
            slideFragment = (SlideFragment) existing;
            return;
        }
        FragmentTransaction ft = fm.beginTransaction();

        slideFragment = new SlideFragment();
        ft.replace(R.id.menu, slideFragment);
        // Because this entry sits on the activity's own back stack, onKeyDown pops that stack only
        // when it holds more than one entry.
        ft.addToBackStack((String) null);
        ft.commitAllowingStateLoss();
    }

    private void configureSlidingMenu() {
        SlidingMenu menu = getSlidingMenu();
        menu.setShadowWidth(50);
        // Leaves a quarter of the screen width of content visible while the menu is open; a 1080
        // px wide screen gives an offset of 270 px.
        int in = (int) (AppUtils.getScreenWidth(this) * 0.25f);
        menu.setBehindOffset(in);
        menu.setFadeDegree(0.45f);
        menu.setShadowDrawable(R.drawable.mlg_menu_shadow);
        menu.setTouchMode(1);
    }

    /**
     * 调度任务
     */
    private void scheduleStartupTask() {
        // Posted with a 4 second delay on every onResume; the task is given this activity.
        handler.postDelayed(new MainDelayedTask(this), 4000);
    }

    /**
     * Shows the mobile-data tip only if each check passes in order: the timing rule in
     * shouldShowGprsTip, the menu being closed, AppUtils not blocking the tip, and the device
     * being on a mobile network. Storing last_check_gprs afterwards keeps the tip from passing
     * shouldShowGprsTip for the next five days.
     */
    final void showGprsTip() {

        if (!shouldShowGprsTip()) {
            return;
        }
        if (getSlidingMenu().isMenuShowing()) {
            return;
        }
        if (AppUtils.isGprsTipBlocked()) {
            return;
        }
        if (!HttpUtils2.isMobileNetwork(this)) {
            return;
        }
        View gTipView = LayoutInflater.from(this).inflate(R.layout.mlg_gprs, null);

        gTipView.findViewById(R.id.gprscloseTip).setOnClickListener(this);
        gTipView.findViewById(R.id.gprsTip).setOnClickListener(this);
        // Kept in gprsDialog so the close and action buttons, and onDestroy, can dismiss it.
        gprsDialog = PopupDialog.showPopup(MainActivity.this, gTipView);
        PreferenceStore.putLong("last_check_gprs", System.currentTimeMillis());
    }

    /**
     * 调度流量提示任务
     */
    private void scheduleSecondaryTask() {
        // Also posted 4 seconds after every onResume; ShowGprsTipTask is given this activity.
        handler.postDelayed(new ShowGprsTipTask(this), 4000);
    }

    /**
     * Returns true only when the ImageUrlResizer mode is not 0, has_show_gprs has been set, and
     * more than five days (432,000,000 ms, which still fits in an int) have passed since
     * last_check_gprs. With no stored check, the default 0 makes the elapsed time the whole
     * current epoch time, so the interval test passes.
     */
    private boolean shouldShowGprsTip() {
        if (ImageUrlResizer.getMode() == 0) {
            return false;
        }
        // 判断是否显示过开关界面
        if (!PreferenceStore.getBoolean("has_show_gprs", false)) {
            return false;
        }
        // 判断时间间隔是否大于五天
        long last_check = PreferenceStore.getLong("last_check_gprs", 0l);
        if (System.currentTimeMillis() - last_check > 5 * 24 * 60 * 60 * 1000) {
            return true;
        }
        return false;
    }

    /**
     * Clears the reference after dismissing, so repeated calls, for example from onClick and then
     * onDestroy, do nothing.
     */
    private void dismissGprsDialog() {
        if (gprsDialog != null) {
            gprsDialog.dismiss();
            gprsDialog = null;
        }
    }

    /**
     * Delegates to the panel fragment, so it needs slideFragment, which is set by
     * initSlideFragment and cleared in onDestroy.
     */
    public void showInSlide(Fragment fragment, boolean needAnimate) {
        slideFragment.showFragment(fragment, needAnimate);
    }

    /**
     * Replaces R.id.content under the tag that onKeyDown looks up, without adding to the back
     * stack, then slides the menu away so the new content shows. Does nothing once the activity is
     * finishing.
     */
    public void showMainFragment(Fragment fragment) {
        if (!isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content, fragment, "main_fragment");
            ft.commitAllowingStateLoss();
            SlidingMenu sm = getSlidingMenu();
            sm.showContent(true);
        }
    }

    public void showMenuFragment(Fragment fragment) {
        showInSlide(fragment, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch resets the exit-press counter before normal dispatch.
        AppUtils.exitPressCount = 0;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean canBack(MotionEvent event) {
        return false;
    }

    /**
     * Reads the launch intent. Index 0 opens FavoriteFragment with subindex passed as an argument
     * (-1 when absent); any other value, including the default -1, opens MainPagerFragment.
     */
    public void showInitialFragment() {
        int primaryIndex = getIntent().getIntExtra("index", -1);
        int subIndex = getIntent().getIntExtra("subindex", -1);

        Fragment fragment;
        if (primaryIndex == 0) {
            fragment = new FavoriteFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("subindex", subIndex);
            fragment.setArguments(bundle);
        } else {
            fragment = new MainPagerFragment();
        }
        showMainFragment(fragment);
    }

    /**
     * Pops one entry from the panel's child back stack; FragmentManager.popBackStack runs
     * asynchronously.
     */
    public void clearSlideBackStack() {
        slideFragment.getChildFragmentManager().popBackStack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is also forwarded to the panel fragment after the activity's own handling.
        slideFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Both close buttons only dismiss the dialog.
        if (v.getId() == R.id.gprscloseTip || v.getId() == R.id.n_gprscloseTip) {
            dismissGprsDialog();
            return;
        }
        // gprsTip sets the ImageUrlResizer mode to 0, which also makes shouldShowGprsTip return
        // false from then on; n_gprsTip opens the system network settings instead.
        if (v.getId() == R.id.gprsTip) {
            ImageUrlResizer.setMode(0);
            dismissGprsDialog();
        } else if (v.getId() == R.id.n_gprsTip) {
            AppUtils.openNetworkSettings(this);
            dismissGprsDialog();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_main_content);
        this.setBehindContentView(R.layout.mlg_frame_menu);
        initSlideFragment();
        showInitialFragment();
        PushScheduler.startDaemonAlarms(this);
        PushManager.getInstance().initialize(this.getApplicationContext());
        checkAppUpdate();
        try {
            // Every cached list row (cachedata) is deleted on each creation. Failures are
            // ignored.
            getContentResolver().delete(FenvolinContract.CacheDataColumns.CONTENT_URI, null, null);
        } catch (Exception e) {
        }
        LoggerFactory.initialize(this, R.string.umeng_event_app_start);
        FlurryAgent.logEvent(this.getResources().getString(R.string.umeng_event_app_start));
        configureSlidingMenu();
        // Posted 10 seconds after creation, apart from the 4 second tasks that onResume posts.
        handler.postDelayed(new UserPresentBroadcaster(this), 10000L);

        if (!AppConfig.isDebugMode()) {
            // The shortcut step is skipped in debug mode.
            ShortcutHelper.addShortcutIfNeeded(this);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.action.refresh.main");
        filter.addCategory("android.intent.category.DEFAULT");
        this.getBroadcastManager().registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CacheManager.destroyAll();
        LoggerFactory.releaseAll();
        ReportManager.uploadActionLogs(AppUtils.getAppContext());
        AdRequest.ads = null;
        // From here on, methods that use slideFragment, such as showInSlide and onActivityResult,
        // can no longer run.
        slideFragment = null;
        dismissGprsDialog();

        this.getBroadcastManager().unregisterReceiver(refreshReceiver);
        AppLog.debug("MainTabsActivity ondestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Gives the current main fragment the first chance at the key through
        // BaseFragment.handleKeyEvent.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("main_fragment");
        boolean deliverd = true;
        if (fragment == null || !(fragment instanceof BaseFragment) || fragment == null
            || !((BaseFragment) fragment).handleKeyEvent(keyCode, event)) {
            deliverd = false;
            try {

                // The back key always returns true here. Which branch runs depends on
                // getSlidingMenu().isMenuShowing() and on whether the relevant manager's getBackStackEntryCount() exceeds 1.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (!this.getSlidingMenu().isMenuShowing()) {
                        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                            getSupportFragmentManager().popBackStack();
                        } else {
                            getSlidingMenu().showMenu();
                        }
                    } else {
                        // With the menu open, the panel's child stack is unwound first; at one
                        // entry or none, the exit handler runs instead.
                        FragmentManager km = slideFragment.getChildFragmentManager();
                        if (km.getBackStackEntryCount() > 1) {
                            km.popBackStack();
                        } else {
                            AppUtils.onExitPressed(this);
                        }
                    }
                    return true;
                }
            } catch (Exception e) {
                AppLog.error("occour error when on back");
            }
        }
        // When the fragment consumed the key, deliverd stays true and this returns false without
        // calling super. Other keys, and back keys whose handling threw, fall through to super.
        return !deliverd && super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Unlike showInitialFragment, only index 0 changes the content here; other values leave
        // the current main fragment in place.
        int primaryIndex = intent.getIntExtra("index", -1);
        int subIndex = intent.getIntExtra("subindex", -1);

        if (primaryIndex == 0) {
            FavoriteFragment f = new FavoriteFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("subindex", subIndex);
            f.setArguments(bundle);
            showMainFragment(f);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        // MenuFragment is added, without animation, only when slideFragment.getChildFragmentManager().getBackStackEntryCount() is 0.
        if (slideFragment.getChildFragmentManager().getBackStackEntryCount() == 0) {
            menuFragment = new MenuFragment();
            showInSlide(menuFragment, false);
        }

        // Both tasks are posted again on each resume, not just the first one.
        scheduleStartupTask();
        scheduleSecondaryTask();
    }

    /**
     * Adds v to the sliding menu's ignored views so touches on it are not taken as menu drags.
     */
    public void setIntereptView(View v) {
        SlidingMenu sm = getSlidingMenu();
        sm.addIgnoredView(v);
    }
    
    
}
