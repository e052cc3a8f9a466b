/*
 * Reads and writes font metadata kept in the fonts table. Queries and updates go through the Fonts
 * content provider, while bulk saves go directly through PrisDatabaseHelper. The query methods
 * turn each cursor row into a PrisFont, and updateFont records a finished download by name.
 * insertFonts and replaceFonts share saveFonts, which inserts every font with one compiled
 * statement inside a single transaction and first clears the table when replacing.
 */
package com.netease.pris.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.pris.atom.data.PrisFont;
import com.netease.pris.provider.Fonts;
import com.netease.pris.provider.PrisDatabaseHelper;

import java.util.LinkedList;
import java.util.List;

public class FontDao {
    
    /**
     * 查询除指定字体以外的字体信息
     */
    public static List<PrisFont> getFontsExcept(Context context,String fontName){
        String where = null;
        String[] selectionArgs = null;
        // A null or empty fontName leaves the query unfiltered, so every font is returned.
        if(!TextUtils.isEmpty(fontName)){
            where = "name <> ?";
            selectionArgs = new String[]{fontName};
        }
        // Stays null when the context or cursor is null or no rows match, so callers get null, not
        // an empty list.
        List<PrisFont> fonts = null;
        if(null != context){
            Cursor cursor = context.getContentResolver().query(
                    Fonts.CONTENT_URI, 
                    PrisFont.Projection, 
                    where, 
                    selectionArgs,
                    null);
            if(null != cursor){
                if(cursor.moveToFirst()){
                    fonts = new LinkedList<PrisFont>();
                    do{
                        fonts.add(new PrisFont(cursor));
                    }while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return fonts;
    }
    
    /**
     * 查看推荐字体
     */
    public static List<PrisFont> getFeaturedFonts(Context context){
        List<PrisFont> fonts = null;
        if(null != context){
            Cursor cursor = context.getContentResolver().query(
                    Fonts.CONTENT_URI, 
                    PrisFont.Projection, 
                    "featured=1", 
                    null,
                    null);
            if(null != cursor){
                if(cursor.moveToFirst()){
                    fonts = new LinkedList<PrisFont>();
                    do{
                        fonts.add(new PrisFont(cursor));
                    }while(cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return fonts;
    }
    
    /**
     * 更新字体路径和状态
     */
    public static void updateFont(Context context,PrisFont font){
        // Nothing happens unless the font already has a path.
        if(null != context && null != font && !TextUtils.isEmpty(font.getPath())){
            // Marks the font downloaded before its state is read, so the stored state reflects the
            // finished download.
            font.setDownloaded();
            ContentValues values = new ContentValues();
            values.put("path", font.getPath());
            values.put("state", font.getState());
            // Rows are matched by name, so every row with that name is updated.
            context.getContentResolver().update(Fonts.CONTENT_URI, values, "name=?", new String[]{font.getName()});
        }
    }
    
    private static void saveFonts(Context context, List<PrisFont> fonts, boolean replace) {
        if ((null == context) || (null == fonts) || (fonts.size() <= 0)) {
            return;
        }
        SQLiteDatabase database = PrisDatabaseHelper.getInstance( context).getWritableDatabase();
        database.beginTransaction();
        SQLiteStatement statement = null;
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(" INSERT INTO ").append("fonts").append("(")
                .append("name").append(",")
                .append("desc").append(",")
                .append("len").append(",")
                .append("md").append(",")
                .append("state").append(",")
                .append("path").append(",")
                .append("url").append(",")
                .append("featured").append(")")
                .append(" VALUES(").append("?,?,?,?,?,?,?,?").append(");");
            // The statement is compiled once and rebound for each font; placeholders 1 to 8 follow
            // the column list above.
            statement = database.compileStatement(builder.toString());
            if (replace) {
                // The delete runs inside the same transaction. If any insert throws,
                // endTransaction without setTransactionSuccessful rolls back the delete as well,
                // and the old fonts remain.
                database.execSQL("delete from fonts");
            }
            for (PrisFont font : fonts) {
                bindOptionalString(statement, 1, font.getName());
                bindOptionalString(statement, 2, font.getDescJSON());
                statement.bindLong(3, font.getLength());
                bindOptionalString(statement, 4, font.getMD5());
                statement.bindLong(5, font.getState());
                bindOptionalString(statement, 6, font.getPath());
                bindOptionalString(statement, 7, font.getURL());
                statement.bindLong(8, font.getFeatured());
                statement.execute();
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            // Failures are only printed; callers get no signal that nothing was saved.
            e.printStackTrace();
        } finally {
            if (null != statement) {
                statement.close();
            }
            // Runs even after an exception, ending the transaction and committing only when it was
            // marked successful.
            database.endTransaction();
        }
    }
    /**
     * 插入字体信息
     */
    public static void insertFonts(Context context,List<PrisFont> fonts){
        saveFonts(context, fonts, false);
    }
    
    /**
     * 替换字体信息
     */
    public static void replaceFonts(Context context,List<PrisFont> fonts){
        saveFonts(context, fonts, true);
    }
    
    /**
     * SQLiteStatement.bindString rejects null, so null values are bound as SQL NULL instead.
     */
    private static void bindOptionalString(SQLiteStatement statement, int index, String value) {
        if (value == null) {
            statement.bindNull(index);
        } else {
            statement.bindString(index, value);
        }
    }
}
