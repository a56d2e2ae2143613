/*
 * Keeps guide entries (image URL or resource, display counts and slot position) as JSON strings in
 * PreferenceStore under the key "guide_" plus the position. It also downloads remote guide images
 * into a "guide" folder under the app's files directory. saveGuide first reads the stored entry
 * for the same position and writes the new one only when none exists, or when the two differ and
 * the stored showTimes is zero or less. Downloads run on TaskExecutor as deduplicated tasks tagged
 * with that same key, and GuideSaveCallable does the work.
 */
package com.elvevik.gou.helper;

import android.text.TextUtils;

import com.elvevik.gou.cache.PriorityTask;
import com.elvevik.gou.cache.TaskExecutor;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class GuideHelper {
    private static final Logger log = LoggerFactory
            .getLogger("elvevik");

    public static class GuideInfo {
        public String imgUrl = "";
        public int imgResource; // 图片资源
        public int showTimes; // 可展示次数
        public int hasShowTimes; // 已展示次数
        public int position; // 位置
        public boolean isLocal; // 图片是否为本地资源

        /**
         * Null or empty input, or text that is not a JSON object, gives null. A missing or
         * mistyped key is logged, and the fields not yet read keep their defaults in the returned
         * object.
         */
        public static GuideInfo fromJson(String value) {
            GuideInfo info = null;
            try {
                if (!TextUtils.isEmpty(value)) {
                    JSONObject json = new JSONObject(value);
                    info = new GuideInfo();
                    info.imgUrl = json.getString("imgUrl");
                    info.imgResource = json.getInt("imgResource");
                    info.showTimes = json.getInt("showTimes");
                    info.position = json.getInt("position");
                    info.isLocal = json.getBoolean("isLocal");
                    info.hasShowTimes = json.getInt("hasShowTimes");
                }
            } catch (Exception e) {
                log.exception("parse json str to info error", e);
            }
            return info;
        }

        /**
         * Writes all six fields under the same keys fromJson reads, so the output parses back.
         */
        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("imgUrl", imgUrl);
                json.put("imgResource", imgResource);
                json.put("showTimes", showTimes);
                json.put("hasShowTimes", hasShowTimes);
                json.put("position", position);
                json.put("isLocal", isLocal);
            } catch (Exception e) {
                log.exception("save guide info error", e);
            }
            return json.toString();
        }

        /**
         * Only imgUrl, position and showTimes are compared. hasShowTimes, imgResource and isLocal
         * are ignored, so an entry whose shown count changed still equals its stored copy.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof GuideInfo))
                return false;
            GuideInfo info = (GuideInfo) o;
            return imgUrl.equals(info.imgUrl) && info.position == position
                    && info.showTimes == showTimes;
        }
    }

    /**
     * A missing key gives "" from PreferenceStore, which fromJson turns into null.
     */
    private static GuideInfo loadGuideInfo(int position) {
        String guideKey = "guide_" + position;
        String value = PreferenceStore.getString(guideKey, "");
        return GuideInfo.fromJson(value);
    }

    public static String getGuideDir() {
        return AppUtils.getAppContext().getFilesDir().getAbsolutePath()
                + File.separator + "guide";
    }

    public static void saveGuide(GuideInfo info) {
        if (info != null) {
            GuideInfo localGuideInfo = GuideHelper.loadGuideInfo(info.position);
            // Example: the stored entry for position 2 has showTimes 0 and a different imgUrl, so
            // it is replaced; with a stored showTimes of 3 it is kept even though it differs.
            if (localGuideInfo == null
                    || (!localGuideInfo.equals(info) && localGuideInfo.showTimes <= 0)) {
                PreferenceStore.putString("guide_" + info.position,
                        info.toJson());
                // Local entries point at a bundled resource, so only remote ones get an image
                // download.
                if (!info.isLocal) {
                    // The dedup tag matches the preference key, so repeated saves for one position
                    // share a single tag.
                    TaskExecutor.getInstance().executeWithDedup(
                            new GuideSaveTask("guide_" + info.position,
                                    new GuideSaveCallable(info)), true);
                }
            }
        }
    }

    /**
     * The position alone names the downloaded file, e.g. position 2 becomes file "2" in the guide
     * directory.
     */
    public static String getGuideKey(GuideInfo info) {
        return info.position + "";
    }

    /**
     * Wraps the download callable with its dedup tag and asks TaskExecutor for pool type 1.
     */
    private static class GuideSaveTask extends PriorityTask<Void> {
        public GuideSaveTask(String tag, Callable<Void> callable) {
            super(tag, callable);
        }

        @Override
        public int getPoolType() {
            return 1;
        }
    }
}
