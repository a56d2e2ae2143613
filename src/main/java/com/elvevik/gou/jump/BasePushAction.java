/*
 * Base class for push messages; each subclass supplies createIntent and may override the title,
 * readiness check and click hooks. showNotification checks isReady, then builds a notification
 * whose tap and dismiss both go to PushMsgHandleService with the serialized payload. launchPush,
 * handleClick and openOutsideLink each call createIntent, tag the intent with a "reqID" extra,
 * start it and then call a hook. Reports go through ReportManager, and receive state is kept in
 * PushMsgHandleService statics and PreferenceStore.
 */
package com.elvevik.gou.jump;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvevik.gou.R;
import com.elvevik.gou.bind.AppConfig;
import com.elvevik.gou.bind.ShortcutHelper;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.helper.PreferenceStore;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;
import com.elvevik.gou.push.PushMsgHandleService;
import com.elvevik.gou.report.ReportManager;
import com.elvevik.gou.report.ReportModels;
import com.elvevik.gou.request.ConverRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BasePushAction {
    protected static final Logger LOG = LoggerFactory.getLogger("elvevik");
    protected Context context;
    protected PushPayload payload;

    public BasePushAction(Context context, PushPayload payload) {
        this.context = context;
        this.payload = payload;
    }

    /**
     * Returns null when there is no payload, and showNotification then reports failure.
     */
    private Notification buildNotification() {
        Notification notification = null;
        if (payload != null) {
            notification = new Notification(R.drawable.mlg_app_statusbar_logo, getTicker(), 1);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            // Plays the default sound only inside the configured window; outside it, sound and
            // vibration are cleared so the notification is silent.
            if (isWithinPushWindow()) {
                notification.defaults = Notification.DEFAULT_SOUND;
            } else {
                notification.sound = null;
                notification.vibrate = null;
            }
            notification.icon = R.drawable.mlg_app_statusbar_logo;
            notification.when = System.currentTimeMillis();
            Intent intent = new Intent(context, PushMsgHandleService.class);
            intent.putExtra("isDelete", false);
            intent.putExtra("data", payload);
            // The tap and delete intents use request codes 100 and 1100, so they stay as separate
            // PendingIntents. FLAG_UPDATE_CURRENT swaps in the current payload for any earlier one
            // with the same code.
            PendingIntent pendingIntent = PendingIntent.getService(context, getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.setLatestEventInfo(context, getTitle(), getContent(), pendingIntent);
            Intent intent2 = new Intent(context, PushMsgHandleService.class);
            intent2.putExtra("isDelete", true);
            intent2.putExtra("data", payload);
            PendingIntent deleteIntent = PendingIntent.getService(context, getNotificationId() + 1000, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.deleteIntent = deleteIntent;
        }
        return notification;
    }

    /**
     * Reads the "pushrule" config, expected as {"sound":{"w":[days],"s":startHour,"e":endHour}},
     * with days numbered Monday=1 to Sunday=7. Missing config, missing keys or bad JSON all give
     * false.
     */
    private boolean isWithinPushWindow() {
        try {
            String config = AppUtils.getConfigValue(AppUtils.getAppContext(), "pushrule");
            if (!TextUtils.isEmpty(config)) {
                JSONObject pushRuleParams = new JSONObject(config);
                JSONObject target = pushRuleParams.getJSONObject("sound");
                JSONArray weekparam = target.getJSONArray("w");
                Set<Integer> days = new HashSet<Integer>();
                for (int i = 0; i < weekparam.length(); i++) {
                    days.add(weekparam.getInt(i));
                }
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Sunday is stored as 7 in the rule
                int curDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                if (days.contains(curDay == 0 ? 7 : curDay)) {
                    int startHour = target.getInt("s");
                    int endHour = target.getInt("e");
                    int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
                    // The window is half-open. With s=9 and e=22, 21:59 (hour 21) is inside and
                    // 22:00 is not.
                    return (nowHour >= startHour) && (nowHour < endHour);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * The id is fixed at 100, so each new push notification replaces the one before it.
     */
    private int getNotificationId() {
        return 100;
    }

    /**
     * Looks up a key in the "pushmsg" config JSON. A missing key gives an empty string, and a
     * config that cannot be parsed gives null.
     */
    protected String readPushMsgField(String key) {
        String result = null;
        try {
            String config = AppUtils.getConfigValue(context, "pushmsg");
            JSONObject msgParams = new JSONObject(config);
            result = msgParams.optString(key);
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Starts the activity tagged "ADLIST", then runs onBeforeClick, which therefore fires after
     * the start. It then logs a CLICK/BANNER action with the payload type.
     */
    public void handleClick() {
        Intent jumpIntent = createIntent();
        tagAdListRequest(jumpIntent);
        if (jumpIntent != null) {
            context.startActivity(jumpIntent);
        }
        onBeforeClick();
        if (payload != null) {
            ReportManager.recordAction(context, new ReportModels.ActionLog("CLICK", "BANNER", payload.type + "", ""));
        }
    }

    /**
     * Unlike handleClick, it adds no reqID tag and logs no action, and it passes the position to
     * onClickedWithId.
     */
    public void handleClickWithId(int pos) {
        Intent jumpIntent = createIntent();
        if (jumpIntent != null) {
            context.startActivity(jumpIntent);
        }
        onClickedWithId(pos);
    }

    protected void tagAdListRequest(Intent request) {
        if (request != null) {
            request.putExtra("reqID", "ADLIST");
        }
    }

    protected void onBeforeClick() {
    }

    protected void onClickedWithId(int id) {
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work from a Context that is not an Activity.
     */
    protected void tagOutsideLink(Intent request) {
        if (request != null) {
            request.putExtra("reqID", "OUTSIDE_LINKER");
            request.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    /**
     * onAfterOpen runs only when createIntent returned an intent and the start was attempted.
     */
    public void openOutsideLink() {
        Intent jumpIntent = createIntent();
        tagOutsideLink(jumpIntent);
        if (jumpIntent != null) {
            context.startActivity(jumpIntent);
            onAfterOpen();
        }
    }

    protected void tagPushListRequest(Intent request) {
        if (request != null) {
            request.putExtra("reqID", "PUSHLIST");
            request.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    protected void onAfterOpen() {
    }

    /**
     * Stores the push type and receive time in PushMsgHandleService statics, and saves frontRef as
     * "push_fr" when it is present. It logs JUMP and "from" actions, plus "open" if the app is in
     * the foreground. Returns false without starting anything when createIntent gives null.
     */
    public boolean launchPush() {
        PushMsgHandleService.lastPushId = payload.type;
        PushMsgHandleService.lastReceivedTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(payload.frontRef)) {
            PreferenceStore.putString("push_fr", payload.frontRef);
        }
        if (payload != null) {
            ReportManager.recordAction(context, new ReportModels.ActionLog("JUMP", "PUSH", payload.type + "", ""));
            ReportManager.recordAction(context, new ReportModels.ActionLog("from", "PUSH", payload.fromId + "", ""));
            if (AppUtils.isAppForeground(context)) {
                ReportManager.recordAction(context, new ReportModels.ActionLog("open", "push", "", ""));
            }
        }
        Intent jumpIntent = createIntent();
        if (jumpIntent != null) {
            tagPushListRequest(jumpIntent);
            context.startActivity(jumpIntent);
            onLaunched();
            return true;
        } else {
            return false;
        }
    }

    protected void onLaunched() {
    }

    public boolean tryShow() {
        return false;
    }

    protected void onPrepare() {
    }

    /**
     * The order matters here: the id check and the isReady gate come first, then the notification
     * is built. Receive state (push tag "r", push date, havnt_receive_push=false) is recorded only
     * when a notification exists.
     */
    public boolean showNotification() {
        int nid = getNotificationId();
        if (nid < 0) return false;
        boolean isfine = isReady();
        if (!isfine) {
            LOG.error("receive push message but not prepared");
            return false;
        }
        NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = buildNotification();
        if (notification != null) {
            onPrepare();
            AppUtils.setPushTag("r");
            AppUtils.recordPushDate();
            PreferenceStore.putBoolean("havnt_receive_push", false);
            // In debug mode the notification is shown only if the app shortcut exists. Either way
            // the method returns true once a notification was built.
            if (!AppConfig.isDebugMode() || (AppConfig.isDebugMode() && ShortcutHelper.hasShortcut(context))) {
                // Cancelling before notifying drops any earlier notification with the same id
                // before the new one is posted.
                notiManager.cancel(nid);
                notiManager.notify(nid, notification);
                // Logs a receive event keyed by the push type.
                LoggerFactory.initialize(context, R.string.umeng_event_push_receive, payload.type + "");
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * getTicker, getTitle and getContent fall back to fixed defaults (an empty string for content)
     * when the payload or the field is null or empty.
     */
    protected String getTicker() {
        return payload != null && !TextUtils.isEmpty(payload.ticker) ? payload.ticker : "美丽购";
    }

    protected String getTitle() {
        return payload != null && !TextUtils.isEmpty(payload.title) ? payload.title : "美丽购";
    }

    protected String getContent() {
        return payload != null && !TextUtils.isEmpty(payload.content) ? payload.content : "";
    }

    public abstract Intent createIntent();

    /**
     * Gate for showNotification; UpgradePush overrides it to compare versions.
     */
    public boolean isReady() {
        return true;
    }

    /**
     * Serializable so it can travel as the "data" extra in the notification's service intents.
     */
    public static class PushPayload implements Serializable {
        /**
         * -1 means no type was set.
         */
        public int type = -1;
        public String fromId;
        public String targetId;
        public String extraJson;
        public String extraText;
        public String name;
        public String content;
        public String ticker;
        public String title;
        public String frontRef;
        public String sourceTag;
        public String referPath;

        public ArrayList<ConverRequest.ConverSubItem> items;
    }
}
