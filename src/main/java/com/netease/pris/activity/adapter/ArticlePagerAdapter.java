/*
 * Pages articles into fragments: one page per cursor row starting at row offset, or a single fixed
 * Article when no cursor is set. setData or setArticle store the arguments that every
 * ArticleContentFragment receives. getItem moves the cursor to the page's row and builds an
 * Article from it. Only setCursor calls notifyDataSetChanged.
 */
package com.netease.pris.activity.adapter;

import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.netease.pris.activity.view.ArticleContentFragment;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;

public class ArticlePagerAdapter extends FragmentStatePagerAdapter {

    private Cursor cursor;
    
    private Article article;
    
    private Subscribe subscribe;
    
    private String sourceId;
    
    private String sourceName;
    
    private boolean isFavorite;
    
    private boolean isRead;
    
    private String sourceTitle;
    
    private int position;
    
    private int offset;
    
    private int mode;
    
    public ArticlePagerAdapter(FragmentManager fm) {
        super(fm);
    }
    
    public void setArticle(Article article, boolean isFavor, boolean isRead, int mode) {
        this.article = article;
        this.isFavorite = isFavor;
        this.isRead = isRead;
        this.mode = mode;
    }
    
    public void setData(Cursor cursor, Subscribe subscribe, String sourceId, String sourceName, boolean isFavor, boolean isRead, String sourceTitle, int position, int offset, int mode) {
        this.cursor = cursor;
        this.subscribe = subscribe;
        this.sourceId = sourceId;
        this.sourceName = sourceName;
        this.isFavorite = isFavor;
        this.isRead = isRead;
        this.sourceTitle = sourceTitle;
        this.position = position;
        this.offset = offset;
        this.mode = mode;
    }

    /**
     * With 10 rows and offset 3 there are 7 pages, and page 0 reads row 3. A closed cursor gives 0
     * pages, and without a cursor the count is 1 if an article is set.
     */
    @Override
    public int getCount() {
        if (cursor == null) {
            return article != null ? 1 : 0;
        }
        if (cursor.isClosed()) {
            return 0;
        }
        //记录游标的偏移位置
        return cursor.getCount() - offset;
    }
    
    public void setCursor(Cursor cursor) {
        this.cursor = cursor;
        this.notifyDataSetChanged();
    }
    
    @Override
    public Fragment getItem(int position) {
        Article article = null;
        // A cursor, when set, takes precedence over the article from setArticle.
        if (cursor != null) {
        	//偏移位置
            cursor.moveToPosition(position + offset);
            article = new Article(cursor);
        } else if (this.article != null) {
            article = this.article;
        }
        // The fragment gets the stored position field, not the page index, and the last flag is
        // true only for page 1.
        return ArticleContentFragment.newInstance(article, subscribe, sourceId, sourceName, isFavorite, isRead, sourceTitle, this.position, mode, position == 1);
    }

}
