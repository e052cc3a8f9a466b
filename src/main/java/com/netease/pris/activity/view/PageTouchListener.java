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
        boolean flag = true;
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
            int i = DensityUtil.dipToPx(pageView.context, 2.0F);
            int j = DensityUtil.dipToPx(pageView.context, 2.0F);
            // a short tap without movement opens the remark screen
            if(Math.abs(upX - downX) <= (float)i && Math.abs(upY - downY) <= (float)j && upTime - downTime < 200L)
                if(SocialTaskManager.isSessionValid())
                {
                    ToastUtils.showToast(pageView.context, R.string.book_synchronize_book_tag_and_mark_try_later);
                    return flag;
                }
                else
                {
                    boolean flag1;
                    String s;
                    String s1;
                    if(!pageView.subscribe.isLocalBook() && !pageView.subscribe.isBookUpload())
                        flag1 = true;
                    else
                        flag1 = false;
                    s = pageView.pageFactory.getDisplayText();
                    s1 = pageView.pageFactory.getNoteText();
                    BookRemarkActivity.startForResult(pageView.readActivity, s, s1, flag1, 106);                    
                    return flag;
                }
        }

        flag = view.onTouchEvent(motionevent);
        return flag;
    }

    
}
