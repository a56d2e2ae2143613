package com.elvevik.gou.jump;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.elvevik.gou.BabyDetailActivity;
import com.elvevik.gou.MainActivity;
import com.elvevik.gou.filter.HistoryItem;
import com.elvevik.gou.helper.AppUtils;
import com.elvevik.gou.provider.FenvolinContract;
import com.elvevik.gou.recommend.feed.RecommendFeed;
import com.elvevik.gou.recommend.feed.ThemeCollection;
import com.elvevik.gou.recommend.feed.ThemeData;

import java.util.ArrayList;

/**
 * Push for the current theme. It opens that theme's detail page, or MainActivity when there is no
 * theme.
 */
public class RecentProductPush extends BasePushAction {
    public RecentProductPush(Context context, PushPayload payload) {
        super(context, payload);
    }

    @Override
    protected void onPrepare() {
        AppUtils.preloadThemeResources(false);
    }

    @Override
    protected String getTicker() {
        return getContent();
    }

    /**
     * The text is parsed from the theme's JSON by kind (1, 2 or 3). Other kinds, or empty text,
     * fall back to "". Text is capped at 60 chars, so a 75-char description keeps its first 60.
     */
    @Override
    protected String getContent() {
        String result = "";
        HistoryItem theme = AppUtils.getCurrentTheme();
        if (theme != null) {
            if (theme.kind == 1) {
                result = ThemeCollection.ThemeGroup.fromJson(theme.imageUrl).description;
            } else if (theme.kind == 3) {
                result = ThemeData.Theme.fromJson(theme.imageUrl).content;
            } else if (theme.kind == 2) {
                result = RecommendFeed.FeedEntry.fromJson(theme.imageUrl).content;
            }
        }
        result = TextUtils.isEmpty(result) ? super.getContent() : result;
        if (result.length() > 60) {
            result = result.substring(0, 60);
        }
        return result;
    }

    @Override
    public Intent createIntent() {
        Intent action = null;
        HistoryItem theme = AppUtils.getCurrentTheme();
        if (theme == null) {
            action = new Intent(context, MainActivity.class);
        } else {
            action = new Intent(context, BabyDetailActivity.class);
            ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
            items.add(theme);
            action.putExtra("mul_products", items);
        }
        return action;
    }

    /**
     * Ready only when queryLatestTheme is null and a recommend row with updateTime=0 was created
     * between today's start minus 864000000 ms (10 days) and today's end. A null cursor counts as
     * zero rows.
     */
    @Override
    public boolean isReady() {
        boolean isReady = false;
        if (AppUtils.queryLatestTheme() != null) {
            LOG.debug("push message has read");
        } else {
            String sel = "createTime>=" + (AppUtils.getTodayStartMillis() - 864000000L)
                    + " and createTime<=" + AppUtils.getTodayEndMillis() + " and updateTime=0";
            Cursor cc = context.getContentResolver().query(FenvolinContract.RecommendColumns.CONTENT_URI, new String[]{"_id"}, sel, null, "_id DESC");
            int cnt = 0;
            if (cc != null) {
                cnt = cc.getCount();
                cc.close();
            }
            isReady = cnt > 0;
        }
        return isReady;
    }
}
