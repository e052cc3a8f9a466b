/*
 * Merges a book list and an action list from the inherited data source into a single list of rows.
 * When both lists are non-empty the rows are: a book heading, one row holding the whole book
 * shelf, an action heading, then one row per action. With books only there are two rows; with
 * actions only there is one row per action; with neither, the count is zero. getView, getCount and
 * getItem each recompute both sizes and must agree on this layout.
 */
package com.netease.social.activity.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.social.data.AppActionInfo;
import com.netease.pris.social.data.BookInfo;

import java.util.List;

public class BookListAdapter extends SocialActionAdapter{

    /**是否是自己的专辑*/
    private boolean mine;
    
    /**
     * Set through setUserId and passed to every book shelf view when it is bound.
     */
    private String sectionLabel;
    
    public BookListAdapter(Context context, boolean mine) {
        super(context, 2);
        
        this.mine = mine;
    }
    
    /**
     * A new heading view is inflated on each call; convertView is not reused.
     */
    private View createTagView(String tag) {
        TextView tagView = (TextView) LayoutInflater.from(context).inflate(R.layout.social_category_list_tag, null, false);
        tagView.setText(tag);
        return tagView;
    }
    
    public void setUserId(String label) {
        this.sectionLabel = label;
    }
    
    /**
     * A new shelf view is built on each call. The size it receives is the upload count from the
     * data source, not the list's length.
     */
    private View createBookView(int showSize, List<BookInfo> datas) {
        BookShelfActionView bookShelfActionView = new BookShelfActionView(context);
        View view = bookShelfActionView.getView();
        bookShelfActionView.bindBooks(showSize, datas, sectionLabel);
        return view;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<BookInfo> bookDatas = dataSource.getBookList();
        // A null list counts as empty, both here and in getCount and getItem.
        int bookDataSize = bookDatas != null ? bookDatas.size() : 0;
        List<AppActionInfo> actionDatas = dataSource.getActionList();
        int actionDataSize = actionDatas != null ? actionDatas.size() : 0;
        
        View targetView = null;
        if (bookDataSize == 0 && actionDataSize > 0) {
            // With actions only, each row position is also the action index.
            targetView = createActionView(position, position, convertView, parent);
        } else if (bookDataSize > 0 && actionDataSize > 0) {
            switch (position) {
                case 0:
                    String titleReading = "";
                    if (mine) {    
                        int bookCount = dataSource.getUploadBookCount();
                        // For example, if the user's own upload count is 5, the heading is the
                        // mine string followed by the count string formatted with 5. If the count
                        // is 0, only the mine string is shown.
                        titleReading = bookCount > 0 ? context.getString(R.string.public_book_mine) + context.getResources().getString(R.string.public_book_count, bookCount) : context.getString(R.string.public_book_mine);
                    } else {
                        titleReading = context.getString(R.string.public_book_his);
                    }
                    
                    targetView = createTagView(titleReading);
                    break;
                case 1:
                    targetView = createBookView(dataSource.getUploadBookCount(), dataSource.getBookList());
                    break;
                case 2:
                    targetView = createTagView(mine ? context.getString(R.string.public_book_my_action) : context.getString(R.string.public_book_his_action));
                    break;
                default:
                    // The first three rows are headings and the shelf, so row 3 maps to action 0.
                    // The row position is still passed as the second argument.
                    targetView = createActionView(position-3, position, convertView, parent);
                    break;
            }
        } else if (bookDataSize > 0 && actionDataSize == 0) {
            switch (position) {
                case 0:
                    targetView = createTagView(mine ? context.getString(R.string.public_book_mine) : context.getString(R.string.public_book_his));
                    break;
                case 1:
                    targetView = createBookView(dataSource.getUploadBookCount(), dataSource.getBookList());
                    break;
                // Only rows 0 and 1 exist in this case, because getCount returns 2, so no other
                // position is expected here.
                default:
                    break;
            }
        }
        
        return targetView;
    }
    @Override
    public int getCount() {
        int count = 0;
        if (dataSource != null) {
            List<AppActionInfo> actionDatas = dataSource.getActionList();
            int actionDataSize = actionDatas != null ? actionDatas.size() : 0;
            List<BookInfo> bookDatas = dataSource.getBookList();
            int bookDataSize = bookDatas != null ? bookDatas.size() : 0;
            
            if (bookDataSize == 0 && actionDataSize > 0) {
                count = actionDataSize;
            } else if (bookDataSize > 0 && actionDataSize > 0) {
                // For example, any books plus 4 actions give 3 + 4 = 7 rows.
                count = 3 + actionDataSize;
            } else if (bookDataSize > 0 && actionDataSize == 0) {
                count = 2;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (dataSource != null) {
            List<BookInfo> bookDatas = dataSource.getBookList();
            int bookDataSize = bookDatas != null ? bookDatas.size() : 0;
            List<AppActionInfo> actionDatas = dataSource.getActionList();
            int actionDataSize = actionDatas != null ? actionDatas.size() : 0;
            
            // Only action rows have an item; heading and shelf rows return null. With books
            // present, row 5 returns action 2.
            if (actionDataSize > 0 && (bookDataSize == 0 || position >= 3)) {
                return actionDatas.get(bookDataSize > 0 ? (position-3) : position);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

}
