/*
 * Creates and migrates the SQLite schema behind the app's data: subscriptions, books and the
 * shelf, accounts and weibo bindings, the message center, mail push, caches, ads, alarms and
 * reading history. A shared helper from getInstance opens "pris.db" at schema version 42. On an
 * empty file onCreate runs createTables. On an older file onUpgrade walks a fall-through switch
 * that applies one step per stored version up to 41. Every step receives the original stored
 * version, and many steps use it to skip columns that an earlier step in the same run already
 * produced by recreating the whole table.
 */
package com.netease.pris.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.util.PDEEngine;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Plain SQLiteOpenHelper subclass; besides the schema work it keeps one shared helper in a static
 * field and one Context for password encryption during the upgrade.
 */
public class PrisDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Read only by encryptStoredPasswords, which passes it to PDEEngine.PEncrypt when rewriting
     * stored account passwords.
     */
    Context context;

    /**
     * Version handed to SQLiteOpenHelper; raising it makes onUpgrade run for existing files. A new
     * version needs a case for the previous value in the onUpgrade switch, and createTables must
     * still build the same final schema, because fresh installs never run the upgrade steps.
     */
    private static final int DB_VERSION = 42;

    /**
     * Lowest stored version that onUpgrade migrates step by step; any older file has its tables
     * dropped and recreated, so its rows are lost.
     */
    private static final int ALTER_FUC_RENAME_SAFE_VER = 5;

    /**
     * 缓存Helper，防止打开多次
     */
    private static PrisDatabaseHelper instance = null;

    /**
     * 打开时获取一个实例
     */
    public static PrisDatabaseHelper getInstance(Context context) {
        // Only the first call creates the helper; the Context it receives is kept for the life of
        // the process, and later calls ignore their argument.
        if (null == instance) {
            instance = new PrisDatabaseHelper(context);
        }
        return instance;
    }

    private PrisDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    /**
     * Every helper built here opens the same "pris.db" at DB_VERSION, so calling this directly
     * bypasses the shared instance but not the schema.
     */
    public PrisDatabaseHelper(Context context) {
        this(context, "pris.db", null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the file has no schema yet, and resetDatabase calls it again after dropping
        // tables, so createTables has to build the full current schema on its own.
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // Equal versions need no work. A stored version above the code's, or one below
        // ALTER_FUC_RENAME_SAFE_VER, is handled by dropping the tables and recreating the current
        // schema; only versions 5 through 41 are migrated in place.
        if (oldVer == newVer) {
            return;
        } else if (oldVer > newVer) {
            resetDatabase(db);
        } else if (oldVer < ALTER_FUC_RENAME_SAFE_VER) {
            resetDatabase(db);
        } else {
            // each step falls through to the next one
            switch (oldVer) {
                // Example: a file at version 30 enters at case 30, runs upgradeSeqAndSearch and
                // then every later step through addRecommendBookColumn, ending at 42. oldVer stays
                // 30 in each call, so guards such as oldVer >= 13 hold throughout. A file at
                // version 5 runs every step instead, including rebuildCoreTables at 12.
                case 5:
                    upgradeWeiboSyncColumns(db, oldVer);
                case 6:
                    upgradeAccountRefresh(db, oldVer);
                case 7:
                    upgradeOfflineTable(db, oldVer);
                case 8:
                    upgradeFontsAndRefresh(db, oldVer);
                case 9:
                    migrateWeiboAccounts(db, oldVer);
                case 10:
                    upgradeAdsAndSubscribeColumns(db, oldVer);
                case 11:
                    upgradeWeiboPType(db, oldVer);
                case 12:
                    // For files at 12 or lower this recreates tmp_my_subscribe, tmp_my_book and
                    // msgcenter in their final form, which is why so many later steps add columns
                    // only when oldVer >= 13: adding a column the recreated table already has
                    // would make ALTER TABLE fail.
                    rebuildCoreTables(db, oldVer);
                case 13:
                    updateWeiboPTypeValues(db, oldVer);
                case 14:
                    addLastOtimeColumns(db, oldVer);
                case 15:
                    skipUpgradeStep(db, oldVer);
                case 16:
                    rebuildMailAndOffTables(db, oldVer);
                case 17:
                    addMailPushSenderAddrColumn(db, oldVer);
                case 18:
                    addSubmimeColumn(db, oldVer);
                case 19:
                    addSloganAndBonusColumns(db, oldVer);
                case 20:
                    upgradeAccountColumns(db, oldVer);
                case 21:
                    addWeiboUserIdColumn(db, oldVer);
                case 22:
                    addImgStateColumns(db, oldVer);
                case 23:
                    upgradeFontsAndSubscribeGp(db, oldVer);
                case 24:
                    addSubscribeConfigColumns(db, oldVer);
                // Version 25 has no step of its own and shares the headline rebuild with 26.
                case 25:
                case 26:
                    recreateHeadlineTable(db, oldVer);
                case 27:
                    addHeadlineFlagColumn(db, oldVer);
                case 28:
                    addBookliveStyleAndMigrateMsgCenter(db, oldVer);
                case 29:
                    addBaoyueIdColumn(db, oldVer);
                case 30:
                    upgradeSeqAndSearch(db, oldVer);
                case 31:
                    addMsgCenterPopupColumns(db, oldVer);
                case 32:
                    addHeadlineSubTypeColumn(db, oldVer);
                case 33:
                    addBaoyueFreeIdColumn(db, oldVer);
                case 34:
                    addAccessTimesColumn(db, oldVer);
                case 35:
                    createAlarmsTable(db, oldVer);
                case 36:
                    addFreeReadIdColumn(db, oldVer);
                case 37:
                    addThemeColumn(db, oldVer);
                case 38:
                    addClickCountColumn(db, oldVer);
                case 39:
                    createReadHistoryTables(db, oldVer);
                case 40:
                    rebuildShelfAndFattenReport(db, oldVer);
                case 41:
                    addRecommendBookColumn(db, oldVer);
                // Only values without a case reach here directly; every case above also ends here
                // after falling through, and nothing more is changed.
                default:
                    break;
            }
        }
    }

    /**
     * add column is_recommend_book in tmp_shelf_book table
     */
    private void addRecommendBookColumn(SQLiteDatabase db, int oldVer) {
        // Step 40 recreates tmp_shelf_book with is_recommend_book already present, so only a file
        // that started at 41 still lacks the column.
        if (oldVer >= 41) {
            addColumn(db, "tmp_shelf_book", "is_recommend_book", "text");
        }
    }

    /**
     * 重建tmp_shelf_book表,新建tmp_read_book_fatten_report_items表
     */
    private void rebuildShelfAndFattenReport(SQLiteDatabase db, int oldVer) {
        // Dropping tmp_shelf_book discards all shelf rows; createTmpShelfBookTable then inserts
        // its default row again. The fatten report table is created without a drop, so this step
        // expects it to be absent.
        dropTable(db, "tmp_shelf_book");
        createTmpShelfBookTable(db);
        db.execSQL("CREATE TABLE tmp_read_book_fatten_report_items ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT NOT NULL, book_id TEXT NOT NULL, article_id TEXT NOT NULL  ) ");
    }

    private void createReadHistoryTables(SQLiteDatabase db, int oldVer) {
        // For files that began below 13, step 12 already created tmp_my_subscribe with category.
        if (oldVer >= 13) {
            addColumn(db, "tmp_my_subscribe", "category", "text");
        }

        // These three tables use the same definitions as createTables and are created without a
        // drop, so they must not exist yet.
        db.execSQL("CREATE TABLE read_history_article ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, title TEXT,article_id TEXT,read_time TEXT,article_template TEXT,article_mUrl TEXT, UNIQUE (article_id) ON CONFLICT REPLACE ) ");

        db.execSQL("CREATE TABLE read_history_subscribe_item ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, title TEXT,b_author TEXT,read_time TEXT, UNIQUE (uid) ON CONFLICT REPLACE ) ");

        db.execSQL("CREATE TABLE tmp_read_book_duration_items ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT NOT NULL, book_id TEXT NOT NULL, duration INTEGER default 0  ) ");
    }

    private void addClickCountColumn(SQLiteDatabase db, int oldVer) {
        // tmp_my_book from step 12 already carries click_count when the file began below 13.
        if (oldVer >= 13) {
            addColumn(db, "tmp_my_book", "click_count", "text");
        }
    }

    private void addThemeColumn(SQLiteDatabase db, int oldVer) {
        // Same guard as the other tmp_my_book additions: theme is part of the table step 12
        // creates.
        if (oldVer >= 13) {
            addColumn(db, "tmp_my_book", "theme", "text");
        }
    }

    private void addFreeReadIdColumn(SQLiteDatabase db, int oldVer) {
        // free_read_id is likewise already present when step 12 rebuilt tmp_my_book.
        if (oldVer >= 13) {
            addColumn(db, "tmp_my_book", "free_read_id", "text");
        }
    }

    private void createAlarmsTable(SQLiteDatabase db, int oldVer) {
        // Dropping first lets this step run whether or not alarms exists. UNIQUE
        // (account,c_id,c_type) ON CONFLICT IGNORE keeps the first alarm for a key and silently
        // drops later inserts with that key.
        dropTable(db, "alarms");
        String sql = "CREATE TABLE alarms ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL, c_id TEXT NOT NULL, c_type INTEGER default 0,c_a_time INTEGER,c_flag INTEGER default 0,c_data TEXT, UNIQUE (account,c_id,c_type) ON CONFLICT IGNORE ) ";
        db.execSQL(sql);

        // msgcenter as created at step 12 by createMsgCenterTableWithPopup already has notify_time
        // and c_action.
        if (oldVer >= 13) {
            addColumn(db, "msgcenter", "notify_time", "INTEGER default 0");
            addColumn(db, "msgcenter", "c_action", "TEXT");
        }

    }

    private void addAccessTimesColumn(SQLiteDatabase db, int oldVer) {
        // Existing rows get access_times 0 from the column default.
        if (oldVer >= 13) {
            addColumn(db, "tmp_my_book", "access_times", "integer default 0");
        }
    }

    private void addBaoyueFreeIdColumn(SQLiteDatabase db, int oldVer) {
        // baoyue_free_id is part of the tmp_my_book definition used at step 12.
        if (oldVer >= 13) {
            addColumn(db, "tmp_my_book", "baoyue_free_id", "text");
        }
    }

    private void addHeadlineSubTypeColumn(SQLiteDatabase db, int oldVer) {
        // headline is recreated at step 25 or 26 with c_sub_type, so only files that began at 27
        // or later need the column.
        if (oldVer >= 27) {
            addColumn(db, "headline", "c_sub_type", "integer default 0");
        }
    }

    private void addMsgCenterPopupColumns(SQLiteDatabase db, int oldVer) {
        // popup and hidden are already in the msgcenter built at step 12; later files get them
        // here, including the table rebuilt without them at step 28.
        if (oldVer >= 13) {
            addColumn(db, "msgcenter", "popup", "integer default 0");
            addColumn(db, "msgcenter", "hidden", "integer default 0");
        }
    }

    private void upgradeSeqAndSearch(SQLiteDatabase db, int oldVer) {
        if (oldVer >= 13) {
            // Example: a magazine row, whose sub_type equals Subscribe.SUB_TYPE_MAG, with seq 7
            // becomes seq 2007; other rows keep their seq. The constant is concatenated into the
            // SQL as a number.
            db.execSQL("UPDATE tmp_my_book SET seq = seq + 2000 WHERE sub_type =" + Subscribe.SUB_TYPE_MAG);
        }
        // Search history is discarded and rebuilt with the UNIQUE (account,content,other) replace
        // rule.
        dropTable(db, "search");
        createSearchTable(db);
    }

    private void addBaoyueIdColumn(SQLiteDatabase db, int oldVer) {
        if (oldVer >= 13) {
            addColumn(db, "tmp_my_book", "baoyue_id", "text");
        }
    }

    private void addBookliveStyleAndMigrateMsgCenter(SQLiteDatabase db, int oldVer) {
        // booklive_style defaults to 0 for existing books.
        if (oldVer >= 13) {
            addColumn(db, "tmp_my_book", "booklive_style", "integer default 0");
        }

        if (oldVer >= 13) {
            // Rebuilds msgcenter by creating msgcenter_tmp, copying the twelve shared columns,
            // dropping the old table and renaming the copy. The copy must precede the drop, and
            // the rename works only once the name msgcenter is free. The indexes keep the names
            // built from msgcenter_tmp. The rebuilt table lacks popup, hidden, notify_time and
            // c_action, which steps 31 and 35 add back under the same guard.
            String newTable = "msgcenter_tmp";
            createMsgCenterTable(db, newTable);
            copyMsgCenterRows(db, newTable);
            dropTable(db, "msgcenter");

            StringBuffer sb = new StringBuffer();
            sb.append(" ALTER TABLE ").append(newTable).append(" RENAME TO ").append("msgcenter");
            db.execSQL(sb.toString());
        }
    }

    private void addHeadlineFlagColumn(SQLiteDatabase db, int oldVer) {
        if (oldVer >= 27) {
            // headline from step 25 or 26 already has c_flag.
            addColumn(db, "headline", "c_flag", "integer");
        }

        if (oldVer >= 13) {
            // Removes the tmp_my_subscribe row with uid '-2'; the default row that
            // createTmpMySubscribeTable inserts uses '-1' and stays.
            db.execSQL("delete from tmp_my_subscribe where uid='-2'");
        }
    }

    private void recreateHeadlineTable(SQLiteDatabase db, int oldVer) {
        // All headline rows are discarded; the definition matches the one in createTables, and the
        // two must stay identical.
        dropTable(db, "headline");
        String sql = "CREATE TABLE headline ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, sub_id_hash INTEGER default 0,title TEXT,img_thumb TEXT,time INTEGER,read BOOL default false,templete TEXT,type INTEGER default 0,access_c INTEGER default 0,sub_id TEXT,sub_title TEXT,e_style TEXT,a_type INTEGER default 0,bump_c INTEGER default 0,content TEXT,link TEXT,other TEXT,s_seq INTEGER default 0,c_flag INTEGER,c_sub_type INTEGER, UNIQUE (uid,sub_id_hash) ON CONFLICT IGNORE ) ";
        db.execSQL(sql);

        if (oldVer >= 13) {
            // b_sec_state is part of the tmp_my_book built at step 12.
            addColumn(db, "tmp_my_book", "b_sec_state", "integer default 0");
        }

        // Deletes bindings with type_weibo 8 outright; step 20, which runs earlier in the same
        // pass, only marked them invalid.
        db.execSQL("DELETE FROM weibo_account WHERE type_weibo =8");
    }

    private void addSubscribeConfigColumns(SQLiteDatabase db, int oldVer) {
        if (oldVer >= 13) {
            // tmp_my_subscribe and tmp_my_book both gain config with default 0 unless step 12
            // already created it.
            addColumn(db, "tmp_my_subscribe", "config", "integer default 0");
        }

        if (oldVer >= 13) {
            addColumn(db, "tmp_my_book", "config", "integer default 0");
        }
    }

    private void upgradeFontsAndSubscribeGp(SQLiteDatabase db, int oldVer) {
        if (oldVer >= 9) {
            // A fonts table recreated at step 8 in this run already includes featured.
            addColumn(db, "fonts", "featured", "integer default 0");
        }

        // Every tmp_my_subscribe row with a positive gp is set to -1, the group value the default
        // row uses; rows with gp 0 or below are untouched. Example: gp 3 becomes -1.
        ContentValues gp = new ContentValues();
        gp.put("gp", Integer.valueOf(-1));
        db.update("tmp_my_subscribe", gp, "gp>0", null);

        // account_sub_info is emptied and recreated; UNIQUE (category,account) ON CONFLICT REPLACE
        // keeps one row per account and category.
        dropTable(db, "account_sub_info");
        createAccountSubInfoTable(db);

        if (oldVer >= 13) {
            // These four subscription columns are in the step 12 definition, so they are added
            // only for files that skipped that rebuild.
            addColumn(db, "tmp_my_subscribe", "bg_color", "integer default 0");
            addColumn(db, "tmp_my_subscribe", "img_logo", "text");
            addColumn(db, "tmp_my_subscribe", "sub_title", "text");
            addColumn(db, "tmp_my_subscribe", "sub_type", "integer default 0");
        }
        if (oldVer >= 13) {
            addColumn(db, "tmp_my_book", "sub_type", "integer default 0");
        }
    }

    private void addImgStateColumns(SQLiteDatabase db, int oldVer) {
        if (oldVer >= 13) {
            // img_state is added to both tables under the same rule, as step 12 creates both with
            // it.
            addColumn(db, "tmp_my_book", "img_state", "integer default 0");
        }
        if (oldVer >= 13) {
            addColumn(db, "tmp_my_subscribe", "img_state", "integer default 0");
        }
    }

    private void addWeiboUserIdColumn(SQLiteDatabase db, int oldVer) {
        // No upgrade step recreates weibo_account, so the column is added without a version guard.
        // The update then marks bindings of type 2 or 3 whose p_type is 0 as invalid.
        addColumn(db, "weibo_account", "userid", "text");
        db.execSQL("UPDATE weibo_account SET valid = 0 WHERE (type_weibo = 2 OR type_weibo = 3) AND p_type=0");
    }

    private void upgradeAccountColumns(SQLiteDatabase db, int oldVer) {
        // account is never recreated during an upgrade, so these columns need no guard; the
        // default gives every existing account a_type 0.
        addColumn(db, "account", "a_third_info", "text");
        addColumn(db, "account", "a_type", "integer default 0");
        addColumn(db, "account", "a_info", "text");
        // Marks type 8 bindings invalid; step 26 later deletes them.
        db.execSQL("UPDATE weibo_account SET valid = 0 WHERE type_weibo =8");

        // Dropping social_local_msg also removes its trigger in SQLite, so
        // createSocialLocalMsgTable can create both again.
        dropTable(db, "social_local_msg");
        createSocialLocalMsgTable(db);
    }

    private void addSloganAndBonusColumns(SQLiteDatabase db, int oldVer) {
        if (oldVer >= 13) {
            // slogan goes to subscriptions and the bonus fields to msgcenter; both sets are
            // already present after step 12.
            addColumn(db, "tmp_my_subscribe", "slogan", "TEXT");
        }
        if (oldVer >= 13) {
            addColumn(db, "msgcenter", "bonuscode", "TEXT");
            addColumn(db, "msgcenter", "bonustype", "TEXT");
            addColumn(db, "msgcenter", "aid", "TEXT");
        }
        // Bindings of type 6 are deleted rather than marked invalid.
        db.execSQL("DELETE FROM weibo_account WHERE type_weibo =6");
    }

    private void addSubmimeColumn(SQLiteDatabase db, int oldVer) {
        if (oldVer >= 13) {
            // submime is part of the tmp_my_book that step 12 creates.
            addColumn(db, "tmp_my_book", "submime", "TEXT");
        }
    }

    private void addMailPushSenderAddrColumn(SQLiteDatabase db, int oldVer) {
        // mailPush is recreated at step 16 with s_addr, so only a file that began at 17 or later
        // lacks it.
        if (oldVer >= 17) {
            addColumn(db, "mailPush", "s_addr", "TEXT");
        }
    }

    private void rebuildMailAndOffTables(SQLiteDatabase db, int oldVer) {
        // Both tables are dropped and recreated, losing their rows; SQLite drops a table's indexes
        // and triggers with it, so the create methods can reuse the same index and trigger names.
        dropTable(db, "mailPush");
        dropTable(db, "off_my_subscribe");
        createMailPushTable(db);
        createOffMySubscribeTable(db);

        if (oldVer >= 13) {
            // These tmp_my_subscribe columns are all in the step 12 definition.
            addColumn(db, "tmp_my_subscribe", "new_a_count", "INTEGER");
            addColumn(db, "tmp_my_subscribe", "last_o_aid", "TEXT");
            addColumn(db, "tmp_my_subscribe", "last_o_atime", "INTEGER");
            addColumn(db, "tmp_my_subscribe", "pinyin", "TEXT");
        }
        if (oldVer >= 13) {
            // The tmp_my_book additions follow the same version guard.
            addColumn(db, "tmp_my_book", "custom", "TEXT");
            addColumn(db, "tmp_my_book", "bc_url", "TEXT");
            addColumn(db, "tmp_my_book", "b_type", "INTEGER");
            addColumn(db, "tmp_my_book", "bl_path", "TEXT");
            addColumn(db, "tmp_my_book", "bc_detail", "TEXT");
            addColumn(db, "tmp_my_book", "pinyin", "TEXT");
        }

        // conver is never recreated during an upgrade, so time is added without a guard.
        addColumn(db, "conver", "time", "INTEGER");

        if (oldVer >= 13) {
            // SQLite accepts NOT NULL in ALTER TABLE ADD COLUMN only because a default is given;
            // existing rows get 0.
            addColumn(db, "msgcenter", "updated", "INTEGER NOT NULL default 0 ");
        }

    }

    /**
     * Version 15 needs no schema change; control falls through to step 16.
     */
    private void skipUpgradeStep(SQLiteDatabase db, int oldVer) {
    }

    private void addLastOtimeColumns(SQLiteDatabase db, int oldVer) {
        // last_otime is added to both tables, each of which step 12 already builds with it.
        if (oldVer >= 13) {
            addColumn(db, "tmp_my_subscribe", "last_otime", "INTEGER");
            addColumn(db, "tmp_my_book", "last_otime", "INTEGER");
        }
    }

    private void updateWeiboPTypeValues(SQLiteDatabase db, int oldVer) {
        // Runs after step 11 added p_type with default 0: types 5, 7, 8 and -2 get p_type 33, type
        // 2 gets 0, and all others keep 0.
        db.execSQL("UPDATE weibo_account SET p_type = 33 WHERE type_weibo IN (5,7,8,-2)");

        db.execSQL("UPDATE weibo_account SET p_type = 0 WHERE type_weibo =2");
    }

    private void rebuildCoreTables(SQLiteDatabase db, int oldVer) {
        // Both indexes are created before the drops and without IF NOT EXISTS, so a file at 12 or
        // lower must not already have subscribeIdIndex or cacheUrlIndex.
        createSubscribeIndex(db);
        createCacheUrlIndex(db);

        // Each recreate discards the table's rows; the two create methods insert their default
        // '-1' rows again.
        dropTable(db, "tmp_my_subscribe");
        createTmpMySubscribeTable(db);

        dropTable(db, "tmp_my_book");
        createTmpMyBookTable(db);

        dropTable(db, "msgcenter");
        createMsgCenterTableWithPopup(db, "msgcenter");

        // These alter account and weibo_account in place instead of recreating them, so existing
        // logins and bindings survive this step.
        encryptStoredPasswords(db);
        addWeiboSyncColumns(db);
    }

    private void upgradeWeiboPType(SQLiteDatabase db, int oldVer) {
        // p_type is added with default 0, the value step 13 then overwrites for chosen types.
        addWeiboPTypeColumn(db);
    }

    private void upgradeAdsAndSubscribeColumns(SQLiteDatabase db, int oldVer) {
        // Cached ads are discarded, and subscribe gains its offline columns from the offline
        // table.
        dropTable(db, "ads");
        createAdsTable(db);
        addSubscribeOffColumns(db);
    }

    private void migrateWeiboAccounts(SQLiteDatabase db, int oldVer) {
        // Runs once weibo_account holds rows for each account; the copy logic lives in
        // migrateWeiboAccountsToAccount.
        migrateWeiboAccountsToAccount(db);
    }

    private void upgradeFontsAndRefresh(SQLiteDatabase db, int oldVer) {
        // Existing accounts get refresh 0; fonts is emptied and recreated with featured already in
        // place.
        addAccountRefreshColumn(db);
        dropTable(db, "fonts");
        createFontsTable(db);
    }

    private void upgradeOfflineTable(SQLiteDatabase db, int oldVer) {
        // Rebuilds offline while keeping its rows and ids.
        recreateOfflineTable(db);
    }

    private void upgradeAccountRefresh(SQLiteDatabase db, int oldVer) {
        // Existing subscriptions get refresh 0.
        addSubscribeRefreshColumn(db);
    }

    private void upgradeWeiboSyncColumns(SQLiteDatabase db, int oldVer) {
        // Despite the name, this step only seeds subscribe.seq.
        updateSubscribeSeq(db);
    }

    private void resetDatabase(SQLiteDatabase db) {
        // Drops the listed tables and then builds the full current schema, so all their data is
        // lost.
        dropAllTables(db);
        onCreate(db);
    }

    private void dropAllTables(SQLiteDatabase db) {
        // Each drop uses IF EXISTS, so a missing table does not fail; any other SQLiteException
        // ends the sequence at that table and is only printed, leaving later tables in place.
        try {
            dropTable(db, "account");
            dropTable(db, "weibo_account");
            dropTable(db, "subscribe");
            dropTable(db, "cachetabable");
            dropTable(db, "favorite");
            dropTable(db, "config");
            dropTable(db, "search");
            dropTable(db, "conver");
            dropTable(db, "article_status");
            dropTable(db, "offline");
            dropTable(db, "fonts");
            dropTable(db, "temp_subcribe");
            dropTable(db, "temp_article");
            dropTable(db, "temp_comment");
            dropTable(db, "temp_search");

            dropTable(db, "Book");
            dropTable(db, "BookTocCatalog");
            dropTable(db, "BookMarks");
            dropTable(db, "BookTags");
            dropTable(db, "BookSection");

            dropTable(db, "ads");

            dropTable(db, "msgcenter");

            dropTable(db, "tmp_my_subscribe");
            dropTable(db, "tmp_my_book");
            dropTable(db, "off_my_subscribe");
            dropTable(db, "mailPush");
            dropTable(db, "account_sub_info");

            dropTable(db, "headline");
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drop table
     */
    private static void dropTable(SQLiteDatabase db, String tableName) {
        // IF EXISTS makes the call a no-op when the table is absent. The name is concatenated into
        // the SQL, so callers pass fixed table names.
        String sql = " drop table if exists " + tableName;
        db.execSQL(sql);
    }

    /**
     * 向表中增加一个column
     * 
     * @param db
     * @param table
     *            表名
     * @param column
     *            列名
     * @param type
     *            列类型
     */
    private static void addColumn(SQLiteDatabase db, String table, String column, String type) {
        // Produces, for example, "ALTER TABLE tmp_my_book ADD COLUMN theme text". SQLite rejects a
        // column that already exists and execSQL then throws, which aborts the upgrade; this is
        // why the steps guard their calls on oldVer.
        StringBuffer buffer = new StringBuffer();
        buffer.append("ALTER TABLE").append(' ').append(table).append(' ').append("ADD COLUMN").append(' ').append(column)
                .append(' ').append(type);

        String sql = buffer.toString();
        db.execSQL(sql);
    }

    /**
     * Builds the complete current schema for an empty database. Any table or column added through
     * an upgrade step must also appear here, since new installs and resets never run onUpgrade.
     * skipCreateStepTwo and skipCreateStep do nothing.
     */
    void createTables(SQLiteDatabase db) {
        createAccountTable(db);
        createWeiboAccountTable(db);
        createSubscribeTable(db);
        createFavoriteTable(db);
        createCacheTable(db);
        createConfigTable(db);
        createSearchTable(db);
        createArticleStatusTable(db);
        createConverTable(db);
        createOfflineTable(db);
        createFontsTable(db);
        createTempSubscribeTable(db);
        createTempCommentTable(db);
        createTempArticleTable(db);
        createTempSearchTable(db);

        createAdsTable(db);

        createTmpMySubscribeTable(db);

        createTmpMyBookTable(db);

        // msgcenter is created directly in its final form, with popup, hidden, notify_time and
        // c_action.
        createMsgCenterTableWithPopup(db, "msgcenter");
        createMailPushTable(db);
        skipCreateStepTwo(db);
        skipCreateStep(db);
        createOffMySubscribeTable(db);

        createSocialLocalMsgTable(db);

        createAccountSubInfoTable(db);

        // Same headline definition as recreateHeadlineTable; a change to one must go to the other.
        String sql = "CREATE TABLE headline ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, sub_id_hash INTEGER default 0,title TEXT,img_thumb TEXT,time INTEGER,read BOOL default false,templete TEXT,type INTEGER default 0,access_c INTEGER default 0,sub_id TEXT,sub_title TEXT,e_style TEXT,a_type INTEGER default 0,bump_c INTEGER default 0,content TEXT,link TEXT,other TEXT,s_seq INTEGER default 0,c_flag INTEGER,c_sub_type INTEGER, UNIQUE (uid,sub_id_hash) ON CONFLICT IGNORE ) ";
        db.execSQL(sql);

        // alarms表
        sql = "CREATE TABLE alarms ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL, c_id TEXT NOT NULL, c_type INTEGER default 0,c_a_time INTEGER,c_flag INTEGER default 0,c_data TEXT, UNIQUE (account,c_id,c_type) ON CONFLICT IGNORE ) ";
        db.execSQL(sql);
        // 阅读历史记录
        sql = "CREATE TABLE read_history_article ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, title TEXT,article_id TEXT,read_time TEXT,article_template TEXT,article_mUrl TEXT, UNIQUE (article_id) ON CONFLICT REPLACE ) ";
        db.execSQL(sql);

        sql = "CREATE TABLE read_history_subscribe_item ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, title TEXT,b_author TEXT,read_time TEXT, UNIQUE (uid) ON CONFLICT REPLACE ) ";
        db.execSQL(sql);

        sql = "CREATE TABLE tmp_read_book_duration_items ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT NOT NULL, book_id TEXT NOT NULL, duration INTEGER default 0  ) ";
        db.execSQL(sql);

        // tmp book shelf table
        createTmpShelfBookTable(db);

        sql = "CREATE TABLE tmp_read_book_fatten_report_items ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT NOT NULL, book_id TEXT NOT NULL, article_id TEXT NOT NULL  ) ";
        db.execSQL(sql);
    }

    /**
     * create AccountSubInfo Table
     */
    private void createAccountSubInfoTable(SQLiteDatabase db) {
        // UNIQUE (category,account) ON CONFLICT REPLACE: saving a category again for the same
        // account replaces the earlier row.
        String sql = "CREATE TABLE account_sub_info ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL default NONE,category INTEGER default 0,r_time INTEGER default 0,u_time INTEGER default 0,last_read_ids TEXT,data1 TEXT, UNIQUE (category,account) ON CONFLICT REPLACE ) ";

        db.execSQL(sql);
    }

    /**
     * create SocialLocalMsg Table
     */
    void createSocialLocalMsgTable(SQLiteDatabase db) {
        // UNIQUE (account,touser,c_time) ON CONFLICT REPLACE: a message with the same account,
        // recipient and time replaces the stored one.
        String sql = " CREATE TABLE social_local_msg ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, content TEXT, json TEXT, touser TEXT NOT NULL, c_time INTEGER, state INTEGER,  UNIQUE (account,touser,c_time) ON CONFLICT REPLACE) ";
        db.execSQL(sql);

        // TRIGGER: once over 100 rows, drop messages older than ten days before the new one
        sql = " CREATE TRIGGER IF NOT EXISTS s_local_msg_trigger AFTER  INSERT ON social_local_msg  WHEN (select count(*) from social_local_msg) > 100 BEGIN \tdelete from social_local_msg where c_time < (new.c_time-864000000); END ";
        // The count is checked after the insert, and only rows older than the window are removed,
        // so the table can stay above 100 rows while all of them are recent.
        db.execSQL(sql);

    }

    /**
     * Duplicate the msg center table content from msgcenter to dest table.
     */
    void copyMsgCenterRows(SQLiteDatabase db, String destTableName) {

        // Lists the twelve columns createMsgCenterTable defines, so the source msgcenter must have
        // every one of them; _id is copied too, keeping row ids. OR IGNORE skips any row that
        // would break the destination's UNIQUE (account,pushid) rule instead of failing.
        String[] fields = { "_id", "account", "msgid", "pushid", "push", "message", "bonuscode", "bonustype", "aid",
                "read", "updated", "reserve" };

        StringBuffer buffer = new StringBuffer();
        buffer.append("INSERT OR IGNORE INTO ");
        buffer.append(destTableName);
        buffer.append(" (");

        for (String field : fields) {
            buffer.append(field);
            buffer.append(',');
        }

        // Each loop leaves a trailing comma: the first is overwritten with ')' to close the column
        // list and the second with a space, giving "INSERT OR IGNORE INTO msgcenter_tmp
        // (_id,...,reserve) SELECT _id,...,reserve  FROM msgcenter".
        buffer.setCharAt(buffer.length() - 1, ')');
        buffer.append(" SELECT ");

        for (String field : fields) {
            buffer.append(field);
            buffer.append(',');
        }

        buffer.setCharAt(buffer.length() - 1, ' ');

        buffer.append(" FROM ");
        buffer.append("msgcenter");

        String sql = buffer.toString();
        db.execSQL(sql);
    }

    /**
     * create msg center table
     */
    void createMsgCenterTable(SQLiteDatabase db, String tableName) {

        // Index names are prefixed with the table name, so building msgcenter_tmp beside msgcenter
        // does not clash with msgcenter's own indexes.
        String sql = " CREATE TABLE " + tableName
                + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, msgid TEXT, pushid TEXT, push TEXT NOT NULL, message TEXT, bonuscode TEXT, bonustype TEXT, aid TEXT, read INTEGER, updated INTEGER NOT NULL, reserve TEXT,  UNIQUE (account,pushid) ON CONFLICT IGNORE )";
        db.execSQL(sql);
        db.execSQL("CREATE INDEX " + tableName + "msgIdIndex ON " + tableName + " (msgid)");
        db.execSQL("CREATE INDEX " + tableName + "pushIdIndex ON " + tableName + " (pushid)");
    }

    /**
     * create msg center table with popup, hidden, notify_time and c_action columns
     */
    void createMsgCenterTableWithPopup(SQLiteDatabase db, String tableName) {

        // Same columns as createMsgCenterTable plus popup, hidden, notify_time and c_action.
        // UNIQUE (account,pushid) ON CONFLICT IGNORE keeps the first row when a push id repeats
        // for an account.
        String sql = " CREATE TABLE " + tableName
                + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, msgid TEXT, pushid TEXT, push TEXT NOT NULL, message TEXT, bonuscode TEXT, bonustype TEXT, aid TEXT, read INTEGER, updated INTEGER NOT NULL, reserve TEXT, popup INTEGER, hidden INTEGER, notify_time INTEGER default 0, c_action TEXT,  UNIQUE (account,pushid) ON CONFLICT IGNORE )";
        db.execSQL(sql);
        db.execSQL("CREATE INDEX " + tableName + "msgIdIndex ON " + tableName + " (msgid)");
        db.execSQL("CREATE INDEX " + tableName + "pushIdIndex ON " + tableName + " (pushid)");
    }

    /**
     * create mail push table
     */
    void createMailPushTable(SQLiteDatabase db) {

        String mailPush = " CREATE TABLE mailPush ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, msgid TEXT, mailid TEXT, content TEXT, sender TEXT, s_addr TEXT, msg TEXT, attachment INTEGER, stat INTEGER, read INTEGER, time INTEGER, delete_stat INTEGER, reserve TEXT  ) ";
        db.execSQL(mailPush);
        // These index names are database-wide and created without IF NOT EXISTS, so callers drop
        // mailPush first or start from an empty database.
        db.execSQL("CREATE INDEX timeIndex ON mailPush (time)");
        db.execSQL("CREATE INDEX accountIndex ON mailPush (account)");
        db.execSQL("CREATE INDEX mailIdIndex ON mailPush (mailid)");
    }

    /**
     * Create tmp_my_subscribe table/trigger/index/data_add.
     */
    private void createTmpMySubscribeTable(SQLiteDatabase db) {

        // UNIQUE (uid,account) ON CONFLICT REPLACE: inserting an existing pair deletes the old row
        // and stores the new one with a fresh _id.
        db.execSQL("CREATE TABLE tmp_my_subscribe ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, title TEXT,content TEXT, img TEXT,img_thumb TEXT,img_state INTEGER,e_style TEXT,e_style_main INTEGER,custom TEXT,custom_id TEXT,link TEXT,subscribed BOOL default false,status INTEGER,gp INTEGER,rank REAL default 0,sub_count INTEGER,summary TEXT,update_freq TEXT,account TEXT NOT NULL default NONE,seq INTEGER,gp_name TEXT,offline BOOL,off_level INTEGER,lastaid TEXT,old_img TEXT,refresh INTEGER,updated INTEGER,need_update BOOL,page_url TEXT,last_otime INTEGER,new_a_count INTEGER,last_o_aid TEXT,last_o_atime INTEGER,pinyin TEXT,slogan TEXT,bg_color INTEGER,img_logo TEXT,sub_title TEXT,sub_type INTEGER default 0,config INTEGER default 0,category TEXT, UNIQUE (uid,account) ON CONFLICT REPLACE ) ");

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE INDEX IF NOT EXISTS ").append("sub_id_index").append(" ON ").append("tmp_my_subscribe")
                .append(" (").append("uid").append(',').append("account").append(')');
        db.execSQL(sb.toString());

        sb.setLength(0);
        // When img changes, the previous value is saved into old_img on the same row. Example: img
        // "a" updated to "b" leaves img "b" and old_img "a". The WHEN uses <>, so a change from or
        // to NULL yields NULL and the trigger does not fire.
        sb.append("CREATE TRIGGER IF NOT EXISTS ").append("update_my_sub_oldimg");
        sb.append(" UPDATE OF ").append("img").append(" ON ").append("tmp_my_subscribe").append(" WHEN old.[")
                .append("img").append("] <> new.[").append("img").append("] ").append(" BEGIN ")
                .append(" UPDATE ").append("tmp_my_subscribe").append(" SET ")
                .append("old_img").append("=old.[").append("img").append("] ").append(" WHERE ")
                .append("_id").append("=old.[").append("_id").append("]; ").append("END;");
        db.execSQL(sb.toString());

        sb.setLength(0);
        // Any change of lastaid sets need_update to 1, under the same NULL rule; nothing in this
        // class clears it again.
        sb.append("CREATE TRIGGER IF NOT EXISTS ").append("update_my_sub_need_update");
        sb.append(" UPDATE OF ").append("lastaid").append(" ON ").append("tmp_my_subscribe").append(" WHEN old.[")
                .append("lastaid").append("] <> new.[").append("lastaid").append("] ").append(" BEGIN ")
                .append(" UPDATE ").append("tmp_my_subscribe").append(" SET ")
                .append("need_update").append("=1").append(" WHERE ")
                .append("_id").append("=old.[").append("_id").append("]; ").append("END;");
        db.execSQL(sb.toString());

        // default row
        sb.setLength(0);
        // Default row: uid '-1', gp -1, subscribed 1; account takes its NONE default.
        sb.append("INSERT INTO ").append("tmp_my_subscribe").append("(").append("uid").append(",")
                .append("gp").append(",").append("subscribed").append(")")
                .append(" VALUES ('-1', -1, 1)");
        db.execSQL(sb.toString());
    }

    /**
     * off_my_subscribe. 当离线订阅数为0时,自动删除离线订阅数据
     */
    private void createOffMySubscribeTable(SQLiteDatabase db) {
        // UNIQUE (uid,ac_hash) ON CONFLICT IGNORE keeps the first row for a subscription and
        // account hash.
        String sql = "CREATE TABLE off_my_subscribe ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, ac_hash INTEGER,off_a_count INTEGER,off_l_time INTEGER,off_info TEXT,off_state INTEGER, UNIQUE (uid,ac_hash) ON CONFLICT IGNORE ) ";
        db.execSQL(sql);

        // Example: updating off_a_count from 2 to 0 deletes that row; inserting a row with 0 does
        // not, because the trigger fires only on UPDATE OF off_a_count.
        String trigger = "CREATE TRIGGER update_off_sub AFTER UPDATE OF off_a_count ON off_my_subscribe WHEN new.off_a_count=0 BEGIN DELETE FROM off_my_subscribe WHERE _id=old._id; END";

        db.execSQL(trigger);

        String sqlIndex = "CREATE INDEX off_my_sub_index ON off_my_subscribe(uid)";
        db.execSQL(sqlIndex);
    }

    /**
     * Does nothing; createTables still calls it.
     */
    private void skipCreateStep(SQLiteDatabase db) {
    }

    /**
     * Does nothing; createTables still calls it.
     */
    private void skipCreateStepTwo(SQLiteDatabase db) {
    }

    /**
     * Create tmp_my_book table/index/data_add.
     */
    private void createTmpMyBookTable(SQLiteDatabase db) {
        // Final tmp_my_book definition, with every column the upgrade steps add; it follows the
        // same UNIQUE (uid,account) replace rule as tmp_my_subscribe.
        db.execSQL("CREATE TABLE tmp_my_book ( _id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT NOT NULL, title TEXT,content TEXT, img TEXT,img_thumb TEXT,img_state INTEGER,e_style_main INTEGER,e_style TEXT,link TEXT,subscribed BOOL default false,status INTEGER,gp INTEGER,rank REAL default 0,sub_count INTEGER,summary TEXT,update_freq TEXT,account TEXT NOT NULL default NONE,b_author TEXT,seq INTEGER,gp_name TEXT,book_state INTEGER,updated INTEGER,refresh INTEGER,translator TEXT,page_url TEXT,mime TEXT,submime TEXT,buyhref TEXT,paydesc TEXT,last_otime INTEGER,pinyin TEXT,custom TEXT,bc_url TEXT,b_type INTEGER,bl_path TEXT,bc_detail TEXT,sub_type INTEGER default 0,config INTEGER default 0,b_sec_state INTEGER default 0,baoyue_id TEXT,booklive_style INTEGER default 0,baoyue_free_id TEXT,access_times INTEGER default 0,free_read_id TEXT,theme TEXT,click_count TEXT, UNIQUE (uid,account) ON CONFLICT REPLACE ) ");

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE INDEX IF NOT EXISTS ").append("book_id_index").append(" ON ")
                .append("tmp_my_book").append(" (").append("uid").append(',').append("account").append(')');
        db.execSQL(sb.toString());

        // default row
        sb.setLength(0);
        sb.append("INSERT INTO ").append("tmp_my_book").append("(").append("uid").append(",")
                .append("gp").append(",").append("subscribed").append(")")
                .append(" VALUES ('-1', -1, 1)");
        db.execSQL(sb.toString());
    }

    private void createTmpShelfBookTable(SQLiteDatabase db) {
        // New rows default to b_large_type 'book' and order_id -1; UNIQUE (uid,account) ON
        // CONFLICT REPLACE keeps one row per book and account.
        db.execSQL("CREATE TABLE tmp_shelf_book ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL default NONE,uid TEXT NOT NULL, title TEXT,content TEXT, img TEXT,b_author TEXT,gp_name TEXT,gp INTEGER,mime TEXT,submime TEXT,book_state INTEGER,b_type INTEGER,bl_path TEXT,update_time INTEGER,b_large_type TEXT NOT NULL default 'book',update_title TEXT,total_count INTEGER,total_percent INTEGER,read_count INTEGER,order_id INTEGER NOT NULL default -1,record_time INTEGER,b_small_type INTEGER,integrity INTEGER,source_type INTEGER,by_book_count INTEGER,by_book_action INTEGER,by_view_url TEXT,by_del_url TEXT,by_info TEXT,by_nonce TEXT,by_update INTEGER,update_count INTEGER,coner INTEGER,local_update_time INTEGER,progress_time INTEGER,zone_type INTEGER,is_recommend_book INTEGER, UNIQUE (uid,account) ON CONFLICT REPLACE ) ");

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE INDEX IF NOT EXISTS ").append("book_id_index").append(" ON ")
                .append("tmp_shelf_book").append(" (").append("uid").append(',').append("account")
                .append(')');
        db.execSQL(sb.toString());

        // default row
        sb.setLength(0);
        // The default row sets only uid '-1' and gp -1, as this table has no subscribed column.
        sb.append("INSERT INTO ").append("tmp_shelf_book").append("(").append("uid").append(",")
                .append("gp").append(")").append(" VALUES ('-1', -1)");
        db.execSQL(sb.toString());
    }

    void createAccountTable(SQLiteDatabase db) {
        // UNIQUE (name) ON CONFLICT REPLACE: saving an account with an existing name replaces the
        // whole row, including password and main.
        String sql = " CREATE TABLE account ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, password TEXT NOT NULL,last_login INTEGER, auot_login BOOL default true,main INTEGER default 0,other TEXT,first_login INTEGER default 0,refresh INTEGER default 0,etype INTEGER default 0,nickname TEXT,a_third_info TEXT,a_type INTEGER default 0,a_info TEXT, UNIQUE (name) ON CONFLICT REPLACE ) ";

        db.execSQL(sql);
    }

    void createWeiboAccountTable(SQLiteDatabase db) {
        // UNIQUE (name, account, type_weibo) ON CONFLICT REPLACE: one binding per name, app
        // account and type; migrateWeiboAccountsToAccount inserts copies under new account values.
        String sql = " CREATE TABLE weibo_account ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL, name TEXT NOT NULL, userid TEXT, last_login INTEGER, type_weibo INTEGER, token_weibo TEXT, secret_weibo TEXT, main_url TEXT, portrait_url TEXT, other TEXT,p_type INTEGER, sync_time INTEGER DEFAULT 0, sync_ed BOOLEAN DEFAULT 0, valid BOOLEAN DEFAULT 1,  UNIQUE (name , account , type_weibo) ON CONFLICT REPLACE ) ";

        db.execSQL(sql);
    }

    void createSubscribeTable(SQLiteDatabase db) {
        // Also creates subscribeIdIndex, so the index is present for every new database.
        String sql = " CREATE TABLE subscribe ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL, uid TEXT NOT NULL,updated TEXT,title TEXT,type INTEGER DEFAULT 1 ,content TEXT , seq INTEGER , other TEXT ,refresh INTEGER DEFAULT 0 ,e_type INTEGER DEFAULT 0 ,off INTEGER DEFAULT 0 ,off_level INTEGER DEFAULT 0 , UNIQUE (uid,account) ON CONFLICT REPLACE ) ";

        db.execSQL(sql);

        createSubscribeIndex(db);
    }

    void createSubscribeIndex(SQLiteDatabase db) {
        // No IF NOT EXISTS: called from createSubscribeTable and from rebuildCoreTables, each on a
        // database without this index.
        String sql = "CREATE INDEX subscribeIdIndex ON subscribe (account,uid)";
        db.execSQL(sql);
    }

    void createOfflineTable(SQLiteDatabase db) {
        String sql = " CREATE TABLE offline ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL, uid TEXT NOT NULL,other TEXT, UNIQUE (uid, account) ON CONFLICT REPLACE ) ";
        // UNIQUE (uid, account) ON CONFLICT REPLACE, the same rule recreateOfflineTable uses.
        db.execSQL(sql);
    }

    void createFontsTable(SQLiteDatabase db) {
        // UNIQUE (name) ON CONFLICT IGNORE: inserting a font name again keeps the existing row.
        String sql = " CREATE TABLE fonts ( _id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, url TEXT NOT NULL,desc TEXT,len INTEGER default 0,md TEXT,path TEXT,state INTEGER default 0,featured INTEGER default 0, UNIQUE (name) ON CONFLICT IGNORE ) ";
        db.execSQL(sql);
    }

    void createFavoriteTable(SQLiteDatabase db) {
        String sql = " CREATE TABLE favorite ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL, uid TEXT NOT NULL,updated TEXT,title TEXT,timestamp INTEGER,other TEXT,file TEXT,type TEXT, UNIQUE (uid,account) ON CONFLICT REPLACE ) ";

        db.execSQL(sql);
    }

    void createCacheTable(SQLiteDatabase db) {

        // UNIQUE (url) ON CONFLICT REPLACE keeps one cache entry per url; cacheUrlIndex is then
        // added on the same column.
        String sql = "CREATE TABLE cachetabable (_id INTEGER PRIMARY KEY, account TEXT, url TEXT, filepath TEXT, lastmodify TEXT, etag TEXT, expires INTEGER, expiresstring TEXT, encoding TEXT,contentlength INTEGER, timestamp INTEGER,data1 TEXT, UNIQUE (url) ON CONFLICT REPLACE);";
        db.execSQL(sql);
        createCacheUrlIndex(db);
    }

    void createCacheUrlIndex(SQLiteDatabase db) {
        String sql = "CREATE INDEX cacheUrlIndex ON cachetabable (url)";
        db.execSQL(sql);
    }

    void createConfigTable(SQLiteDatabase db) {
        // UNIQUE (name,group_name) ON CONFLICT REPLACE; encryptStoredPasswords reads and removes
        // the con_user group.
        String sql = "CREATE TABLE config(_id INTEGER PRIMARY KEY AUTOINCREMENT,group_name TEXT not null,name TEXT not null,value TEXT,type INTEGER default 2 ,UNIQUE (name,group_name ) ON CONFLICT REPLACE)";
        db.execSQL(sql);
    }

    void createSearchTable(SQLiteDatabase db) {
        String sql = " CREATE TABLE search(_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL,content TEXT NOT NULL,timestamp INTEGER,other TEXT,UNIQUE ( account,content,other) ON CONFLICT REPLACE)";
        db.execSQL(sql);
    }

    void createArticleStatusTable(SQLiteDatabase db) {
        String sql = " CREATE TABLE article_status ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT, uid TEXT NOT NULL,status INTEGER,timestamp INTEGER,other TEXT,UNIQUE ( account,uid ) ON CONFLICT REPLACE ) ";

        db.execSQL(sql);

        // past 1000 rows, drop the oldest tenth of the timestamp range
        sql = " CREATE TRIGGER max_size_trigger  AFTER INSERT  ON article_status WHEN (SELECT COUNT(*) FROM article_status )  > 1000 BEGIN  DELETE FROM article_status WHERE timestamp <=  0.1 * (SELECT MAX(timestamp)  FROM article_status)  + 0.9 * (SELECT MIN(timestamp)  FROM article_status) ; END; ";
        // Example: with MIN(timestamp) 0 and MAX 1000 the cutoff is 0.1*1000 + 0.9*0 = 100, so
        // rows stamped up to 100 are deleted. The check runs after every insert that leaves more
        // than 1000 rows.
        db.execSQL(sql);
    }

    void createConverTable(SQLiteDatabase db) {

        // No UNIQUE constraint, so identical rows can accumulate.
        String sql = " create table conver(_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT not null,updated TEXT,type TEXT ,flag INTEGER default 0,image TEXT,path TEXT,thumn_image TEXT,thumb_path TEXT,other TEXT,time INTEGER)";
        db.execSQL(sql);
    }

    void createTempSubscribeTable(SQLiteDatabase db) {
        String sql = " CREATE TABLE temp_subcribe(_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL,title TEXT,uid TEXT NOT NULL,updated TEXT, subcribable INTEGER default 0,subcribed INTEGER default 0,rank INTEGER default 0,type INTEGER ,content TEXT ,other TEXT ,UNIQUE ( account,uid ) ON CONFLICT REPLACE)";
        db.execSQL(sql);
    }

    void createTempCommentTable(SQLiteDatabase db) {
        String sql = " CREATE TABLE temp_comment(_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL,title TEXT,uid TEXT NOT NULL,updated TEXT ,user TEXT ,content TEXT, article_uid TEXT ,other TEXT ,UNIQUE ( account,uid,article_uid ) ON CONFLICT REPLACE)";
        db.execSQL(sql);
    }

    void createTempArticleTable(SQLiteDatabase db) {
        String sql = " CREATE TABLE temp_article(_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL,title TEXT,uid TEXT NOT NULL,updated TEXT ,favorite INTEGER default 0,file TEXT , stream TEXT,content TEXT, other TEXT, UNIQUE ( account,uid ) ON CONFLICT REPLACE)";
        db.execSQL(sql);
    }

    void createTempSearchTable(SQLiteDatabase db) {
        String sql = " CREATE TABLE temp_search(_id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL,title TEXT,uid TEXT NOT NULL,updated TEXT ,subcribable INTEGER default 0,subcribed INTEGER default 0,rank INTEGER default 0,content TEXT ,other TEXT ,UNIQUE ( account,uid ) ON CONFLICT REPLACE)";
        db.execSQL(sql);
    }

    private void createAdsTable(SQLiteDatabase db) {
        // No UNIQUE constraint, so repeated inserts of one ad add new rows; the buffer grows past
        // its initial 50 characters as needed.
        StringBuffer sb = new StringBuffer(50);

        sb.append(" CREATE TABLE ");
        sb.append("ads");
        sb.append(" ( ");
        sb.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("url_hash").append(" INTEGER NOT NULL,");
        sb.append("uid").append(" TEXT,");
        sb.append("title").append(" TEXT,");
        sb.append("href").append(" TEXT,");
        sb.append("expires").append(" INTERGER NOT NULL,");
        sb.append("content").append(" TEXT NOT NULL,");
        sb.append("other").append(" TEXT");
        sb.append(" ) ");

        db.execSQL(sb.toString());
    }

    /**
     * 更新订阅表，表中增加订阅离线和离线等级字段
     */
    private void addSubscribeOffColumns(SQLiteDatabase db) {

        // Adds the three offline columns with default 0 before any row is flagged.
        addColumn(db, "subscribe", "e_type", "INTEGER DEFAULT 0");
        addColumn(db, "subscribe", "off", "INTEGER DEFAULT 0");
        addColumn(db, "subscribe", "off_level", "INTEGER DEFAULT 0");

        // Example: a subscribe row with account "a" and uid "b" is flagged when offline holds a
        // row whose account||uid is also "ab". offline is then emptied, leaving the flag in
        // subscribe.off.
        String sql = "UPDATE subscribe SET off = 1  WHERE (account || uid) in ( SELECT account || uid FROM offline)";
        db.execSQL(sql);

        sql = "DELETE FROM offline";
        db.execSQL(sql);
    }

    /**
     * initialize subscribe seq from _id
     */
    private void updateSubscribeSeq(SQLiteDatabase db) {
        // Example: the row with _id 4 gets seq 4, so existing rows keep their insertion order.
        String sql = " UPDATE subscribe SET seq = _id";

        db.execSQL(sql);
    }

    /**
     * add subscribe refresh
     */
    private void addSubscribeRefreshColumn(SQLiteDatabase db) {
        addColumn(db, "subscribe", "refresh", "INTEGER DEFAULT 0");

    }

    private void recreateOfflineTable(SQLiteDatabase db) {

        // The rename frees the name offline, the new table takes the same columns, the copy keeps
        // each _id, and the old table is dropped last; duplicate (uid, account) pairs collapse
        // under the REPLACE rule during the copy.
        String sql = " ALTER TABLE offline RENAME TO offline_tmp; ";
        db.execSQL(sql);

        sql = " CREATE TABLE offline ( _id INTEGER PRIMARY KEY AUTOINCREMENT, account TEXT NOT NULL, uid TEXT NOT NULL, other TEXT, UNIQUE (uid, account) ON CONFLICT REPLACE );";
        db.execSQL(sql);

        sql = " INSERT INTO offline SELECT _id, account, uid, other FROM offline_tmp; ";
        db.execSQL(sql);

        dropTable(db, "offline_tmp");
    }

    /**
     * add account refresh column
     */
    private void addAccountRefreshColumn(SQLiteDatabase db) {
        // Existing accounts get refresh 0.
        addColumn(db, "account", "refresh", "INTEGER DEFAULT 0");
    }

    private void addWeiboSyncColumns(SQLiteDatabase db) {
        // add sync time
        addColumn(db, "weibo_account", "sync_time", "INTEGER DEFAULT 0");
        // sync_ed starts at 0 and valid at 1 for every existing binding.
        addColumn(db, "weibo_account", "sync_ed", "BOOLEAN DEFAULT 0");
        addColumn(db, "weibo_account", "valid", "BOOLEAN DEFAULT 1");
    }

    private void addWeiboPTypeColumn(SQLiteDatabase db) {
        // Every existing binding starts with p_type 0.
        addColumn(db, "weibo_account", "p_type", "INTEGER DEFAULT 0");
    }

    private void migrateWeiboAccountsToAccount(SQLiteDatabase db) {
        String[] projection;
        Cursor cursor;

        projection = new String[] { "account", "name", "last_login", "type_weibo", "other", "token_weibo",
                "secret_weibo", "main_url", "portrait_url", };

        // Groups all bindings by type_weibo, then gives every account, plus the anonymous user, a
        // copy of each type it lacks.
        cursor = db.query("weibo_account", projection, null, null, null, null, null);
        if (cursor != null) {
            ContentValues value;
            Map<Integer, LinkedList<ContentValues>> maps = new HashMap<Integer, LinkedList<ContentValues>>();

            if (cursor.moveToFirst()) {
                do {
                    value = new ContentValues();

                    putCursorString(value, cursor, "account", 0);
                    putCursorString(value, cursor, "name", 1);
                    // putCursorString leaves out null columns, so the later insert stores NULL or
                    // the column default for them.
                    value.put("last_login", cursor.getLong(2));

                    int weibo_type = cursor.getInt(3);
                    value.put("type_weibo", weibo_type);

                    putCursorString(value, cursor, "other", 4);
                    putCursorString(value, cursor, "token_weibo", 5);
                    putCursorString(value, cursor, "secret_weibo", 6);
                    putCursorString(value, cursor, "main_url", 7);
                    putCursorString(value, cursor, "portrait_url", 8);

                    LinkedList<ContentValues> list = maps.get(weibo_type);
                    if (list == null) {
                        list = new LinkedList<ContentValues>();
                        maps.put(weibo_type, list);
                    }
                    list.add(value);
                } while (cursor.moveToNext());
            }
            cursor.close();

            if (maps.size() > 0) {
                projection = new String[] { "name", };
                cursor = db.query("account", projection, null, null, null, null, null);
                if (cursor != null) {
                    LinkedList<String> accounts = new LinkedList<String>();
                    if (cursor.moveToFirst()) {
                        do {
                            String account = cursor.getString(0);
                            if (account != null) {
                                accounts.add(account);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                    // The anonymous user is added so it also receives every binding type.
                    if (!accounts.contains(ProtocolRequestFactory.anonymousUser)) {
                        accounts.add(ProtocolRequestFactory.anonymousUser);
                    }
                    // copy each weibo binding to every account that lacks it
                    for (LinkedList<ContentValues> list : maps.values()) {
                        // The copy is made from the first row of each type, so every new binding
                        // of that type reuses that row's name, token and secret. Example: type 2
                        // bound only for account A, with accounts A and B: one row is inserted for
                        // B and one for the anonymous user, both copied from A's row.
                        value = list.getFirst();
                        for (String account : accounts) {
                            if (!hasAccount(list, account)) {
                                // A fresh ContentValues per insert keeps the template row from
                                // being changed by put.
                                ContentValues va = new ContentValues(value);
                                va.put("account", account);
                                db.insert("weibo_account", null, va);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * True when any row in the list has an equal account value; account.equals requires a non-null
     * account, which the caller's list holds only non-null names.
     */
    private boolean hasAccount(LinkedList<ContentValues> list, String account) {
        for (ContentValues va : list) {
            String _account = va.getAsString("account");
            if (account.equals(_account)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null column is skipped, so the key stays absent rather than being stored as null.
     */
    private void putCursorString(ContentValues value, Cursor cursor, String key, int index) {
        String val = cursor.getString(index);
        if (val != null) {
            value.put(key, val);
        }
    }

    /**
     * Adds etype and nickname, rewrites every stored password through PDEEngine.PEncrypt, marks
     * the former config user as main, then removes that user from config. The steps depend on
     * order: main is cleared for all accounts before one is set.
     */
    private void encryptStoredPasswords(SQLiteDatabase db) {
        // 添加etype field
        addColumn(db, "account", "etype", "INTEGER DEFAULT 0");
        // account添加nick name字段
        addColumn(db, "account", "nickname", "TEXT");

        ContentValues value = new ContentValues();

        // 加密所有account中密码,去除配置文件中的账户信息
        Cursor cursor = db.query("account", new String[] { "_id", "password" }, null, null, null,
                null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    value = new ContentValues();
                    // Every password is passed through PEncrypt and main is cleared, so no account
                    // is main until the config step below.
                    value.put("password", PDEEngine.PEncrypt(context, cursor.getString(1)));
                    value.put("main", 0);
                    db.update("account", value, "_id=" + cursor.getInt(0), null);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // 找到原先登录账户
        String accountName = null;
        String accountNick = null;
        String accountPwd = null;
        cursor = db.query("config", new String[] { "name", "value" },
                "group_name='con_user' and name in ('user_name', 'user_password', 'user_nick_name')", null, null, null,
                null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    String key = cursor.getString(0);
                    // Each key takes the value of the first matching row; later duplicates are
                    // ignored.
                    if (accountName == null && "user_name".equals(key)) {
                        accountName = cursor.getString(1);
                    } else if (accountPwd == null && "user_password".equals(key)) {
                        accountPwd = AuthEncoder.base64Decode(cursor.getString(1));// 从配置文件中取出密码时
                                                                                     // 需要先经过解码
                    } else if (accountNick == null && "user_nick_name".equals(key)) {
                        accountNick = cursor.getString(1);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // 在account中设置该账户
        if (accountName != null && !accountName.equals(ProtocolRequestFactory.anonymousUser)) {
            value = new ContentValues();
            value.put("password", PDEEngine.PEncrypt(context, accountPwd));
            value.put("main", 1);
            value.put("nickname", accountNick);

            db.update("account", value, "name=?", new String[] { accountName });
        }

        // 清除配置文件中的账户信息
        db.delete("config",
                "group_name='con_user' and name in ('user_name', 'user_password', 'user_nick_name')",
                null);
    }
}
