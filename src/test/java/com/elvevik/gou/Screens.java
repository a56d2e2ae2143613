package com.elvevik.gou;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elvevik.gou.daemon.PushScheduler;
import com.elvevik.gou.helper.AppConfig;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.jump.BasePushAction;
import com.elvevik.gou.push.PushMsgHandleService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the screen tests share: waiting for the requests, the main screen with the online config
 * fetched as the start fetches it, the screens it opens, and the texts they show.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Lets the main looper (100 ms a step) and the requests run until done, for at most 30 s of
     * real time, so that a busy machine only makes it slower; whether it came. done is asked once
     * a step.
     */
    public static boolean waitFor(BooleanSupplier done) throws Exception {
        long end = System.nanoTime() + Duration.ofSeconds(30).toNanos();
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return true;
    }

    /** The main screen, once the stand-in's online config has come as at the start. */
    static MainActivity mainScreen() throws Exception {
        // a new process holds no config yet: the one a test before kept in memory must not count
        ReflectionHelpers.setStaticField(AppConfig.class, "config", null);
        PushScheduler.updateOnlineConfig();
        assertTrue(waitFor(() -> AppUtils.getConfigValue(RuntimeEnvironment.getApplication(), "myOrder") != null));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens the screen that the activity started last. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen of a tapped push as PushMsgHandleService does. */
    static Activity openPush(BasePushAction.PushPayload payload) throws Exception {
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), PushMsgHandleService.class).putExtra("data", payload);
        Robolectric.buildService(PushMsgHandleService.class, tap).create().startCommand(0, 1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The texts of the shown TextViews under view (with the given id, or all for 0). */
    public static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<String>();
        collect(view, id, texts);
        return texts;
    }

    /** The same on page (a tab's fragment, say); none while it is null or has no view. */
    static List<String> texts(Fragment page, int id) {
        if (page == null || page.getView() == null) {
            return new ArrayList<String>();
        }
        return texts(page.getView(), id);
    }

    private static void collect(View view, int id, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && (id == 0 || view.getId() == id)) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, texts);
            }
        }
    }

    /** The first AdapterView in view (a photo wall's grid of items), or null. */
    static AdapterView<?> adapterView(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = adapterView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The shown view under view whose text is text, or null. */
    static View withText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
