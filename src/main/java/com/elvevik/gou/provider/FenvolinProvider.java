/*
 * Stores the app's data in one SQLite file and serves it through content URIs of the form /<table>
 * or /<table>/<_id>. DatabaseHelper creates the schema at version 8 and migrates older files. Each
 * query, update, insert and delete first turns its URI into a table name and WHERE clause through
 * UriParams, which accepts only the twelve names in TABLES. Writes reach updateRows, deleteRows
 * and insertRow from the base class, which wraps them in transactions and calls notifyUriChanged
 * afterwards. Query registers its cursor on the request URI so those notifications reach it.
 */
package com.elvevik.gou.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.elvevik.gou.bind.AppConfig;
import com.elvevik.gou.log.Logger;
import com.elvevik.gou.log.LoggerFactory;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FenvolinProvider extends SQLiteContentProvider {
    private static final Logger logger = LoggerFactory.getLogger("FenvolinProvider");
    /**
     * Debug mode uses a differently named file, so switching the mode opens a separate database
     * instead of sharing rows.
     */
    public static final String dbName = AppConfig.isDebugMode() ? "bind_fenvolin.db" : "fenvolin.db";

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private Context context;

        DatabaseHelper(Context context) {
            // Version 8 is the schema onCreate builds; a file stored at a lower version goes
            // through onUpgrade the first time it is opened.
            super(context, dbName, null, 8);
            this.context = context;
        }

        /**
         * Builds all twelve tables named in UriParams.TABLES for a new file. A column added here
         * also has to be added through onUpgrade, or existing files would lack it.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // concern
            db.execSQL("create table concern(_id integer primary key,app_name text,shop_url text,"
                    + "shop_grade integer,shopType integer,platformlog text,platformname text,"
                    + "preference_num integer,updatecount integer,description text,updatetime "
                    + "integer,entrance_name text,score text,date long)");

            // baby_collection
            db.execSQL("create table baby_collection(_id integer primary key,baby_id text,"
                    + "baby_url text,shop_url text,shop_name text,sub_app_name text, baby_price text, "
                    + "date long,babay_ispreference integer,babay_isoffline integer)");

            // conver
            db.execSQL("create table conver(_id integer primary key,id text,name text,"
                    + "imgurl text,group_type integer,editable integer,favor integer,"
                    + "isnew integer,entry_param text,opentype integer)");

            // conversub
            db.execSQL("create table conversub(_id integer primary key,id text,"
                    + "show_type integer,name text,parent_id text)");

            // udclog
            db.execSQL("create table udclog(_id integer primary key,account_token text,"
                    + "logtype text,logkey text,content text,date integer)");

            // cachedata
            db.execSQL("create table cachedata(_id integer primary key,data_tag text,data_content text)");

            // favmsg
            db.execSQL("create table favmsg(_id integer primary key,value text,type integer,readed integer,item_time integer)");

            // taobao_fav
            db.execSQL("create table taobao_fav(_id integer primary key,taobao_id text,name text,should_import integer,type integer)");

            // import_taobao
            db.execSQL("create table import_taobao(_id integer primary key,item_id text,value text,type integer)");

            // preference
            db.execSQL("create table preference(_id integer primary key,name text,value text)");

            // recommend
            db.execSQL("create table recommend(_id integer primary key,id integer,oldvalue " +
                    "integer,imgurl text,name text,imgradio double,data text,updateTime integer," +
                    "openType integer,createTime integer" +
                    ")");

            // order_table
            db.execSQL("create table order_table(_id integer primary key,item_id text,item_name text,opentype integer,item_url text,item_index integer)");
        }

        /**
         * Drops the tables named below and rebuilds the schema through onCreate, so their rows are
         * lost. IF EXISTS keeps a table that is missing from failing the drop.
         */
        private void dropAllTables(SQLiteDatabase db) {
            // 删除所有表
            db.execSQL("DROP TABLE IF EXISTS concern");
            db.execSQL("DROP TABLE IF EXISTS baby_collection");
            db.execSQL("DROP TABLE IF EXISTS conver");
            db.execSQL("DROP TABLE IF EXISTS favmsg");
            db.execSQL("DROP TABLE IF EXISTS conversub");
            db.execSQL("DROP TABLE IF EXISTS udclog");
            db.execSQL("DROP TABLE IF EXISTS cachedata");
            db.execSQL("DROP TABLE IF EXISTS recommend");
            db.execSQL("DROP TABLE IF EXISTS taobao_fav");
            db.execSQL("DROP TABLE IF EXISTS import_taobao");
            db.execSQL("DROP TABLE IF EXISTS order_table");

            // 创建所有表
            onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any file stored below version 6 is discarded and rebuilt. For example, a file at 6
            // opened with version 8 runs createPreferenceTable and then migrateV7.
            if (newVersion < oldVersion) {
                dropAllTables(db);
            } else if (oldVersion < 6) {
                dropAllTables(db);
            } else {
                // Each branch checks the stored version itself, so version 6 runs both steps in
                // its own branch and version 7 runs only migrateV7.
                if (oldVersion == 6) {
                    createPreferenceTable(context, db);
                    migrateV7(context, db);
                }
                if (oldVersion == 7) {
                    migrateV7(context, db);
                }
                logger.debug("has update the DB");
            }
        }

        private void createPreferenceTable(Context context, SQLiteDatabase db) {
            db.execSQL("create table preference(_id integer primary key,name text,value text)");
        }

        /**
         * Brings a version 7 file to the current schema. conver gains group_type, which is null in
         * rows that already exist; order_table is created with the same columns as in onCreate;
         * every favmsg row is deleted.
         */
        private void migrateV7(Context context, SQLiteDatabase db) {
            db.execSQL("ALTER TABLE conver add group_type integer;");
            db.execSQL("create table order_table(_id integer primary key,item_id text,item_name text,opentype integer,item_url text,item_index integer)");
            db.execSQL("delete from favmsg");
        }
    }

    @Override
    protected void notifyUriChanged(Uri uri) {
        if (uri == null) {
            uri = FenvolinContract.CONTENT_URI;
        }

        // Passes no observer to exclude and false for syncToNetwork, so the change is only
        // delivered to registered observers.
        getContext().getContentResolver().notifyChange(uri, null, false);
    }

    @Override
    public String getType(Uri uri) {
        // Selection is null here, so whereClause is set only for a row URI. For example, /conver
        // gives "com.elvevik.gou.dir/conver" and /conver/5 gives "com.elvevik.gou.item/conver".
        UriParams uriParams = new UriParams(uri, null, null);
        if (TextUtils.isEmpty(uriParams.whereClause)) {
            return "com.elvevik.gou.dir/" + uriParams.tableName;
        } else {
            return "com.elvevik.gou.item/" + uriParams.tableName;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Resolves the table and WHERE clause from the URI. An unknown table, a bad path length or
        // a selection on a row URI throws before the database is touched.
        FenvolinProvider.UriParams requestData = new FenvolinProvider.UriParams(uri, selection, selectionArgs);
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(requestData.tableName);
        Cursor c = qb.query(getHelper().getWritableDatabase(), projection, requestData.whereClause, requestData.whereArgs, null, null, sortOrder);
        // Ties the cursor to the request URI, so a notifyChange on that URI tells the cursor's
        // observers to reload.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    protected int updateRows(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Reached from the base class inside its own transaction or inside applyBatch. The
        // returned count decides whether a change is recorded. A row URI such as /favmsg/3 limits
        // the update to _id=3.
        FenvolinProvider.UriParams uriParams = new FenvolinProvider.UriParams(uri, selection, selectionArgs);
        return getHelper().getWritableDatabase().update(uriParams.tableName, values, uriParams.whereClause,
                uriParams.whereArgs);
    }

    @Override
    protected int deleteRows(Uri uri, String selection, String[] selectionArgs) {
        // A row URI deletes just that id; a table URI with a null selection deletes every row of
        // the table.
        FenvolinProvider.UriParams requestData = new FenvolinProvider.UriParams(uri, selection, selectionArgs);
        return getHelper().getWritableDatabase().delete(requestData.tableName, requestData.whereClause,
                requestData.whereArgs);
    }

    @Override
    protected SQLiteOpenHelper createOpenHelper(Context context) {
        // The base class passes getContext() as the argument, so both give the same Context.
        return new FenvolinProvider.DatabaseHelper(getContext());
    }

    @Override
    protected Uri insertRow(Uri uri, ContentValues values) {
        // Uses the constructor without a selection; insert ignores the WHERE part it computes.
        FenvolinProvider.UriParams requestData = new FenvolinProvider.UriParams(uri);
        long rowID = getHelper().getWritableDatabase().insert(requestData.tableName, null, values);
        // SQLiteDatabase.insert returns -1 on failure, which becomes null so the base class
        // records no change. On success the new id is appended: /concern with row id 9 gives
        // /concern/9.
        return (rowID > 0) ? ContentUris.withAppendedId(uri, rowID) : null;
    }

    public static class UriParams {
        /**
         * Only these names reach SQL as table names, which are put into statements as text rather
         * than bound. The set must list every table created in onCreate and match the path
         * segments in FenvolinContract.
         */
        private static final Set<String> TABLES = new HashSet<String>(Arrays.asList(
                "concern", "baby_collection", "conver", "conversub", "udclog", "cachedata",
                "favmsg", "taobao_fav", "import_taobao", "preference", "recommend", "order_table"));

        public final String tableName;
        public final String whereClause;
        public final String[] whereArgs;

        private static String tableOf(Uri uri) {
            // Both constructors call this only after checking that the path has one or two
            // segments, so index 0 exists.
            String name = uri.getPathSegments().get(0);
            if (!TABLES.contains(name)) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
            return name;
        }

        public UriParams(Uri uri, String selection, String[] selectionArgs) {
            // A table URI passes the caller's selection and arguments through unchanged. For a row
            // URI the id becomes the whole WHERE clause, so /conver/5 gives table conver and
            // "_id=5" with no arguments. A caller selection is refused rather than merged, and a
            // non-numeric id fails in ContentUris.parseId. A root URI with no segments, or any
            // deeper path, is rejected.
            if (uri.getPathSegments().size() == 1) {
                tableName = tableOf(uri);
                whereClause = selection;
                whereArgs = selectionArgs;
            } else if (uri.getPathSegments().size() == 2) {
                if (!TextUtils.isEmpty(selection))
                    throw new UnsupportedOperationException("WHERE clause not supported: " + uri);
                tableName = tableOf(uri);
                whereClause = "_id=" + ContentUris.parseId(uri);
                whereArgs = null;
            } else {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }

        /**
         * Used by insertRow, which has no selection. This constructor accepts a row URI and parses
         * its id the same way, but has no selection to refuse.
         */
        public UriParams(Uri uri) {
            if (uri.getPathSegments().size() == 1) {
                tableName = tableOf(uri);
                whereClause = null;
                whereArgs = null;
            } else if (uri.getPathSegments().size() == 2) {
                tableName = tableOf(uri);
                whereClause = "_id=" + ContentUris.parseId(uri);
                whereArgs = null;
            } else {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }
    }


}
