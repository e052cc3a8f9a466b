/*
 * Builds a book TOC view's chapter lists on a background thread and then shows one of them.
 * buildTocOrder fetches the chapters and merges pay and download data from the local catalogue. It
 * records each chapter's parent from its level and builds a second list that walks the tree
 * depth-first, with siblings in reverse order of appearance. It also picks a row to scroll to, so
 * that the chapter matching the view's bookTitle sits about three rows below the top. All results
 * are written onto the view's fields, and onPostExecute reads them.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.netease.juvpris.R;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class TocSortTask extends AsyncTask
{

    final BookTocView tocView;

    TocSortTask(BookTocView view)
    {
        tocView = view;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        return buildTocOrder((Context[]) params);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        onPostExecute((Integer) obj);
    }

    protected Integer buildTocOrder(Context... acontext)
    {
        // These view fields are written from the background thread; onPostExecute reads them after
        // this method returns.
        tocView.tocItems = tocView.getToc();
        Integer result;
        if(tocView.tocItems != null && tocView.tocItems.size() > 0)
        {
            tocView.removeEmptyToc();
            HashMap<String, BookKeyInfo> hashmap = BookDao.queryCatalogMap(tocView.context, ServiceFacade.getInstance().getUserName(), tocView.bookId);
            // The size is read after removeEmptyToc, so the loop covers only the chapters that
            // remain.
            int size = tocView.tocItems.size();
            // level -> index of the chapter that opened this level
            HashMap<Integer, Integer> parentByLevel = new HashMap<>();
            // parent index -> its children, in reverse order of appearance
            HashMap<Integer, List<ChapterInfo>> childrenByParent = new HashMap<>();
            int j = 0;
            ChapterInfo previous = null;
            int selection = -1;
            while(j < size)
            {
                ChapterInfo chapterinfo = tocView.tocItems.get(j);
                // imageCount is reused to hold the chapter's own index, and pageCount holds its
                // parent's index, with -1 meaning top level.
                chapterinfo.imageCount = j;
                // A chapter deeper than the one before it opens a level whose parent is that
                // previous chapter. A chapter at a level already seen takes the parent last
                // recorded for that level. For example, levels 0,1,1,0,1 at indexes 0-4 give
                // parents -1,0,0,-1,3.
                if(previous != null && chapterinfo.paragraphIndex > previous.paragraphIndex)
                    parentByLevel.put(chapterinfo.paragraphIndex, previous.imageCount);
                if(parentByLevel.containsKey(chapterinfo.paragraphIndex))
                    chapterinfo.pageCount = parentByLevel.get(chapterinfo.paragraphIndex);
                else
                    chapterinfo.pageCount = -1;
                List<ChapterInfo> list = childrenByParent.get(chapterinfo.pageCount);
                if(list == null)
                {
                    list = new ArrayList<>();
                    childrenByParent.put(chapterinfo.pageCount, list);
                }
                // Inserting at the front keeps each sibling list in reverse order. In the example,
                // key -1 holds [3,0], key 0 holds [2,1] and key 3 holds [4].
                list.add(0, chapterinfo);
                if(hashmap != null)
                {
                    // Catalogue entries are keyed by the chapter's author field. Chapters with no
                    // entry keep their existing endWord and flags.
                    BookKeyInfo bookkeyinfo = hashmap.get(chapterinfo.author);
                    if(bookkeyinfo != null)
                    {
                        chapterinfo.endWord = bookkeyinfo.payStatus;
                        chapterinfo.flags = bookkeyinfo.downloadPrecentage;
                    }
                }
                // While the view is visible, each match sets selection to three rows above its
                // index, floored at 0, so the last match wins. Index 2 gives 0 and index 10 gives
                // 7; with no match, selection stays -1.
                selection = tocView.visible && tocView.bookTitle != null && tocView.bookTitle.equals(chapterinfo.author) ? (j > 3 ? j - 3 : 0) : selection;
                j++;
                previous = chapterinfo;
            }
            tocView.sortedTocItems = new ArrayList<>();
            // The walk starts from the top-level list under key -1; with the example, the sorted
            // order is 3, 4, 0, 2, 1.
            appendChildren(tocView.sortedTocItems, childrenByParent, -1);
            // For the sorted list, the selection is recomputed from the first match's position in
            // that list, again three rows up and floored at 0.
            if(tocView.visible && tocView.sortAscending && !TextUtils.isEmpty(tocView.bookTitle))
            {
                for(int k = 0; k < tocView.sortedTocItems.size(); k++)
                {
                    ChapterInfo chapterinfo2 = tocView.sortedTocItems.get(k);
                    if(tocView.bookTitle.equals(chapterinfo2.author))
                    {
                        if(k > 3)
                        {
                            selection = k - 3;
                            break;
                        }
                        selection = 0;
                        break;
                    }
                }
            }
            result = selection;
        } else
        {
            result = -1;
        }
        return result;
    }

    private void appendChildren(List<ChapterInfo> list, HashMap<Integer, List<ChapterInfo>> hashmap, int parentIndex)
    {
        // Recursion happens only for keys confirmed with containsKey. The top-level call relies on
        // the first chapter having been filed under -1.
        List<ChapterInfo> children = hashmap.get(parentIndex);
        for(int j = 0; j < children.size(); j++)
        {
            ChapterInfo chapterinfo = children.get(j);
            list.add(chapterinfo);
            if(hashmap.containsKey(chapterinfo.imageCount))
                appendChildren(list, hashmap, chapterinfo.imageCount);
        }
    }

    protected void onPostExecute(Integer integer)
    {
        // Nothing is shown unless tab mode is 0. Clearing visible stops later runs from computing
        // a selection until the flag is set again.
        if(tocView.tabMode == 0)
        {
            tocView.visible = false;
            if(tocView.tocAdapter != null)
            {
                tocView.tocAdapter.setItems(tocView.sortAscending ? tocView.sortedTocItems : tocView.tocItems);
                tocView.tocAdapter.notifyDataSetChanged();
            }
            if(tocView.tocItems != null && tocView.tocItems.size() > 0)
            {
                // A selection of 0 or -1 leaves the list's scroll position where it is.
                if(integer != null && integer.intValue() > 0)
                    tocView.tocList.setSelection(integer);
                tocView.tocList.setVisibility(View.VISIBLE);
                tocView.tocEmptyView.setVisibility(View.GONE);
                tocView.countText.setText(tocView.context.getString(R.string.book_toc_chapter_count_text, Integer.valueOf(tocView.tocItems.size())));
                tocView.sortHeader.setVisibility(View.VISIBLE);
            } else
            {
                tocView.tocList.setVisibility(View.GONE);
                tocView.tocEmptyView.setVisibility(View.VISIBLE);
                tocView.sortHeader.setVisibility(View.GONE);
            }
        }
    }
}
