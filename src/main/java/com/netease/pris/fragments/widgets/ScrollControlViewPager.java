/*
 * A ViewPager whose swipe handling can be limited. canScroll decides whether a horizontal drag
 * goes to a child instead of paging this pager. Inner ViewPagers keep the drag until they reach
 * their first or last page, Gallery children keep it when allowed, and PrisLabelsView never does.
 * setAllowedScrolling turns swiping off entirely while still passing down events to the
 * interceptor.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.netease.pris.mall.widget.PrisLabelsView;

public class ScrollControlViewPager extends ViewPager {
    
    /**
     * When false, inner ViewPagers get no special handling and fall through to the default check.
     */
    private boolean canScrollInternal = true;     
    private boolean canScrollGallery = true;

    public ScrollControlViewPager(Context context) {
        this(context, null);
    }
    
    public ScrollControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * 
     * @param canScroll 默认true，横向能够翻页
     */
    public void setCanScrollInternalViewPager(boolean canScroll){
        canScrollInternal = canScroll;
    }
    
    
    /**
     * 
     * @param canScroll 默认true，横向能够翻页
     */
    public void setCanScrollInerGallery(boolean canScroll){
        canScrollGallery  = canScroll;
    }
    
    /**
     * Returning true leaves the drag to the child view. For example, an inner pager on page 2 of 5
     * keeps a leftward drag (dx < 0) because more pages follow. On page 5 of 5 the default check
     * decides, so this pager can take over.
     */
    @Override
    protected boolean canScroll(final View v, final boolean checkV,
            final int dx, final int x, final int y) {
        boolean canScroll = false;
        // The outer call passes this pager itself, which must fall through to the default child
        // search rather than be treated as an inner pager.
        if (v != this && v instanceof ViewPager && canScrollInternal) {
            final int curItem = ((ViewPager)v).getCurrentItem();
            if (dx < 0) {
                if (curItem == ((ViewPager)v).getAdapter().getCount() - 1) {
                    canScroll = super.canScroll(v, checkV, dx, x, y);
                }else {
                    canScroll = true;                    
                }
            }else {
                if (curItem == 0) {
                    canScroll = super.canScroll(v, checkV, dx, x, y);
                }else {
                    canScroll = true;
                }
                
            }
        }else if (v instanceof Gallery && canScrollGallery) {
            canScroll = true;
        }else if (v instanceof PrisLabelsView) {
            canScroll = false;
        }else {
            canScroll = super.canScroll(v, checkV, dx, x, y);
        }
        return canScroll;
    }
    
    /**
     * If set to true, the scrolling will be allowed.
     */
    private boolean scrollAllowed = true;
    
    /**
     * Set the scrolling allowed.
     * @param allowed True if allowed.
     */
    public void setAllowedScrolling(boolean allowed) {
        scrollAllowed = allowed;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Down events reach the parent even when scrolling is off, so the pager's touch state
        // stays current. An IllegalArgumentException from the parent is printed, and the event is
        // treated as not intercepted.
        if (scrollAllowed || event.getAction()==MotionEvent.ACTION_DOWN) try {
            return super.onInterceptTouchEvent(event);
         } catch (IllegalArgumentException e) {
            e.printStackTrace();
         }
        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With scrolling off, every event is refused; exceptions from the parent are printed and
        // the event is reported as unhandled.
        if (scrollAllowed) try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
           e.printStackTrace();
        }
        return false;
    }
}
