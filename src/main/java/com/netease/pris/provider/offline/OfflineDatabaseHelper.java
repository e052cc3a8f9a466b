/*
 * Opens offline_pris.db at schema version 4 through one shared helper and defines its off_article
 * table. A new database gets the full table and index from createTables. An older file is brought
 * forward by onUpgrade, which adds the missing columns step by step with ALTER TABLE statements
 * built in addColumn.
 */
package com.netease.pris.provider.offline;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class OfflineDatabaseHelper extends SQLiteOpenHelper {
	public static final String OFF_ARTICLE_TABLE = "off_article";

	/**
	 * Process-wide instance handed out by getInstance; the Context of the first caller builds it.
	 */
	private static OfflineDatabaseHelper instance = null;

	public static OfflineDatabaseHelper getInstance(Context context) {
		if (instance == null)
			instance = new OfflineDatabaseHelper(context);

		return instance;
	}

	protected OfflineDatabaseHelper(Context context) {
		super(context, "offline_pris.db", null, 4);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 创建离线数据库
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The cases fall through, so each older version runs every later step. From 1, all three
		// column groups are added. From 2, the bump and then the sub columns are added. From 3,
		// only the sub columns are added. Any other old version changes nothing.
		switch (oldVersion) {
		case 1:
			addAccessColumns(db, oldVersion);
		case 2:
			addBumpColumns(db, oldVersion);
		case 3:
			addSubColumns(db, oldVersion);
			break;
		default:
			break;
		}
	}
	
	private void addSubColumns(SQLiteDatabase db,int oldVersion) {
		addColumn(db, OFF_ARTICLE_TABLE, "sub_id", " TEXT");
		addColumn(db, OFF_ARTICLE_TABLE, "sub_title", " TEXT");
	}
	
	private void addBumpColumns(SQLiteDatabase db,int oldVersion) {
		addColumn(db, OFF_ARTICLE_TABLE, "bump_c", " INTEGER default 0");
		addColumn(db, OFF_ARTICLE_TABLE, "special_img", " TEXT");
	}

	private void addAccessColumns(SQLiteDatabase db, int oldVersion) {
		addColumn(db, OFF_ARTICLE_TABLE, "access_c",
				" INTEGER default 0");
		addColumn(db, OFF_ARTICLE_TABLE, "imgs_c",
				" INTEGER default 0");
		addColumn(db, OFF_ARTICLE_TABLE, "a_type",
				" INTEGER default 0");
		addColumn(db, OFF_ARTICLE_TABLE, "slogan", " TEXT");

	}

	/**
	 * Builds, for example, "ALTER TABLE off_article ADD COLUMN sub_id  TEXT", since the type
	 * strings carry their own leading space. An SQLiteException from execSQL is not caught here
	 * and leaves onUpgrade.
	 */
	private static void addColumn(SQLiteDatabase db, String table,
			String column, String type) {
		StringBuffer sb = new StringBuffer();
		sb.append("ALTER TABLE").append(' ');
		sb.append(table).append(' ');
		sb.append("ADD COLUMN").append(' ');
		sb.append(column).append(' ');
		sb.append(type);
		db.execSQL(sb.toString());
	}

	/**
	 * 创建离线Table
	 * 
	 * @param db
	 */
	void createTables(SQLiteDatabase db) {

		try {
			// Holds every column the upgrade steps add, so a fresh version-4 database needs no
			// onUpgrade. Inserting a row with an existing (uid, sub_id_hash, a_hash) replaces the
			// old row.
			db.execSQL("CREATE TABLE off_article ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, sub_id_hash INTEGER default 0,a_hash INTEGER default 0,title TEXT,author TEXT, content TEXT,duration INTEGER default 0,e_style TEXT,img TEXT,img_thumb TEXT,img_size INTEGER default 0,time INTEGER,link TEXT,read BOOL default false,templete TEXT,user TEXT,user_img TEXT,r_user TEXT,r_user_img TEXT,create_t INTEGER default 0,access_t INTEGER default 0,type INTEGER default 0,detail TEXT,other TEXT,access_c  INTEGER default 0,imgs_c  INTEGER default 0,a_type INTEGER default 0,slogan  TEXT,bump_c INTEGER default 0,special_img TEXT,sub_title TEXT,sub_id TEXT, UNIQUE (uid,sub_id_hash,a_hash) ON CONFLICT REPLACE ) ");
			
			// Indexes the same three columns as the unique key. An SQLiteException from either
			// statement is caught and dropped, and onCreate returns normally.
			db.execSQL("CREATE INDEX off_article_index ON off_article (uid,sub_id_hash,a_hash)");
		} catch (SQLiteException ex) {
		}
	}
}
