/*
 * Opens the book database through BookDatabaseHelper and writes to its tables directly. One test
 * checks that saving the same account and book twice leaves one row holding the second save, that
 * another account's row stays separate, and that a row without an account is refused. The other
 * calls onUpgrade with a lower new version and expects both tables emptied but still usable.
 */
package com.netease.pris.provider;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The book database as the reader's data layer opens it: one Book row per book and account (a
 * second save replaces the first), and a database from a newer version is rebuilt empty.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookDatabaseHelperTest {

    /**
     * The values for one Book row; the keys must match the table's column names exactly as they
     * are spelled.
     */
    private static ContentValues book(String account, String bookId, float downloaded) {
        ContentValues values = new ContentValues();
        values.put("account_name", account);
        values.put("book_id", bookId);
        values.put("download_precentage", downloaded);
        values.put("view_mode", 1);
        values.put("cut_param", "w=600");
        values.put("bookspeech_word", 7);
        return values;
    }

    /**
     * Counts the rows matching where and args; a null where counts the whole table.
     */
    private static int count(SQLiteDatabase db, String table, String where, String... args) {
        Cursor c = db.query(table, null, where, args, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void oneRowPerBookAndAccount() {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = new BookDatabaseHelper(app).getWritableDatabase();
        db.insert("Book", null, book("alice", "b1", 10f));
        // Same account and book as the row above, so it replaces that row, and alice/b1 ends at
        // 55.
        db.insert("Book", null, book("alice", "b1", 55f));
        // Another account for the same book gets its own row, which gives two rows for b1.
        db.insert("Book", null, book("bob", "b1", 0f));

        assertEquals(2, count(db, "Book", "book_id=?", "b1"));
        Cursor c = db.query("Book", new String[] { "download_precentage", "cut_param", "bookspeech_word" },
                "account_name=? and book_id=?", new String[] { "alice", "b1" }, null, null, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals(55f, c.getFloat(0), 0f);
        assertEquals("w=600", c.getString(1));
        assertEquals(7, c.getInt(2));
        c.close();

        // A book row needs its account: the insert is refused.
        ContentValues noAccount = book(null, "b2", 0f);
        noAccount.remove("account_name");
        // SQLiteDatabase.insert reports a refused row as -1 instead of throwing.
        assertEquals(-1, db.insert("Book", null, noAccount));
        db.close();
    }

    @Test
    public void downgradeRebuildsEmptyTables() {
        Application app = RuntimeEnvironment.getApplication();
        BookDatabaseHelper helper = new BookDatabaseHelper(app);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.insert("Book", null, book("alice", "b1", 10f));
        ContentValues block = new ContentValues();
        block.put("account_name", "alice");
        block.put("book_id", "b1");
        block.put("blocks", "120,40#118,41");
        db.insert("BookBlocks", null, block);

        // Old version 15 and new version 14 make this a downgrade, called directly on the open
        // database.
        helper.onUpgrade(db, 15, 14);

        assertEquals(0, count(db, "Book", null));
        assertEquals(0, count(db, "BookBlocks", null));
        // the rebuilt tables take rows again
        db.insert("Book", null, book("alice", "b1", 10f));
        assertEquals(1, count(db, "Book", null));
        db.close();
    }
}
