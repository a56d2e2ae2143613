/*
 * Stores analytics logs in a local SQLite table and schedules their upload. The public calls queue
 * LogInsertTask and LogReportTask on the single-thread TaskExecutor, so inserts and report runs
 * execute in call order, and those tasks call back into queryLogs, updateReportStatus and
 * shouldReport. The helper and the context are static so the tasks and SuidResponseHandler can
 * reach them. Rows move from report_status 0 (unsent) to 1 (in a batch being sent), and
 * deleteReported removes a sent batch by id.
 */
package com.fenvolin.lib.analysis;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerRegistry;

/**
 * 用户日志的管理类
 *  1、记录用户日志
 *  2、上传用户日志
 *
 */
class UserLogStore {
    final static Logger logger    = LoggerRegistry.getLogger("analysis");
    /**
     * Set by the constructor; LogInsertTask and LogReportTask read these statics directly, so
     * getInstance must run before any task does.
     */
    static SQLiteOpenHelper dbHelper;
    static Context          appContext;

    private static UserLogStore instance;

    private UserLogStore(Context context) {
        dbHelper = new DbHelper(context);
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; contexts passed in later calls are ignored.
     */
    public static UserLogStore getInstance(Context context) {
        if (instance == null) {
            instance = new UserLogStore(context);
        }
        return instance;
    }

    /**
     * 查询日志
     * @param queryCount 查询数量
     */
    List<UserLog> queryLogs(int queryCount){
        List<UserLog> logs = new ArrayList<UserLog>();

        try{
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Ordering by report_policy puts realtime rows (policy 0) first, then the oldest ids,
            // and the limit caps the batch; if an error occurs the returned list may be empty or
            // partial.
            Cursor c = db.query("analysis", new String[]{"_id", "data_content", "date"},
                    "report_status=0", null, null, null, "report_policy,_id", "" + queryCount);

            if (c != null) {
                while (c.moveToNext()) {
                    UserLog log = new UserLog();
                    log.id = c.getLong(0);
                    log.content = c.getString(1);
                    log.date = c.getLong(2);
                    logs.add(log);
                }
                c.close();
            }
        }catch (Exception e){
            logger.error("obtain user log error", e);
        }

        return logs;
    }

    /**
     * 更新上报状态
     * @param logs
     * @param reportStatus
     */
    final boolean updateReportStatus(List<UserLog> logs, int reportStatus){
        // An empty batch returns false, so the caller stops without sending.
        if(logs == null || logs.size() == 0)
            return false ;

        SQLiteDatabase db = null;
        boolean ret = false ;
        try {
            db = dbHelper.getWritableDatabase();
            // All updates share one transaction: if any of them throws, setTransactionSuccessful
            // is skipped and endTransaction rolls the whole batch back, and the method returns
            // false.
            db.beginTransaction();
            for(int i=0 ; i < logs.size() ; i++){
                ContentValues values = new ContentValues();
                values.put("report_status", reportStatus);
                db.update("analysis", values, "_id=" + logs.get(i).id, null);
            }
            db.setTransactionSuccessful();
            ret = true ;
        } catch (Exception e) {
            logger.error("delete user logs error", e);
        } finally {
            if (db != null)
                db.endTransaction();
        }
        return ret ;
    }

    /**
     * 删除上报过的记录
     */
    final void deleteReported(List<UserLog> logs){
        SQLiteDatabase db = null;
        try {
            // Removes only the rows of the batch just sent; another batch may be in flight.
            db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            for(int i=0 ; i < logs.size() ; i++){
                db.delete("analysis", "_id=?", new String[]{ "" + logs.get(i).id });
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            logger.error("delete user logs error", e);
        } finally {
            if (db != null)
                db.endTransaction();
        }
    }

    /**
     * 检查当前环境(网络情况)是否需要上报
     */
    final boolean shouldReport(){
    	boolean ret = true;
        
        try{
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // The count has no status filter, so rows already marked as being sent are counted
            // too.
            Cursor c = db.rawQuery("select count(*) from analysis", null);
            c.moveToFirst();
            int count = c.getInt(0);
            c.close();

            // On Wi-Fi the threshold is 0, so any row triggers a report; otherwise 20 rows give
            // false and 21 give true. If the query throws, ret stays true.
            if (count <= getReportThreshold())
            	ret = false;
        } catch (Exception e) {
            logger.error("check should report error", e);
        }

        return ret;
    }

    /**
     * 创建启动日志
     */
    private String createLaunchLog(){
        // Stays empty if building the JSON fails, and recordLaunch still saves that empty log.
        String launchData = "" ;
        try {
            JSONObject launchRecord = new JSONObject();
            launchRecord.put("action", "launch");
            launchData = launchRecord.toString();
        } catch (Exception e) {
            logger.error("create launch log error", e);
        }
        return launchData ;
    }

    /**
     * 获取上报阀值
     */
    private int getReportThreshold(){
        if(isWifiConnected()){
            return 0 ;
        }else{
            return 20 ;
        }
    }

    /**
     * 是否Wifi连接
     */
    private static boolean isWifiConnected(){
        boolean isConnected = false ;
        try{
            ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            // No active network, or any exception, gives false, which selects the 20-row
            // threshold.
            if(info!=null){
                isConnected = (info.getType() == ConnectivityManager.TYPE_WIFI);
            }
        }catch(Exception e){

        }
        return isConnected ;
    }

    //----------------------------外部接口-----------------------------------------------------

    /**
     * 记录启动
     */
    public void recordLaunch(){
        // Policy 0 makes LogInsertTask queue a report by itself; the extra reportLogs call is
        // queued after the insert, so on the single thread it runs after the row exists.
        UserLog log = new UserLog(createLaunchLog(), 0);
        saveLog(log);
        reportLogs();
    }

    /**
     * 保存日志
     * @param log
     */
    public void saveLog(UserLog log){
        // The identity check runs on the caller's thread before the insert is queued.
        IdentityManager.checkIdentity(appContext);
        TaskExecutor.execute(new LogInsertTask(this, log));
    }

    /**
     * 上报日志
     */
    public void requestReport() {
        reportLogs();
    }

    /**
     * 上报日志
     */
    public void reportLogs(){
        // Returns at once; the report runs after any inserts that were queued earlier.
        TaskExecutor.execute(new LogReportTask(this));
    }



    private static class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context.getApplicationContext(), "analysis.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // report_status and report_policy have no defaults, so each insert must set both, as
            // LogInsertTask does.
            db.execSQL("create table analysis(_id integer primary key,data_content text,report_policy integer,report_status integer,enent_id text,date integer)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
