/*
 * Turns a quick, still tap on the book page into opening the remark screen. It records position
 * and time on ACTION_DOWN and compares them on ACTION_UP. A tap moving at most 2dp on each axis
 * and lasting under 200 ms either shows a try-later toast while book cloud sync runs, or starts
 * BookRemarkActivity with the selection and note text. Every other event goes to the view's own
 * onTouchEvent.
 */
package com.netease.pris.activity.view;

import android.view.MotionEvent;
import android.view.View;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.activity.BookRemarkActivity;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.social.SocialTaskManager;

class PageTouchListener implements android.view.View.OnTouchListener 
{
    long downTime;
    float downX;
    float downY;
    final BookPageView pageView;
    long upTime;
    float upX;
    float upY;
    
    PageTouchListener(BookPageView bookpageview)
    {
        super();
        pageView = bookpageview;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        boolean handled = true;
        switch(motionevent.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            downX = motionevent.getX();
            downY = motionevent.getY();
            downTime = System.currentTimeMillis();
            break;
        case MotionEvent.ACTION_UP:
            upX = motionevent.getX();
            upY = motionevent.getY();
            upTime = System.currentTimeMillis();
            // The 2dp slop is converted to pixels so the threshold scales with density, e.g. 6 px
            // on a 3x screen.
            int slopX = DensityUtil.dipToPx(pageView.context, 2.0F);
            int slopY = DensityUtil.dipToPx(pageView.context, 2.0F);
            // a short tap without movement opens the remark screen
            if(Math.abs(upX - downX) <= (float)slopX && Math.abs(upY - downY) <= (float)slopY && upTime - downTime < 200L)
                if(SocialTaskManager.isBookCloudSyncing())
                {
                    ToastUtils.showToast(pageView.context, R.string.book_synchronize_book_tag_and_mark_try_later);
                    // Returning true consumes this up event, so the view never sees it.
                    return handled;
                }
                else
                {
                    boolean canShare;
                    String selectedText;
                    String remark;
                    // Sharing is offered only for books that are neither local nor uploaded.
                    if(!pageView.subscribe.isLocalBook() && !pageView.subscribe.isBookUpload())
                        canShare = true;
                    else
                        canShare = false;
                    selectedText = pageView.pageFactory.getSelectionText();
                    remark = pageView.pageFactory.getNoteText();
                    BookRemarkActivity.startForResult(pageView.readActivity, selectedText, remark, canShare, 106);                    
                    return handled;
                }
        }

        // Reached for ACTION_DOWN, moves and non-tap releases; if the view does not consume
        // ACTION_DOWN, Android stops sending the rest of that gesture here.
        handled = view.onTouchEvent(motionevent);
        return handled;
    }

    
}
