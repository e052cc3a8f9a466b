/*
 * Keeps favorite articles per account in the Favorite content provider. Each row holds the entry
 * id, the title, a type letter and the serialized Atom entry text in the file column. The two save
 * methods insert a row. When the article has no alternate link, they also copy its cached body
 * from CacheManager into the favorites cache directory and mark the row "c" instead of "f".
 * queryFavorites reads rows back newest first, either re-parsing the stored text into full
 * AtomEntry objects or building id-and-title stubs, and passes the type on as flag4. The other
 * methods check or delete rows by account and uid, and copyFavorites clones the anonymous user's
 * rows to another account with raw SQL.
 */
package com.netease.pris.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.netease.cache.CacheEntry;
import com.netease.net.cache.CacheManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ErrorNode;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.data.Article;
import com.netease.pris.image.AuthEncoder;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolCallback;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.pris.protocol.ResponseBuilder;
import com.netease.pris.protocol.XmlParseHandler;
import com.netease.pris.provider.Favorite;
import com.netease.pris.provider.PrisDatabaseHelper;
import com.netease.util.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class FavoriteDao {

    static String[] ARTICLE_COLUMNS = {
        //0                 1       2       3           4           5       6           7       8   
        "_id","account","uid","updated","timestamp", "other","file", "title", "type"
    };
    
    /**
     * Does nothing for a null context or article or for an empty account.
     */
    public static void saveAtomEntry(Context context,String account,AtomEntry article){
        if(null == context || TextUtils.isEmpty(account) || null == article){
            return;
        }
        
        String url = article.getLinkHref(LinkType.EAlernate);
        
        if(TextUtils.isEmpty(url)){
            // The encoded entry id serves as both the cache lookup key and the file name inside
            // the favorites directory.
            String path = AuthEncoder.encode(article.getEntryId());
            CacheEntry entry = CacheManager.getEntry(path,false);
            if(entry != null){
                try{
                    File dir = new File(CacheManager.getFavCacheDir());
                    if(!dir.exists()){
                        dir.mkdirs();
                    }
                    File out = new File(dir,path);
                    // An existing copy is kept rather than overwritten. An IOException is only
                    // printed, and the row below is inserted either way.
                    if(!out.exists()){
                        StreamUtils.writeToFile(entry.openStream(), out);
                    }
                }catch(IOException e){
                    e.printStackTrace();
                }
                
            }
        }
        
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("uid", article.getEntryId());
        values.put("updated", article.getUpdatedValue());
        values.put("timestamp", System.currentTimeMillis());
        values.put("title", article.getTitleText());
        values.put("type", TextUtils.isEmpty(url)?"c":"f");
        // This string form is what queryFavorites later parses back with XmlParseHandler.
        values.put("file", article.toString());
        context.getContentResolver().insert(Favorite.CONTENT_URI,values);
        return;
    }
    
    /**
     * 保存收藏信息到数据库
     */
    public static void saveArticle(Context context, String account,Article article){
        if(null == context || TextUtils.isEmpty(account) || null == article){
            return;
        }
        // Prefers the article text already kept by TmpArticleStore and falls back to generating an
        // Atom entry. If both are empty, nothing is written to disk or to the provider.
        String articleStr = TmpArticleStore.resolveArticleKey(context,article);
        String url = article.getLink_Alernate();
        
        if(TextUtils.isEmpty(articleStr)){
            articleStr = article.generateATOMEntry().toString();
        }
        
        if(TextUtils.isEmpty(articleStr)){
            return;
        }
        
        if(TextUtils.isEmpty(url)){
            String path = AuthEncoder.encode(article.getId());
            CacheEntry entry = CacheManager.getEntry(path,false);
            if(entry != null){
                try{
                    File dir = new File(CacheManager.getFavCacheDir());
                    if(!dir.exists()){
                        dir.mkdirs();
                    }
                    File out = new File(dir,path);
                    if(!out.exists()){
                        StreamUtils.writeToFile(entry.openStream(), out);
                    }
                }catch(IOException e){
                    e.printStackTrace();
                }
                
            }
        }
        
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("uid", article.getId());
        values.put("updated", article.getUpdateTime());
        values.put("timestamp", System.currentTimeMillis());
        values.put("title", article.getTitle());
        values.put("type", TextUtils.isEmpty(url)?"c":"f");
        values.put("file", articleStr);
        context.getContentResolver().insert(Favorite.CONTENT_URI,values);
        return;
    }

    /**
     * 将指定iud的收藏文章从数据库中移除。
     */
    public static boolean removeArticle(Context context, String account,String uid){
        // Returns true only when a context is given and at least one row was deleted, so an
        // unknown uid gives false.
        boolean r = true;
        if(context != null){
            final String where = "account =?  AND uid =?";
            final String[] selectionArgs = new String[]{
                    account, uid
            };
            int count;
            count = context.getContentResolver().delete(
                    Favorite.CONTENT_URI, 
                    where, 
                    selectionArgs);
            if(count<=0){
                r=false;
            }
        }else{
            r=false;
        }
        return r;
    }
    
    /**
     * Behaves exactly like removeArticle, including its return value.
     */
    public static boolean deleteArticle(Context context,String account,String uid) {
        return removeArticle(context,account,uid);
    }
    
    /**
     * 指定uid的文章是否已经收藏了
     */
    public static boolean isFavorite(Context context, String account,String uid){
        // An empty account or uid returns false without querying.
        if(context == null || TextUtils.isEmpty(account) || TextUtils.isEmpty(uid))
            return false;
        StringBuilder where = new StringBuilder();
        where.append("account").append(" = ").append("?").append(' ')
        .append("AND").append(' ')
        .append("uid").append(" = ").append("?");
        Cursor cursor = context.getContentResolver().query(Favorite.CONTENT_URI, 
                ARTICLE_COLUMNS, 
                where.toString(), 
                new String[]{account, uid},
                null);
        boolean b = false;
        if(cursor != null){
            // Any matching row counts as favorited; a null cursor also gives false.
            b = cursor.moveToFirst();
            cursor.close();
        }
        return b;
    }
    
    public static void saveAtomEntries(Context context, String account,
            LinkedList<AtomEntry> atoms) {
        // Collects the ids of the non-null entries and deletes those favorite rows for the
        // account; no rows are inserted.
        if(atoms != null && atoms.size()>0){
            List<String> uids = new LinkedList<String>();
            for(AtomEntry aitem:atoms){
                if(aitem != null)
                    uids.add(aitem.getEntryId());
            }
            removeArticles(context,account,uids);
        }
    }

    public static void removeArticles(Context context, String account,List<String> uids) {
        
        // The empty-list guard also matters for the SQL: with no uids, deleteCharAt would remove
        // the opening parenthesis instead of a comma.
        if(context == null || uids == null || uids.size() == 0)
            return;
        StringBuilder where = new StringBuilder();
        where.append("uid").append(" in (");
        // Each uid is quoted with sqlEscapeString, and String.valueOf turns a null into the text
        // "null". For uids x and y, the clause becomes "uid in ('x','y')" once the trailing comma
        // is dropped.
        for(String uid:uids){
            where.append(DatabaseUtils.sqlEscapeString(String.valueOf(uid))).append(',');
        }
        where.deleteCharAt(where.length()-1);
        where.append(')');
        	
        context.getContentResolver().delete(Favorite.CONTENT_URI, 
                "account = " + DatabaseUtils.sqlEscapeString(String.valueOf(account)) +
                " AND " + where.toString(), 
                null);
    }

    public static LinkedList<AtomEntry> getFavorites(Context context,String account,boolean bBuild) {
        return queryFavorites(context,account,null,bBuild);
    }
    
    /**
     * Returns null for a null context, a null cursor or no rows, so callers must check for null
     * rather than for an empty list.
     */
    private static LinkedList<AtomEntry> queryFavorites(Context context,String account,final String fileds,final boolean bBuild){
        if(context == null)
            return null;
        Cursor cursor = context.getContentResolver().query(Favorite.CONTENT_URI, 
                ARTICLE_COLUMNS, 
                "account =?", 
                new String[]{account},
                "timestamp DESC");
        LinkedList<AtomEntry> favorites = null;
        if (cursor != null) {
            if(cursor.moveToFirst()){
                favorites = new LinkedList<AtomEntry>();
                do {
                    // These positional reads tie the loop to the order of ARTICLE_COLUMNS;
                    // reordering that array breaks them.
                    String uid = cursor.getString(2);
                    String file = cursor.getString(6);
                    String title = cursor.getString(7);
                    final boolean typeIsC = "c".equals(cursor.getString(8));
                    // With bBuild, the stored text is parsed and every entry the callback receives
                    // is appended. A row with empty text or a parse error adds nothing, and the
                    // exception is only printed.
                    if(bBuild){
                        if(!TextUtils.isEmpty(file)){
                            try {
                                // The anonymous callback needs a final reference, so the list is
                                // aliased here; it is the same list returned below.
                                final LinkedList<AtomEntry> list = favorites;
                                XmlParseHandler handler = new XmlParseHandler(
                                        new ResponseBuilder(new ProtocolCallback(){

                                            @Override
                                            public void onErrorNode(ErrorNode errorNode) {
                                            }

                                            @Override
                                            public void onResponseParsed(FeedResponse response) {
                                            }

                                            @Override
                                            public void onEntry(AtomEntry data) {
                                                data.setFlag4(typeIsC);
                                                list.add(data);
                                            }

                                            @Override
                                            public void onResponseStarted(FeedResponse response) {
                                            }
                                    
                                        }));
                                handler.parse(ScreenUtils.toStream(file));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }else{
                        // Without bBuild, a lightweight entry carries just the id, the title and
                        // the type flag, which avoids the XML parse.
                        AtomEntry e = new AtomEntry();
                        e.setEntryId(uid);
                        e.setTitle(title);
                        e.setFlag4(typeIsC);
                        favorites.add(e);
                    }
                    
                } while (cursor.moveToNext());
                cursor.close();
            }else{
                cursor.close();
            }
        }
        return favorites;
    }

    public static void copyFavorites(Context context,String destAccount) {
        if (null == context || null == destAccount) {
            return;
        }
        // Writes straight to the database through PrisDatabaseHelper instead of going through the
        // content provider.
        SQLiteDatabase database = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
        StringBuilder builder = new StringBuilder();
        // Builds an INSERT OR IGNORE ... SELECT, so each anonymous-user row is copied with only
        // the account replaced by destAccount. A row that would violate a constraint is skipped
        // instead of failing the whole statement.
        builder.append("INSERT OR IGNORE INTO ").append("favorite").append('(')
            .append("account").append(',')
            .append("uid").append(',')
            .append("file").append(',')
            .append("timestamp").append(',')
            .append("title").append(',')
            .append("type").append(',')
            .append("updated").append(',')
            .append("other").append(')')
            .append(" SELECT ").append(DatabaseUtils.sqlEscapeString(destAccount)).append(",")
            .append("uid").append(',')
            .append("file").append(',')
            .append("timestamp").append(',')
            .append("title").append(',')
            .append("type").append(',')
            .append("updated").append(',')
            .append("other")
            .append(" FROM ").append("favorite")
            .append(" WHERE ").append("account")
            .append("='").append(ProtocolRequestFactory.anonymousUser).append('\'');
        // The transaction wraps the single statement, so the copied rows are committed together.
        database.beginTransaction();
        database.execSQL(builder.toString());
        database.setTransactionSuccessful();
        database.endTransaction();
    }

}
