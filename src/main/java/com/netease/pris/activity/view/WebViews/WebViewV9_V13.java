/*
 * Text selection for a WebView that reads its selection state from getSelectingTextFlag instead of
 * tracking touches itself. Touches go to the superclass first. Afterwards, an ACTION_UP during
 * selection opens the context menu, and an ACTION_UP that ended a selection reports
 * onSelectTextDone to the listener.
 */
package com.netease.pris.activity.view.WebViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.netease.pris.activity.view.QuickActionsPopup;

public class WebViewV9_V13 extends WebViewAdapter {

    public WebViewV9_V13(Context context) {
        super(context);
    }

    public WebViewV9_V13(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewV9_V13(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    public void doBeginSelectText() {
        emulateShiftHeldExtend();
        doPrepareSelectText();
    }

    /**
     * Long clicks are consumed without calling the superclass.
     */
    @Override
    public boolean performLongClick() {
        return true;
    }

    @Override
    public void doCopySelection() {
        // Commit runs first, then selectionDone, then the local cancel.
        commitCopyText_V9_10_11_12_13_14_15();
        selectionDone_V9_10_11_12_13_14_15();
        cancelSelection();
    }
    
    @Override
    public boolean isSelecting() {
        return getSelectingTextFlag();
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // 不在选择文字时，通知选择结束
        if (!getSelectingTextFlag()) {
            notifySelectionListenerEnd();
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 是不是原来处于选择状态，并且以后也不再选择了
        boolean oldBeSelecting = false;
        // 判断是不是抬起事件
        if(getSelectingTextFlag() && (event.getAction() == MotionEvent.ACTION_UP)) {
            oldBeSelecting = getSelectingTextFlag();
        }
        
        boolean handled = super.onTouchEvent(event);
        
        // 选择状态下抬起时显示上下文菜单
        if (getSelectingTextFlag() && (event.getAction() == MotionEvent.ACTION_UP)) {
            showContextMenu(event);
        }

        // 是不是从选择状态改变过来的。
        boolean newBeSelecting = getSelectingTextFlag();
        // Fires only on an UP where selection was active before the superclass call and inactive
        // after it.
        if(oldBeSelecting && !newBeSelecting && 
            (event.getAction() == MotionEvent.ACTION_UP)) {
            if(null != mSelectionListener) {
                mSelectionListener.onSelectTextDone(this);
            }
        }
        
        return handled;
    }
    
    @Override
    public void showSubMenu(QuickActionsPopup popMenu) {
        super.showSubMenu(popMenu);
        // Opens the menu at the saved anchor, passing x and top but not the bottom value.
        popMenu.show(this, 
           lastPopMenuAnchor[0], lastPopMenuAnchor[1], 0);
    }
}
