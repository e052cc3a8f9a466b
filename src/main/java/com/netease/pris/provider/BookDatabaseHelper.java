/*
 * Defines and evolves the SQLite schema for the book store: the Book, BookTocCatalog, BookMarks,
 * BookTags, BookBlocks, BookSection and BookBaoYue tables, kept in one file at schema version 14.
 * A fresh database gets the full current schema from createAllTables through onCreate. An existing
 * one is brought forward by onUpgrade, whose switch deliberately falls through so that every step
 * from the stored version up to 13 runs in order. The create* builders and the upgrade chain must
 * therefore stay in step: a column added to a create* method also needs a new trailing case that
 * adds it with addColumn, or upgraded and fresh databases will differ.
 */
package com.netease.pris.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Calendar;

/**
 * the helper for book database. <br>
 * <b>Class:</b> BookDatabaseHelper.java <br>
 */
// CHECKSTYLE:OFF
public class BookDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Shared instance handed out by getInstance; it is created lazily on the first call and reused
     * afterwards, so every caller shares one helper and one open database.
     */
    private static BookDatabaseHelper sInstance = null;

    /**
     * The Context passed on the first call is the one the helper keeps; later calls ignore their
     * argument and return the existing instance.
     */
    public static BookDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BookDatabaseHelper(context);
        }
        return sInstance;
    }

    private BookDatabaseHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Public constructor that fixes the file name and schema version; raising the version argument
     * is what makes the framework call onUpgrade on existing installs.
     */
    public BookDatabaseHelper(Context context) {
        this(context, "pris_book.db", null, 14);
    }// CHECKSTYLE:ON

    @Override
    public void onCreate(SQLiteDatabase db) {// CHECKSTYLE:OFF
        // The same builder is reused by dropAndRecreate, so a fresh install and a downgrade both
        // end up with the identical current schema.
        createAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Nothing to migrate when the versions already match.
        if (oldVersion == newVersion) {
            return;
        }

        // Going to a lower version is not migrated: all tables are dropped and rebuilt empty, so
        // every stored book, mark and tag is lost.
        if (oldVersion > newVersion) {
            // downgrade, recreate the databases
            dropAndRecreate(db);
            return;
        }

        // Cases have no break, so execution enters at the stored version and runs every later step
        // as well. Example: oldVersion 11 runs addCutParamColumn, then addBaoYueBookIdColumn, then
        // addBookSpeechColumns. A stored version below 2 matches no case, so no step runs.
        switch (oldVersion) {
            // Must come first because it recreates Book without read_precent; the later case 4
            // step then adds that column to the rebuilt table.
            case 2:
                // to version 3, add NOT NULL constraints
                rebuildTablesWithConstraints(db);

            case 3:
                // to version 4, add download_precentage column for
                // contents' table
                addTocDownloadPrecentageColumn(db);

            case 4:
                // to version 5, add read_precent column for Book table
                addReadPrecentColumn(db);

            case 5: // add support for data syncing
                addProgressSyncColumns(db);

            case 6:// catalog 
                addBookLastUpdateColumns(db);
                
            case 7:
                addBookDownloadColumns(db);
                
            case 8:
                migrateTocAndSync(db);
            // Creates BookBaoYue already containing valid and book_id, which is why the next two
            // steps skip those columns when entry was at 9 or lower.
            case 9:
                createBaoYueTableForUpgrade(db);
            // Passes oldVersion so the step can tell whether the table came from the case 9 step
            // just above or existed before.
            case 10:
                addBaoYueValidColumn(db, oldVersion);
            // Runs for entry at 11 or lower; the method ignores oldVersion and always adds
            // cut_param.
            case 11:
                addCutParamColumn(db, oldVersion);
            // Adds book_id only when the table existed before this upgrade run; entry at 9 or
            // lower already got it from createBaoYueTable.
            case 12:
                addBaoYueBookIdColumn(db, oldVersion);
            // Last step, reached from every entry point from 2 to 13; bringing the schema past 14
            // means appending a new case after this one.
            case 13:
                addBookSpeechColumns(db);

        }
    }

    /**
     * Order matters: tables are dropped before onCreate so the CREATE TABLE statements, which lack
     * IF NOT EXISTS, do not fail on existing tables.
     */
    private void dropAndRecreate(SQLiteDatabase db) {
        dropAllTables(db);
        onCreate(db);
    }

    /**
     * Each drop uses IF EXISTS, so a table that is already missing raises no error. The whole list
     * sits in one try, so an exception on one statement skips the drops after it.
     */
    private void dropAllTables(SQLiteDatabase db) {
        try { // CHECKSTYLE:OFF
            db.execSQL(" drop table if exists  "
                    + "Book");
            db.execSQL(" drop table if exists  "
                    + "BookTocCatalog");
            db.execSQL(" drop table if exists  "
                    + "BookMarks");
            db.execSQL(" drop table if exists  "
                    + "BookTags");
            db.execSQL(" drop table if exists  "
                    + "BookBlocks");
            db.execSQL(" drop table if exists  "
                    + "BookSection");
            db.execSQL(" drop table if exists  "
                    + "BookBaoYue");
        } catch (SQLiteException e) {
            // The error is only printed; the caller goes on to onCreate regardless.
            e.printStackTrace();
        }
    }

    // CHECKSTYLE:ON

    private static void addColumn(SQLiteDatabase db, String table,
            String columnName, String columnType) {
        // Builds a statement such as ALTER TABLE Book ADD COLUMN read_precent  FLOAT; callers
        // passing a type with a leading space just produce a double space, which SQLite accepts.
        // Adding a column that already exists makes execSQL throw, which aborts the rest of the
        // upgrade chain.
        StringBuffer sb = new StringBuffer();
        sb.append("ALTER TABLE")
                .append(' ').append(table)
                .append(' ')
                .append("ADD COLUMN")
                .append(' ').append(columnName)
                .append(' ').append(columnType);
        db.execSQL(sb.toString());
    }
    /**
     * Three INTEGER columns on Book, the step that brings version 13 to 14; they match the
     * bookspeech columns in createBookTable.
     */
    private void addBookSpeechColumns(SQLiteDatabase db){
        addColumn(db, "Book",
                "bookspeech_mode", "INTEGER");

        addColumn(db, "Book",
                "bookspeech_paragraph", "INTEGER");

        addColumn(db, "Book",
                "bookspeech_word", "INTEGER");
    }
    private void addBaoYueBookIdColumn(SQLiteDatabase db, int oldVersion){
        // Version 9 and below reach here only after createBaoYueTable made the table with book_id
        // already, so adding it again would throw a duplicate column error.
        if(oldVersion >= 10){
            addColumn(db, "BookBaoYue",
                    "book_id", "TEXT");
        }
    }
    
    private void addCutParamColumn(SQLiteDatabase db, int oldVersion) {
        // Unlike its neighbours this step adds the column unconditionally; Book has no cut_param
        // from any earlier step, so no duplicate can occur.
        addColumn(db, "Book",
                "cut_param", " TEXT");
    }
    
    private void addBaoYueValidColumn(SQLiteDatabase db, int oldVersion) {
        // Same guard as for book_id: entry at 9 or lower already has valid from the freshly
        // created table, while entry at 10 has the older table without it.
        if(oldVersion >= 10){
        addColumn(db, "BookBaoYue",
                "valid", "INTEGER");
        }
    }

    private void createBaoYueTableForUpgrade(SQLiteDatabase db) {
        // Creates BookBaoYue with its current column set, including the columns later steps would
        // otherwise add.
        createBaoYueTable(db);
    }

    /**
     * creates the BookSection table, adds the is_temp column to the
     * BookTocCatalog table and marks fully downloaded books as synced
     * 
     * @param db
     */
    private void migrateTocAndSync(SQLiteDatabase db) {
        createBookSectionTable(db);

        addColumn(db, "BookTocCatalog",
                "is_temp", "INTEGER");
        // reset all the downloaded book's sync status to 1
        StringBuffer sbuffer = new StringBuffer();
        // Produces UPDATE Book SET synced = 1 WHERE download_precentage = 100, so only books
        // recorded as fully downloaded are marked synced; others keep their current value.
        sbuffer.append("UPDATE ").append("Book")
                .append(" SET ")
                .append("synced").append(" = ").append(1)
                .append(" WHERE ")
                .append("download_precentage").append(" = ").append(100);
        db.execSQL(sbuffer.toString());

    }

    private void addBookDownloadColumns(SQLiteDatabase db) {
        // Adds c_download_precentage, view_mode and font_level to Book; each call is a separate
        // ALTER, so a failure part way leaves the earlier columns in place.
        addColumn(db, "Book",
                "c_download_precentage", " FLOAT");
        addColumn(db, "Book",
				"view_mode", " INTEGER");
        addColumn(db, "Book",
                "font_level", " INTEGER");
    }

    private void addBookLastUpdateColumns(SQLiteDatabase db) {
        addColumn(db, "Book",
                "l_u_cid", " TEXT");
        addColumn(db, "Book",
                "l_u_cdesc", " TEXT");
        addColumn(db, "Book",
                "l_u_count", " INTEGER");
        addColumn(db, "Book",
                "l_u_ctime", " INTEGER");
    }

    private void addProgressSyncColumns(SQLiteDatabase db) {
        addColumn(db, "Book",
                "progress_update", " INTEGER");
        addColumn(db, "Book",
                "highlight_update", " INTEGER");
        addColumn(db, "Book",
                "bookmark_update", " INTEGER");

        addColumn(db, "BookMarks",
                "service_id", " TEXT");
        addColumn(db, "BookMarks",
                "update_time", " INTEGER");
        addColumn(db, "BookMarks",
                "action", " TEXT");
        addColumn(db, "BookTags",
                "service_id", " TEXT");
        addColumn(db, "BookTags",
                "update_time", " INTEGER");
        addColumn(db, "BookTags",
                "action", " TEXT");
        addColumn(db, "BookTags",
                "service_color", " INTEGER");
        // BookBlocks did not exist before this step; it is created here rather than in a separate
        // case, so entry at 6 or above never creates it.
        createBookBlocksTable(db);

        // set all marks and highlight to need update status
        StringBuffer sbuffer = new StringBuffer();
        // Gives every existing bookmark action 'update' and a service_id of the form
        // pirs_bookmark-<timestamp> followed directly by its rowid, with no separator. Example: a
        // timestamp ending in seconds 30 and rowid 7 yields an id ending in -307.
        sbuffer.append("UPDATE ")
                .append("BookMarks")
                .append(" SET ")
                .append("action").append(" = 'update'").append(",")
                .append("service_id")
                .append(" = 'pirs_bookmark-").append(currentTimestamp())
                .append("' || rowid");

        db.execSQL(sbuffer.toString());
        // Clears the buffer so the second UPDATE starts empty; without it the BookTags statement
        // would be appended to the previous SQL.
        sbuffer.setLength(0);
        sbuffer.append("UPDATE ")
                .append("BookTags")
                .append(" SET ")
                .append("action").append(" = 'update'").append(",")
                .append("service_id")
                .append(" = 'pirs_highlight-").append(currentTimestamp())
                .append("' || rowid");
        db.execSQL(sbuffer.toString());

    }

    /**
     * Builds a dash-separated, unpadded local time string; called once per UPDATE, so the two
     * statements can get different values if a second boundary passes between them.
     */
    private String currentTimestamp() {
        Calendar cal = Calendar.getInstance();

        StringBuffer time = new StringBuffer();
        // Calendar.MONTH counts from 0, hence the +1: January gives 1. Fields are not zero padded,
        // so minute 5 appears as 5, not 05.
        time.append(cal.get(Calendar.YEAR)).append("-")
                .append(cal.get(Calendar.MONTH) + 1).append("-")
                .append(cal.get(Calendar.DAY_OF_MONTH)).append("-")
                .append(cal.get(Calendar.HOUR_OF_DAY)).append("-")
                .append(cal.get(Calendar.MINUTE)).append("-")
                .append(cal.get(Calendar.SECOND));
        return time.toString();
    }

    /**
     * Adds read_precent to Book; it runs after the case 2 rebuild, whose new Book definition lacks
     * this column.
     */
    private void addReadPrecentColumn(SQLiteDatabase db) {
        addColumn(db, "Book",
                "read_precent", " FLOAT");

    }

    /**
     * Adds a download_precentage column to BookTocCatalog, in the catalog alongside the column of
     * the same name on Book.
     */
    private void addTocDownloadPrecentageColumn(SQLiteDatabase db) {
        addColumn(db, "BookTocCatalog",
                "download_precentage", "INTEGER");
    }

    /**
     * Rebuilds Book, BookMarks and BookTags in turn, each by renaming the old table, creating the
     * new definition under the original name, copying rows across and dropping the renamed copy;
     * SQLite ALTER TABLE cannot add NOT NULL to existing columns, so a rebuild is the route used.
     */
    private void rebuildTablesWithConstraints(SQLiteDatabase db) {
        StringBuffer sbuffer = new StringBuffer(50);
        // modify "NOT NULL" constraints for book table
        db.execSQL("ALTER TABLE Book RENAME TO Book_old");

        // New Book definition with account_name and book_id NOT NULL and a unique pair that
        // replaces on conflict, so one row exists per account and book.
        sbuffer.append("CREATE TABLE ")
                .append("Book")
                .append(" ( ")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("vip").append(" INTEGER,")
                .append("payment").append(" INTEGER,")
                .append("integrity").append(" INTEGER,")
                .append("synced").append(" INTEGER,")
                .append("cp").append(" TEXT,")
                .append("nn").append(" TEXT,")
                .append("download_precentage").append(" FLOAT,")
                .append("saved_size").append(" INTEGER,")
                .append("book_updated_time").append(" INTEGER,")
                .append("read_time").append(" INTEGER,")
                .append("read_precentage").append(" FLOAT,")
                .append("chapterid").append(" TEXT,")
                .append("chapterindex").append(" INTEGER,")
                .append("paragraph").append(" INTEGER,")
                .append("word").append(" INTEGER,")
                .append("preset1").append(" TEXT,")
                .append("preset2").append(" TEXT,")
                .append("preset3").append(" TEXT,")
                .append("UNIQUE (account_name, ")
                .append("book_id").append(" ) ON CONFLICT REPLACE")
                .append(" ) ");

        // Reset the buffer before building the copy statement.
        db.execSQL(sbuffer.toString());
        sbuffer.setLength(0);

        // Copies old rows, mapping the old chapter column to chapterid and filling chapterindex
        // with -1. With OR IGNORE, SQLite skips rows whose account_name or book_id is NULL instead
        // of failing. saved_size is not in the column list, so it is NULL in every copied row.
        sbuffer.append("INSERT OR IGNORE INTO ")
                .append("Book")
                .append(" ( ")
                .append("account_name").append(",")
                .append("book_id").append(",").append("vip")
                .append(",").append("payment").append(",")
                .append("integrity").append(",")
                .append("synced").append(",").append("cp")
                .append(",").append("nn").append(",")
                .append("download_precentage").append(",")
                .append("book_updated_time").append(",")
                .append("read_time").append(",")
                .append("read_precentage").append(",")
                .append("chapterid").append(",")
                .append("chapterindex").append(",")
                .append("paragraph").append(",")
                .append("word").append(",").append("preset1")
                .append(",").append("preset2").append(",")
                .append("preset3").append(" )").append(" SELECT ")
                .append("account_name").append(",")
                .append("book_id").append(",").append("vip")
                .append(",").append("payment").append(",")
                .append("integrity").append(",")
                .append("synced").append(",").append("cp")
                .append(",").append("nn").append(",")
                .append("download_precentage").append(",")
                .append("book_updated_time").append(",")
                .append("read_time").append(",")
                .append("read_precentage").append(",")
                .append("chapter").append(",")
                .append(-1).append(",") // readChapterIndex
                .append("paragraph").append(",")
                .append("word").append(",").append("preset1")
                .append(",").append("preset2").append(",")
                .append("preset3").append(" FROM ")
                .append("Book").append("_old");

        // Must run before the drop below; the old table is the only source of the rows.
        db.execSQL(sbuffer.toString());

        // Removes the renamed copy so a later rebuild or rename of the same name does not collide.
        db.execSQL("DROP TABLE Book_old");

        sbuffer.setLength(0);

        // modify "NOT NULL" constraints for bookmarks table
        db.execSQL("ALTER TABLE BookMarks RENAME TO BookMarks_old");

        // New BookMarks definition with every position field NOT NULL; id is the autoincrement key
        // and is not copied, so rows get fresh ids.
        sbuffer.append("CREATE TABLE ")
                .append("BookMarks")
                .append(" ( ")
                .append("id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("bookmark_text").append(" TEXT NOT NULL,")
                .append("chapterid").append(" TEXT NOT NULL,")

                .append("chapterindex").append(" INTEGER NOT NULL,")
                .append("paragraph").append(" INTEGER NOT NULL,")
                .append("word").append(" INTEGER NOT NULL,")

                .append("percentage").append(" FLOAT NOT NULL,")

                .append("creation_time").append(" INTEGER NOT NULL,")
                .append("modification_time").append(" INTEGER,")
                .append(" UNIQUE (")
                .append("id").append(" )")
                .append(" ) ");

        db.execSQL(sbuffer.toString());
        sbuffer.setLength(0);

        // Same mapping as for Book: old chapter goes to chapterid and chapterindex is set to -1;
        // any old row with NULL in a now NOT NULL column is skipped by OR IGNORE.
        sbuffer.append("INSERT OR IGNORE INTO ")
                .append("BookMarks")
                .append(" ( ")
                .append("account_name").append(",")
                .append("book_id").append(",")
                .append("bookmark_text").append(",")
                .append("chapterid").append(",")
                .append("chapterindex").append(",")
                .append("paragraph").append(",")
                .append("word").append(",")
                .append("percentage").append(",")
                .append("creation_time").append(",")
                .append("modification_time").append(" )")
                .append(" SELECT ").append("account_name").append(",")
                .append("book_id").append(",")
                .append("bookmark_text").append(",")
                .append("chapter").append(",")
                .append(-1).append(","). // chapterIndex
                append("paragraph").append(",")
                .append("word").append(",")
                .append("percentage").append(",")
                .append("creation_time").append(",")
                .append("modification_time").append(" FROM ")
                .append("BookMarks").append("_old");

        // Copy then drop, in that order, so no bookmark is lost before it is moved.
        db.execSQL(sbuffer.toString());
        db.execSQL("DROP TABLE BookMarks_old");

        sbuffer.setLength(0);

        // modify "NOT NULL" constraints for booktags table
        db.execSQL("ALTER TABLE BookTags RENAME TO BookTags_old");

        // New BookTags definition where both ends of a highlight carry chapter id, chapter index,
        // paragraph and word, all NOT NULL.
        sbuffer.append("CREATE TABLE ")
                .append("BookTags")
                .append(" ( ")
                .append("id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("select_text").append(" TEXT NOT NULL,")
                .append("begin_chapterid").append(" TEXT NOT NULL,")
                .append("begin_chapterindex").append(" INTEGER NOT NULL,")
                .append("begin_paragraph").append(" INTEGER NOT NULL,")
                .append("begin_word").append(" INTEGER NOT NULL,")
                .append("end_chapterid").append(" TEXT NOT NULL,")
                .append("end_chapterindex").append(" INTEGER NOT NULL,")
                .append("end_paragraph").append(" INTEGER NOT NULL,")

                .append("end_word").append(" INTEGER NOT NULL,")
                .append("tag_color").append(" INTEGER NOT NULL,")
                .append("mark_text").append(" TEXT,")
                .append("percentage").append(" FLOAT NOT NULL,")

                .append("create_time").append(" INTEGER NOT NULL,")
                .append("modification_time").append(" INTEGER NOT NULL,")
                .append(" UNIQUE (")
                .append("id").append(" )")
                .append(" ON CONFLICT REPLACE").append(" ) ");

        db.execSQL(sbuffer.toString());
        sbuffer.setLength(0);

        // The old table has a single chapter column, so it fills both begin_chapterid and
        // end_chapterid, and both chapter indexes become -1. Rows with NULL in any NOT NULL column
        // are skipped by OR IGNORE.
        sbuffer.append("INSERT OR IGNORE INTO ")
                .append("BookTags")
                .append(" ( ")
                .append("account_name").append(",")
                .append("book_id").append(",")
                .append("select_text").append(",")
                .append("begin_chapterid").append(",")
                .append("begin_chapterindex").append(",")
                .append("begin_paragraph").append(",")
                .append("begin_word").append(",")
                .append("end_chapterid").append(",")
                .append("end_chapterindex").append(",")
                .append("end_paragraph").append(",")
                .append("end_word").append(",")
                .append("tag_color").append(",")
                .append("mark_text").append(",")
                .append("percentage").append(",")
                .append("create_time").append(",")
                .append("modification_time").append(" )")
                .append(" SELECT ").append("account_name").append(",")
                .append("book_id").append(",")
                .append("select_text").append(",")
                .append("chapter").append(",")
                .append(-1).append(","). // beginChapterIndex
                append("begin_paragraph").append(",")
                .append("begin_word").append(",")
                .append("chapter").append(",")
                .append(-1).append(","). // endChapterIndex
                append("end_paragraph").append(",")

                .append("end_word").append(",")
                .append("tag_color").append(",")
                .append("mark_text").append(",")
                .append("percentage").append(",")
                .append("create_time").append(",")
                .append("modification_time").append(" FROM ")
                .append("BookTags").append("_old");

        // Moving the highlights must finish before the old table is dropped.
        db.execSQL(sbuffer.toString());
        db.execSQL("DROP TABLE BookTags_old");

    }

    /**
     * Builds the complete current schema in one pass; used by onCreate and, through it, by
     * dropAndRecreate.
     */
    void createAllTables(SQLiteDatabase db) {
        createBookTable(db);

        createBookTocCatalogTable(db);

        createBookMarksTable(db);

        createBookTagsTable(db);
        createBookBlocksTable(db);
        createBookSectionTable(db);
        // BookBaoYue is created here with valid and book_id included, matching what the upgrade
        // chain leaves behind.
        createBaoYueTable(db);
    }

    void createBookTable(SQLiteDatabase db) {
        StringBuffer sbuffer = new StringBuffer(50);

        // Current Book schema: the columns of the case 2 rebuild plus every column added by later
        // upgrade steps. The unique account_name and book_id pair with ON CONFLICT REPLACE means
        // inserting an existing book overwrites its row.
        sbuffer.append(" CREATE TABLE ")
                .append("Book")
                .append(" ( ")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("vip").append(" INTEGER,")
                .append("payment").append(" INTEGER,")
                .append("integrity").append(" INTEGER,")
                .append("synced").append(" INTEGER,")
                .append("cp").append(" TEXT,")
                .append("nn").append(" TEXT,")
                .append("download_precentage").append(" FLOAT,")
                .append("saved_size").append(" INTEGER,")
                .append("book_updated_time").append(" INTEGER,")
                .append("read_time").append(" INTEGER,")
                .append("read_precentage").append(" FLOAT,")
                .append("read_precent").append(" FLOAT,")
                .append("chapterid").append(" TEXT,")
                .append("chapterindex").append(" INTEGER,")
                .append("paragraph").append(" INTEGER,")
                .append("word").append(" INTEGER,")
                .append("preset1").append(" TEXT,")
                .append("preset2").append(" TEXT,")
                .append("preset3").append(" TEXT,")
                .append("progress_update").append(" INTEGER,")
                .append("highlight_update").append(" INTEGER,")
                .append("bookmark_update").append(" INTEGER,")
                .append("l_u_cid").append(" TEXT,")
                .append("l_u_cdesc").append(" TEXT,")
                .append("l_u_count").append(" TEXT,")
                .append("l_u_ctime").append(" INTEGER,")
                .append("c_download_precentage").append(" FLOAT,")
				.append("view_mode").append(" INTEGER,")
	            .append("cut_param").append(" TEXT,")
				.append("font_level").append(" INTEGER,")
				.append("bookspeech_mode").append(" INTEGER,")
				.append("bookspeech_paragraph").append(" INTEGER,")
				.append("bookspeech_word").append(" INTEGER,")
                .append("UNIQUE (account_name, ")
                .append("book_id").append(" ) ON CONFLICT REPLACE")
                .append(" ) ");

        // Plain CREATE TABLE without IF NOT EXISTS, so calling this on a database that already has
        // Book throws.
        db.execSQL(sbuffer.toString());
    }

    void createBookTocCatalogTable(SQLiteDatabase db) {

        StringBuffer sbuffer = new StringBuffer(50);
        // One row per chapter of a book; id is the only unique key, so the same chapter_id can be
        // stored more than once for a book.
        sbuffer.append(" CREATE TABLE ")
                .append("BookTocCatalog")
                .append(" ( ")
                .append("id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("cp").append(" TEXT,")
                .append("nn").append(" TEXT,")
                .append("chapter_id").append(" TEXT NOT NULL,")
                .append("vip").append(" INTEGER,")
                .append("pay_status").append(" INTEGER,")
                .append("play_order").append(" INTEGER,")
                .append("fileName").append(" TEXT,")
                .append("md5").append(" TEXT,")
                .append("download_precentage").append(" INTEGER,")
                .append("is_temp").append(" INTEGER,")
                .append("UNIQUE ( id ) ON CONFLICT REPLACE")
                .append(" ) ");

        db.execSQL(sbuffer.toString());
    }

    void createBookSectionTable(SQLiteDatabase db) {
        StringBuffer sbuffer = new StringBuffer(50);
        // Same shape as the catalog table but one level down, keyed by chapter_id plus section_id;
        // created both here and in migrateTocAndSync.
        sbuffer.append(" CREATE TABLE ")
                .append("BookSection")
                .append(" ( ")
                .append("id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("chapter_id").append(" TEXT NOT NULL,")
                .append("section_id").append(" TEXT NOT NULL,")
                .append("cp").append(" TEXT,")
                .append("nn").append(" TEXT,")
                .append("fileName").append(" TEXT,")
                .append("md5").append(" TEXT,")
                .append("download_precentage").append(" INTEGER,")
                .append("UNIQUE ( id ) ON CONFLICT REPLACE")
                .append(" ) ");
        db.execSQL(sbuffer.toString());
    }

    void createBookMarksTable(SQLiteDatabase db) {

        StringBuffer sbuffer = new StringBuffer(50);

        // Current BookMarks schema: the rebuilt columns plus service_id, update_time and action
        // added by the case 5 step.
        sbuffer.append(" CREATE TABLE ")
                .append("BookMarks")
                .append(" ( ")
                .append("id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("bookmark_text").append(" TEXT NOT NULL,")
                .append("chapterid").append(" TEXT NOT NULL,")

                .append("chapterindex").append(" INTEGER NOT NULL,")
                .append("paragraph").append(" INTEGER NOT NULL,")
                .append("word").append(" INTEGER NOT NULL,")

                .append("percentage").append(" FLOAT NOT NULL,")

                .append("creation_time").append(" INTEGER NOT NULL,")
                .append("modification_time").append(" INTEGER,")
                .append("service_id").append(" TEXT,")
                .append("update_time").append(" INTEGER,")
                .append("action").append(" TEXT,")
                .append(" UNIQUE (").append("id")
                .append(" )").append(" ) ");

        db.execSQL(sbuffer.toString());
    }

    void createBookTagsTable(SQLiteDatabase db) {
        StringBuffer sbuffer = new StringBuffer(50);

        // Current BookTags schema: the rebuilt columns plus the four sync columns from the case 5
        // step, including service_color.
        sbuffer.append(" CREATE TABLE ")
                .append("BookTags")
                .append(" ( ")
                .append("id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("select_text").append(" TEXT NOT NULL,")
                .append("begin_chapterid").append(" TEXT NOT NULL,")
                .append("begin_chapterindex").append(" INTEGER NOT NULL,")
                .append("begin_paragraph").append(" INTEGER NOT NULL,")
                .append("begin_word").append(" INTEGER NOT NULL,")
                .append("end_chapterid").append(" TEXT NOT NULL,")
                .append("end_chapterindex").append(" INTEGER NOT NULL,")
                .append("end_paragraph").append(" INTEGER NOT NULL,")

                .append("end_word").append(" INTEGER NOT NULL,")
                .append("tag_color").append(" INTEGER NOT NULL,")
                .append("mark_text").append(" TEXT,")
                .append("percentage").append(" FLOAT NOT NULL,")

                .append("create_time").append(" INTEGER NOT NULL,")
                .append("modification_time").append(" INTEGER NOT NULL,")
                .append("service_id").append(" TEXT,")
                .append("update_time").append(" INTEGER,")
                .append("action").append(" TEXT,")
                .append("service_color").append(" INTEGER,")
                .append(" UNIQUE (").append("id")
                .append(" )").append(" ON CONFLICT REPLACE")
                .append(" ) ");

        db.execSQL(sbuffer.toString());
    }

    void createBookBlocksTable(SQLiteDatabase db) {
        StringBuffer sbuffer = new StringBuffer(50);
        // Holds one TEXT value per row, alongside account and book; created here for fresh
        // installs and in addProgressSyncColumns on upgrade from 5 or earlier.
        sbuffer.append(" CREATE TABLE ")
                .append("BookBlocks")
                .append(" ( ")
                .append("id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("book_id").append(" TEXT NOT NULL,")
                .append("blocks").append(" TEXT NOT NULL,")
                .append(" UNIQUE (").append("id")
                .append(" )").append(" ON CONFLICT REPLACE")
                .append(" ) ");

        db.execSQL(sbuffer.toString());

    }

    void createBaoYueTable(SQLiteDatabase db) {
        StringBuffer sbuffer = new StringBuffer(50);
        // account_name and update_time are the only NOT NULL columns; nonce, info, prompt and
        // book_id may be absent.
        sbuffer.append(" CREATE TABLE ")
                .append("BookBaoYue")
                .append(" ( ")
                .append("id")
                .append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                .append("account_name").append(" TEXT NOT NULL,")
                .append("nonce").append(" TEXT,")
                .append("info").append(" TEXT,")
                .append("prompt").append(" TEXT,")
                .append("update_time").append(" INTEGER NOT NULL,")
                .append("valid").append(" INTEGERL,")
                .append("book_id").append(" TEXT,")
                .append(" UNIQUE (").append("id")
                .append(" )").append(" ON CONFLICT REPLACE")
                .append(" ) ");
        db.execSQL(sbuffer.toString());
    }

}
