/*
 * Holds one analytics log entry: its JSON content, its report policy and its creation time, plus
 * the row id when it is read back from the database.
 */
package com.fenvolin.lib.analysis;

import android.text.TextUtils;

import org.json.JSONObject;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerRegistry;

class UserLog {
    private static final Logger logger = LoggerRegistry.getLogger("analysis");
    public long   id;
    public String content;
    public int    reportPolicy = 1;                   // 上报策略: 0=实时上报, 1=非实时上报(满20条上报一次, wifi条件下不受这个限制)
    public long   date;

    /**
     * Used when loading rows; the caller fills in id, content and date.
     */
    public UserLog() {
        super();
    }

    public UserLog(String content, int reportPolicy) {
        super();
        this.content = content;
        this.reportPolicy = reportPolicy;
        this.date = System.currentTimeMillis();
    }

    /**
     * 获取添加了 date 字段的 content
     */
    public String getContentWithDate() {
        try {
            if (!TextUtils.isEmpty(content)) {
                // Content that is empty or not a JSON object is returned as is; otherwise
                // {"action":"launch"} with date 1000 becomes {"action":"launch","date":1000}.
                JSONObject jsonObject = new JSONObject(content);
                jsonObject.put("date", date);
                return jsonObject.toString();
            }
        } catch (Exception e) {
            logger.error("append date paramter error", e);
        }

        return content;
    }


    @Override
    public String toString(){
        return "reportPolicy:" + reportPolicy + ", content:" + content;
    }
}
