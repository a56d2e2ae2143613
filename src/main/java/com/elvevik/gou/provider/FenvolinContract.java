/*
 * Defines the content URIs and default column lists that clients use to reach the tables of
 * FenvolinProvider. Each nested class builds its CONTENT_URI from the shared AUTHORITY plus one
 * table name. Each also inherits _ID ("_id") from BaseColumns, which matches the integer primary
 * key every table has. A single row is addressed by appending its id; the provider rejects any
 * other path shape.
 */
package com.elvevik.gou.provider;

import android.net.Uri;
import android.provider.BaseColumns;

import com.elvevik.gou.bind.AppConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * URIs and column lists for the tables served by FenvolinProvider.
 */
public final class FenvolinContract {

    public static final String AUTHORITY = AppConfig.isDebugMode() ? AppConfig.partnerTag : AppConfig.packageName;

    /**
     * Root URI, notified by FenvolinProvider after a batch, when no single table is named.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final class ConcernColumns implements BaseColumns {
        /**
         * The path segment must match a name in FenvolinProvider.UriParams.TABLES. Append "/<_id>"
         * to address one row.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/concern");

        /**
         * Default column names for concern; each matches a column created by the provider. The
         * list has no _id, so a caller who needs row ids has to add it to its own projection.
         */
        public static final String[] PROJECTION = {"app_name", "shop_url", "shop_grade", "description",
                "entrance_name", "preference_num", "score", "date", "updatetime", "updatecount", "shopType", "platformlog", "platformname"};

    }

    public static final class BabyCollectionColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/baby_collection");
        /**
         * Names are spelled exactly as the table defines them, including babay_ispreference and
         * babay_isoffline; a respelled name would match no column.
         */
        public static final String[] PROJECTION = {
                "baby_id", "baby_url", "shop_url", "shop_name", "sub_app_name", "date", "babay_ispreference", "babay_isoffline", "baby_price"};
    }

    public static final class ConverColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/conver");
        public static final String[] PROJECTION = {"name", "id", "imgurl", "opentype", "editable", "favor",
                "isnew", "entry_param", "group_type"};
        /**
         * Filled once by the static block below, when ConverColumns is first initialized, and then
         * holds the three values 200, 201 and 1.
         */
        public static final Set<Integer> validTypes = new HashSet<Integer>();

        static {
            validTypes.add(200);
            validTypes.add(201);
            validTypes.add(1);
        }
    }

    public static final class ConversubColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/conversub");
        public static final String[] PROJECTION = {"name", "id", "parent_id", "show_type"};
    }

    public static final class FavMsgColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favmsg");
        public static final String[] PROJECTION = {"value", "type", "item_time", "readed"};
    }

    public static final class RecommendColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/recommend");
        public static final String[] PROJECTION = {"id", "oldvalue", "data", "createTime", "updateTime", "openType", "imgurl", "imgradio", "name"};
    }

    public static final class UdcLogColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/udclog");
        public static final String[] PROJECTION = {"account_token", "logtype", "logkey", "content", "date"};
    }

    public static final class CacheDataColumns implements BaseColumns {
        /**
         * No PROJECTION here; the data_tag and data_content columns appear only in the provider's
         * create statement. Callers name them or pass a null projection, which SQLiteQueryBuilder
         * treats as every column.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/cachedata");
    }

    public static final class TaobaoFavColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/taobao_fav");
        public static final String[] PROJECTION = {"taobao_id", "name", "type", "should_import"};
    }

    public static final class ImportTaobaoColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/import_taobao");
        public static final String[] PROJECTION = {"item_id", "value", "type"};
    }

    public static final class PreferenceColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/preference");
        public static final String[] PROJECTION = {"name", "value"};
    }

    public static final class OrderTableColumns implements BaseColumns {
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/order_table");
        /**
         * item_url exists in the table but is not in this list, so a query using this projection
         * does not return it.
         */
        public static final String[] PROJECTION = {"item_id", "item_name", "opentype", "item_index"};
    }
}
