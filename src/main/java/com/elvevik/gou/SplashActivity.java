package com.elvevik.gou;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.elvevik.gou.helper.PreferenceStore;

/**
 * Launcher screen. It starts the background setup, then after a short pause opens the guide or
 * the main screen; the manifest keeps it out of the back stack.
 */
public class SplashActivity extends Activity {

    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mlg_splash);
        // MainActivity records the install time on its first start, so until then the guide is due.
        if (PreferenceStore.getLong("first_installtime_key", 0L) == 0) {
            PreferenceStore.putBoolean("should_show_newertip", true);
        }
        handler.post(new SplashInitTask(this));
        handler.postDelayed(new SplashNavigateTask(this), 2000);
    }
}
