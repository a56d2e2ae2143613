package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvevik.gou.helper.AppUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Never posts itself, since isReady is false and there is no intent. tryShow picks which local
 * push to post.
 */
public class PushDispatcher extends BasePushAction {

    public PushDispatcher(Context context, PushPayload payload) {
        super(context, payload);
    }

    /**
     * "pushrule"[type] is a list of weekdays, 1=Monday … 7=Sunday. A type is enabled by default:
     * no config, no key or bad JSON all return true. Only a listed array that lacks today disables
     * it; for example, "102":[6,7] limits type 102 to weekends.
     */
    private boolean isRuleEnabled(int type) {
        try {
            String config = AppUtils.getConfigValue(AppUtils.getAppContext(), "pushrule");
            if (!TextUtils.isEmpty(config)) {
                JSONObject pushRuleParams = new JSONObject(config);
                if (pushRuleParams.has("" + type)) {
                    JSONArray weekparam = pushRuleParams.getJSONArray("" + type);
                    Set<Integer> days = new HashSet<Integer>();
                    for (int i = 0; i < weekparam.length(); i++) {
                        days.add(weekparam.getInt(i));
                    }
                    GregorianCalendar calendar = new GregorianCalendar();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    // Sunday is stored as 7 in the rule
                    int curDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                    return days.contains(curDay == 0 ? 7 : curDay);
                }
            }
        } catch (Exception ex) {
        }
        return true;
    }

    /**
     * Tries types in the order 102, 104, 103, 105, 101, 100 and stops at the first that posts, so
     * at most one notification appears per call. Each local payload shadows the field. Returns
     * false when nothing was posted.
     */
    @Override
    public boolean tryShow() {
        if (isRuleEnabled(102)) {
            PushPayload payload = new PushPayload();
            payload.type = 102;
            payload.content = readPushMsgField("update");
            payload.ticker = payload.content;
            payload.title = "版本升级";
            // Holds the version string read from config. It is null when the config cannot be
            // parsed.
            payload.targetId = readPushMsgField("version");
            BasePushAction jump = JumpFactory.createJump(context, payload);
            if (jump != null && jump.showNotification()) {
                return true;
            }
        }
        if (isRuleEnabled(104)) {
            PushPayload payload = new PushPayload();
            payload.type = 104;
            payload.content = readPushMsgField("import_shop");
            BasePushAction jump = JumpFactory.createJump(context, payload);
            if (jump != null && jump.showNotification()) {
                return true;
            }
        }
        if (isRuleEnabled(103)) {
            PushPayload payload = new PushPayload();
            payload.type = 103;
            payload.content = readPushMsgField("import_baby");
            BasePushAction jump = JumpFactory.createJump(context, payload);
            if (jump != null && jump.showNotification()) {
                return true;
            }
        }

        if (isRuleEnabled(105)) {
            PushPayload payload = new PushPayload();
            payload.type = 105;
            BasePushAction jump = JumpFactory.createJump(context, payload);
            if (jump != null && jump.showNotification()) {
                return true;
            }
        }
        if (isRuleEnabled(101)) {
            PushPayload payload = new PushPayload();
            payload.type = 101;
            BasePushAction jump = JumpFactory.createJump(context, payload);
            if (jump != null && jump.showNotification()) {
                return true;
            }
        }
        if (isRuleEnabled(100)) {
            PushPayload payload = new PushPayload();
            payload.type = 100;
            BasePushAction jump = JumpFactory.createJump(context, payload);
            if (jump != null && jump.showNotification()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Intent createIntent() {
        return null;
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
