/*
 * Runs on the executor thread to write one log row to the analysis table, then queues a report run
 * when the log is realtime or the stored row count passes the threshold that UserLogStore
 * computes.
 */
package com.fenvolin.lib.analysis;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

class LogInsertTask implements Runnable{
    final UserLogStore manager;
    final UserLog log ;

    LogInsertTask(UserLogStore manager, UserLog log){
        this.manager = manager ;
        this.log = log ;
    }

    @Override
    public void run() {

        try {
            SQLiteDatabase db = UserLogStore.dbHelper.getWritableDatabase();

            // save the user log
            ContentValues values = new ContentValues();
            values.put("data_content", log.content);
            values.put("date", log.date);
            // Status 0 marks the row as unsent, which is the only status queryLogs selects.
            values.put("report_status", 0);
            values.put("report_policy", log.reportPolicy);
            db.insert("analysis", null, values);

            //if not realtime report, check the report threshold
            if(log.reportPolicy == 0 || manager.shouldReport()){
                manager.reportLogs();
            }

            UserLogStore.logger.debug("has insert one user log："+"["+log.toString()+"]");
        } catch (Exception e) {
            UserLogStore.logger.error("insert user log error", e);
        }

    }
}
