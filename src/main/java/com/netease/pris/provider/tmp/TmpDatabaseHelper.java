/*
 * Opens tmp_pris.db at schema version 23 through one shared helper and defines its six tables of
 * cached data. createTables builds every table with a unique key and, for five of them, an index.
 * On any upgrade, dropTables and then createTables throw away the stored rows and rebuild the
 * schema, so nothing here needs to survive a version change.
 */
package com.netease.pris.provider.tmp;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class TmpDatabaseHelper extends SQLiteOpenHelper {
	public static final String TMP_ARTICLE_TABLE = "tmp_article";

	public static final String TMP_SUBSCRIBE_ITEM_TABLE = "tmp_subscribe_item";

	public static final String TMP_SOCIAL_ITEM_TABLE = "tmp_social_item";

	public static final String TMP_AD_ITEMS_TABLE = "tmp_ad_items";

	public static final String TMP_INFORMATION_FLOW_UUID_ITEMS_TABLE = "tmp_information_flow_uuid_items";
	
	public static final String TMP_INFORMATION_FLOW_REFRESH_TIME_ITEMS_TABLE = "tmp_information_flow_refresh_time_items";

	/**
	 * Process-wide instance handed out by getInstance; the first caller's Context builds it.
	 */
	private static TmpDatabaseHelper instance = null;

	public static TmpDatabaseHelper getInstance(Context context) {
		if (instance == null)
			instance = new TmpDatabaseHelper(context);

		return instance;
	}

	protected TmpDatabaseHelper(Context context) {
		// When the stored database has a lower version than 23, SQLiteOpenHelper calls onUpgrade,
		// which rebuilds every table.
		super(context, "tmp_pris.db", null, 23);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建临时数据库
		createTables(db);
	}

	/**
	 * Ignores both version numbers: any upgrade, from any old version, loses all rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// 删除重建就行
		recreateTables(db);
	}

	/**
	 * The drop has to come first, because CREATE TABLE without IF NOT EXISTS fails on a table that
	 * still exists.
	 */
	private void recreateTables(SQLiteDatabase db) {
		dropTables(db);
		onCreate(db);
	}

	/**
	 * 创建临时Table
	 * 
	 * @param db
	 */
	void createTables(SQLiteDatabase db) {

		// All statements share one try block. If one throws, the tables after it are not created,
		// and the exception is only printed.
		try {
			// A second insert with the same (uid, sub_id_hash) is ignored and keeps the first row,
			// unlike the REPLACE keys of the other tables.
			db.execSQL("CREATE TABLE tmp_article ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, title TEXT,author TEXT, content TEXT,duration INTEGER default 0,e_style TEXT,favorited BOOL default false,img_thumb TEXT,img TEXT,img_size INTEGER default 0,time INTEGER default 0,link TEXT,read BOOL default false,templete TEXT,sub_title TEXT,sub_id TEXT,sub_id_hash INTEGER default 0,user TEXT,user_img TEXT,r_user TEXT,r_user_img TEXT,type  INTEGER default 0,detail TEXT,other TEXT,access_c  INTEGER default 0,imgs_c  INTEGER default 0,a_type INTEGER default 0,slogan  TEXT,bump_c  INTEGER default 0,special_img TEXT,add_time INTEGER default 0, UNIQUE (uid,sub_id_hash) ON CONFLICT IGNORE ) ");

			// One row per (uid, url); the later insert replaces the earlier one.
			db.execSQL("CREATE TABLE tmp_subscribe_item ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, title TEXT,content TEXT, img TEXT,img_thumb TEXT,img_state INTEGER,e_style TEXT,e_style_main INTEGER,custom TEXT,custom_id TEXT,link TEXT,subscribed BOOL default false,status INTEGER,custom_href TEXT,rank REAL default 0,sub_count INTEGER,summary TEXT,update_freq TEXT,url INTEGER default 0,subscribe BOOL default false,preview TEXT,c_rank_max REAL default 0,b_state INTEGER,b_author TEXT,b_category TEXT,b_info TEXT,b_type INTEGER,mime TEXT,submime TEXT,b_size INTEGER,b_newpoint INTEGER,b_download_times INTEGER,b_sharer TEXT,b_sharer_uid TEXT,c_c_ar TEXT,custom_desc TEXT,sub_type INTEGER default 0,b_price INTEGER default 0,b_new_price INTEGER default 0,b_w_price INTEGER default 0,b_w_new_price INTEGER default 0,b_recom_content TEXT,b_booklive_style INTEGER default 0,b_category_count INTEGER default 0,c_tips TEXT,c_baoyueid TEXT,c_free_read_id TEXT,c_da_click TEXT, UNIQUE (uid,url) ON CONFLICT REPLACE ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS tmp_center_sub_index ON tmp_subscribe_item (url)");

			// One row per (uid, userid, type), replacing on conflict; the index leads with userid.
			db.execSQL("CREATE TABLE tmp_social_item ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, userid TEXT NOT NULL, type INTEGER, content TEXT, di1 INTEGER, di2 INTEGER, ds1 TEXT, ds2 TEXT,  UNIQUE (uid,userid,type) ON CONFLICT REPLACE ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS tmp_social_index ON tmp_social_item (userid,uid,type)");

			// One row per (uid, p_category), replacing on conflict.
			db.execSQL("CREATE TABLE tmp_ad_items ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, p_category INTEGER, category TEXT, content TEXT, u_time INTEGER, expires INTEGER, state INTEGER, di1 INTEGER, di2 INTEGER, ds1 TEXT, ds2 TEXT,  UNIQUE (uid,p_category) ON CONFLICT REPLACE ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS tmp_ad_index ON tmp_ad_items (uid,p_category)");

			// One row per (gid, uuid) pair, replacing on conflict.
			db.execSQL("CREATE TABLE tmp_information_flow_uuid_items ( _id INTEGER PRIMARY KEY AUTOINCREMENT, gid TEXT NOT NULL, uuid TEXT, add_time INTEGER default 0,  UNIQUE (gid,uuid) ON CONFLICT REPLACE ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS tmp_information_flow_uuid_index ON tmp_information_flow_uuid_items (gid,uuid)");
			
			// The unique key on gid alone keeps a single refresh-time row per gid; a new insert
			// replaces it.
			db.execSQL("CREATE TABLE tmp_information_flow_refresh_time_items ( _id INTEGER PRIMARY KEY AUTOINCREMENT, gid TEXT NOT NULL, refresh_time INTEGER default 0, add_time INTEGER default 0,  UNIQUE (gid) ON CONFLICT REPLACE ) ");
			db.execSQL("CREATE INDEX IF NOT EXISTS tmp_information_flow_refresh_time_index ON tmp_information_flow_refresh_time_items (gid)");
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * IF EXISTS lets the drop run when some tables were never created. The six names must match
	 * those that createTables builds, or a leftover table would make recreation fail.
	 */
	private void dropTables(SQLiteDatabase db) {
		try {
			db.execSQL(" drop table if exists  " + TMP_ARTICLE_TABLE);
			db.execSQL(" drop table if exists  " + TMP_SUBSCRIBE_ITEM_TABLE);
			db.execSQL(" drop table if exists  " + TMP_SOCIAL_ITEM_TABLE);
			db.execSQL(" drop table if exists  " + TMP_AD_ITEMS_TABLE);
			db.execSQL(" drop table if exists  " + TMP_INFORMATION_FLOW_UUID_ITEMS_TABLE);
			db.execSQL(" drop table if exists  " + TMP_INFORMATION_FLOW_REFRESH_TIME_ITEMS_TABLE);
		} catch (SQLiteException ex) {
			ex.printStackTrace();
		}
	}
}
