/*
 * Drives text selection in a WebView while the adapter's shift-held flag is set. Single-finger
 * touches become start and end points in content coordinates, which are kept in the last* fields
 * and passed to moveSelection. onTouchEvent picks a mode on ACTION_DOWN, updates the points on
 * ACTION_MOVE once the finger passes the touch slop, and on ACTION_UP settles the points and shows
 * a copy popup. onDraw places two handle drawables at the points and records their bounds, which
 * the next ACTION_DOWN hit-tests. The popup anchor is kept for showSubMenu, and the cancel methods
 * return all selection state to its reset values.
 */
package com.netease.pris.activity.view.WebViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.netease.imageex.touch.MotionEventWrapper;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.QuickActionsPopup;

import java.lang.reflect.Method;

public class WebViewV8 extends WebViewAdapter {
    public WebViewV8(Context context) {
        super(context);
        init(context);
    }

    public WebViewV8(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WebViewV8(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Squared touch slop, so ACTION_MOVE can compare squared distances without a square root; for
     * example, a slop of 8 gives 64.
     */
    private int mTouchSlopSquare;
    
    /**
     * Runs from every constructor after the superclass is built; reads the system touch slop and
     * the popup offset dimension resource.
     */
    private void init(Context context) {
        int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTouchSlopSquare = touchSlop * touchSlop;
        mOffset = context.getResources().getDimensionPixelSize(R.dimen.popwin_anchor_offset_size);
    }

    /**
     * Selection start and end in content coordinates; -1 in all four means there is no selection
     * (see isSeletingText), and both cancel methods restore these values.
     */
    private int lastStartX = -1;
    private int lastStartY = -1;
    private int lastEndX = -1;
    private int lastEndY = -1;
    
    /**
     * The last touch point that passed the slop test, in scroll-inclusive view pixels; ACTION_MOVE
     * measures from here, so small moves add up until one crosses the slop.
     */
    private float mLastTouchX = 0;
    private float mLastTouchY = 0;

    private float mCurrentTouchX = 0;
    private float mCurrentTouchY = 0;
    
    /**
     * The ACTION_DOWN point of the current gesture; zero is its reset value, and isStartSelect
     * reads a zero as not started.
     */
    private float mFirstDownX = 0;
    private float mFirstDownY = 0;
    
    
    /**
     * NORMAL_FIRST_MODE means no selection existed when the finger went down; NORMAL_MODE means a
     * selection exists and the touch missed both handles; the two drag modes each move one end of
     * the selection.
     */
    private static final int NORMAL_FIRST_MODE = 0;
    private static final int NORMAL_MODE = 1;
    private static final int START_HANDLER_DRAG_MODE = 2;
    private static final int END_HANDLER_DRAG_MODE = 3;
    private int mMode = NORMAL_FIRST_MODE;

    /**
     * Set once a move in the current gesture passes the slop; ACTION_UP uses it to tell a tap from
     * a drag.
     */
    private boolean beConfirmMove = false;

    /**
     * Hit areas of the drawn handles, in the same scaled, scroll-inclusive space as the touch
     * coordinates; they stay empty until the first handle draw.
     */
    private Rect mSelectStartHandlerRec = new Rect();
    private Rect mSelectEndHandlerRec = new Rect();

    /**
     * Loaded lazily by drawTextSelectionHandles; the drag branches of onTouchEvent read their
     * heights, so those branches rely on a draw having happened first.
     */
    private Drawable mSelectHandleLeft;
    private Drawable mSelectHandleRight;
    
    /**
     * Pixel gap that pushes the popup above the start point and below the end point.
     */
    private int mOffset = 0;
    
    @Override
    public boolean isSelecting() {
        // Selection mode is reported from the shift flag alone, not from whether any text is
        // actually chosen.
        return getShiftIsPressed();
    }

    /**
     * Resets the same fields as cancelSelection, then turns off extended selection, calls the
     * commit step and tells the listener that selection ended; unlike cancelSelection, it does not
     * call the superclass.
     */
    @Override
    public void cancelTextSelection() {
        // 重置各值
        mFirstDownX = 0;
        mFirstDownY = 0;
        lastStartX = -1;
        lastStartY = -1;
        lastEndX = -1;
        lastEndY = -1;
        // 0 is NORMAL_FIRST_MODE, so the next touch starts a fresh selection.
        mMode = 0;
        
        // 取消文本选择
        setExtendSelection(false);
        commitCopyText_V4_V5_V6_V7_V8();
        notifySelectionListenerEnd();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // While a started selection has its popup, the superclass is told the window still has
        // focus, even when focus was lost.
        if(getShiftIsPressed() && isStartSelect() && mPopMenuWindow != null) {
            hasWindowFocus = true;
        }
        // Exceptions from WebView's own focus handling are swallowed here.
        try {
            super.onWindowFocusChanged(hasWindowFocus);
        } catch (Exception ex) {
            //防止webview严重异常导致崩溃
        }
    }

    @Override
    public void doBeginSelectText() {
        // Shift emulation is switched on before doPrepareSelectText runs.
        emulateShiftHeldExtend();
        doPrepareSelectText();
    }

    @Override
    public void doCopySelection() {
        // The commit step runs while the selection still exists; cancelSelection then clears it.
        commitCopyText_V4_V5_V6_V7_V8();
        cancelSelection();
    }

    @Override
    public void cancelSelection() {
        // After the superclass cancels, the points go back to -1 and the down point to zero, so
        // both isSeletingText and isStartSelect read false.
        super.cancelSelection();
        // 重置各值
        mFirstDownX = 0;
        mFirstDownY = 0;
        lastStartX = -1;
        lastStartY = -1;
        lastEndX = -1;
        lastEndY = -1;
        mMode = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 当文本框处于选择状态并且已经开始选择时，绘制选择状态
        if (getShiftIsPressed() && isStartSelect()) {
            drawTextSelectionHandles(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        MotionEventWrapper eventWrapper = MotionEventWrapper.wrap(event);
        // Only single-finger touches in shift mode are handled here; multi-touch, and any touch
        // outside selection mode, goes to WebView unchanged.
        if (getShiftIsPressed() && (eventWrapper.getPointerCount() == 1)) {
            int action = eventWrapper.getAction();

            // 这里需要加上webview的滚动偏移量
            mCurrentTouchX = eventWrapper.getX() + this.getScrollX();
            mCurrentTouchY = eventWrapper.getY() + this.getScrollY();
            // Measured from the last accepted point, not from the previous event.
            int deltaX = (int) (mLastTouchX - mCurrentTouchX);
            int deltaY = (int) (mLastTouchY - mCurrentTouchY);

            switch (action) {
            // 按下
            case MotionEvent.ACTION_DOWN: {
                // Each down starts a gesture in NORMAL_FIRST_MODE, with the down point serving as
                // both the first and the last touch.
                beConfirmMove = false;
                mFirstDownX = mCurrentTouchX;
                mFirstDownY = mCurrentTouchY;
                mLastTouchX = mFirstDownX;
                mLastTouchY = mFirstDownY;
                mMode = NORMAL_FIRST_MODE;

                // 如果已经有文字被选择了，那么要区分第一次选（看看要不要重置），和是不是手指要拖动选择框
                if (isSeletingText()) {
                    if (mMode == NORMAL_FIRST_MODE) {
                        mMode = NORMAL_MODE;
                    }
                    // 靠近开始手柄区域？
                    if (mSelectStartHandlerRec.contains((int) mCurrentTouchX, (int) mCurrentTouchY)) {
                        mMode = START_HANDLER_DRAG_MODE;
                    } // 靠近结束手柄区域？
                    else if (mSelectEndHandlerRec.contains((int) mCurrentTouchX, (int) mCurrentTouchY)) {
                        mMode = END_HANDLER_DRAG_MODE;
                    }

                }

                return true;
            }
            // 移动
            case MotionEvent.ACTION_MOVE: {
                // Example: with a squared slop of 64, a move of (5,5) gives 50 and is ignored,
                // while (6,6) gives 72 and is handled.
                if (deltaX * deltaX + deltaY * deltaY >= mTouchSlopSquare) {
                    beConfirmMove = true;

                    // 从没选择开始
                    if (mMode == NORMAL_FIRST_MODE) {
                        // 设置开始选择时的数据
                        lastStartX = viewToContentX((int) mFirstDownX);
                        lastStartY = viewToContentY((int) mFirstDownY);
                        lastEndX = viewToContentX((int) mCurrentTouchX);
                        lastEndY = viewToContentY((int) mCurrentTouchY);

                        moveSelection(lastStartX, lastStartY, lastEndX, lastEndY);
                    }// 文字已经被选择了，要区分是开始手柄拖动，还是结束手柄拖动，或者都不是
                    else {
                        // 普通模式
                        if (mMode == NORMAL_MODE) {
                            // A touch that missed both handles re-applies the current selection
                            // unchanged.
                            moveSelection(lastStartX, lastStartY, lastEndX, lastEndY);
                        }// 准备拖动开始手柄
                        else if (mMode == START_HANDLER_DRAG_MODE) {
                            // 这里需要移动手柄的时候偏移左手柄的高度一半
                            lastStartX = viewToContentX((int) mCurrentTouchX);
                            lastStartY = viewToContentY((int) mCurrentTouchY - mSelectHandleLeft.getIntrinsicHeight() / 2);

                            // 和结束手柄位置发送交换，就不是调整开始而是调节结束了
                            if (isP1LargerThanP0(lastEndX, lastEndY, lastStartX, lastStartY)) {
                                // The start was dragged past the end, so the points swap and the
                                // drag continues as an end drag; for example, start (50,300) and
                                // end (80,200) become start (80,200) and end (50,300).
                                int tmpX = lastStartX;
                                int tmpY = lastStartY;
                                lastStartX = lastEndX;
                                lastStartY = lastEndY;

                                lastEndX = tmpX;
                                lastEndY = tmpY;

                                // 拖动由开始拖动改为结束拖动，所以中断这个拖动
                                mMode = END_HANDLER_DRAG_MODE;
                            }

                            moveSelection(lastStartX, lastStartY, lastEndX, lastEndY);
                        }// 准备拖动结束手柄
                        else if (mMode == END_HANDLER_DRAG_MODE) {
                            // 这里需要移动手柄的时候偏移右手柄的高度一半
                            lastEndX = viewToContentX((int) mCurrentTouchX);
                            lastEndY = viewToContentY((int) mCurrentTouchY - mSelectHandleRight.getIntrinsicHeight() / 2);

                            // 和开始手柄位置发送交换，就不是调整结束而是调节开始了
                            if (!isP1LargerThanP0(lastStartX, lastStartY, lastEndX, lastEndY)) {
                                // The end was dragged to or before the start (an equal point
                                // counts too), so the points swap and the drag continues as a
                                // start drag; this branch sends a zero-length selection at the new
                                // start.
                                int tmpX = lastEndX;
                                int tmpY = lastEndY;
                                lastEndX = lastStartX;
                                lastEndY = lastStartY;

                                lastStartX = tmpX;
                                lastStartY = tmpY;

                                // 拖动由结束拖动改为开始拖动，所以中断这个拖动
                                mMode = START_HANDLER_DRAG_MODE;

                                moveSelection(lastStartX, lastStartY, lastStartX, lastStartY);
                            } else {
                                moveSelection(lastStartX, lastStartY, lastEndX, lastEndY);
                            }
                        }
                    }

                    // The last point moves only when a move was handled, so the next slop test
                    // measures from here.
                    mLastTouchX = mCurrentTouchX;
                    mLastTouchY = mCurrentTouchY;

                    // Redrawing moves the handles and their hit rects to the new points.
                    invalidate();
                }
                return true;
            }
            // 抬起或取消
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                int upEventX = viewToContentX((int) mCurrentTouchX);
                int upEventY = viewToContentY((int) mCurrentTouchY);

                // 已经选择了文字的情况
                if (isSeletingText()) {
                    // 从手柄开始拖动，到这里为止了
                    if (mMode == START_HANDLER_DRAG_MODE || mMode == END_HANDLER_DRAG_MODE) {
                        // A handle gesture always ends at lastEndX/Y: after a drag, that is the
                        // last moved end; after a plain tap on a handle, the end jumps to the tap
                        // point.
                        int currentPressedX = 0;
                        int currentPressedY = 0;
                        // 防止仅仅点击一下的情况
                        if(beConfirmMove) {
                            currentPressedX = lastEndX;
                            currentPressedY = lastEndY;
                        } // 仅仅点击一下就松开的情况
                        else {
                            currentPressedX = viewToContentX((int) mCurrentTouchX);
                            currentPressedY = viewToContentY((int) mCurrentTouchY);
                            lastEndX = currentPressedX;
                            lastEndY = currentPressedY;
                        }
                        // 因为这个拖动操作了，末x，末y 就不再是开始点击的位置了，而是记录这个位置，下次要用到
                        moveSelection(lastStartX,
                                lastStartY,
                                currentPressedX,
                                currentPressedY);
                    } // 普通模式，仅仅点击时用抬起点调整选择范围
                    else if (mMode == NORMAL_MODE) {
                        // In NORMAL_MODE, only a tap changes the selection, and the earlier of the
                        // kept start and the tap point becomes the start; for example, start
                        // (40,100) with a tap at (10,100) gives start (10,100) and end (40,100).
                        if (!beConfirmMove) {
                            // 抬起点在开始位置之后
                            if (isP1LargerThanP0(lastStartX, lastStartY, upEventX, upEventY)) {
                                moveSelection(lastStartX, lastStartY, upEventX, upEventY);

                                lastEndX = upEventX;
                                lastEndY = upEventY;
                            } else {
                                moveSelection(upEventX, upEventY, lastStartX, lastStartY);

                                lastEndX = lastStartX;
                                lastEndY = lastStartY;

                                lastStartX = upEventX;
                                lastStartY = upEventY;
                            }
                        }
                    }
                }// 单纯是文字没选择
                else {
                    // 如果不是手柄拖动，而是普通模式，那么要立即判断一下这一次长按需不需要搞个复制的东东啊
                    if (mMode == NORMAL_FIRST_MODE) {
                        // A tap with no selection yet builds one from the down and up points, with
                        // the earlier one in reading order becoming the start.
                        int startPressedX = viewToContentX((int) mFirstDownX);
                        int startPressedY = viewToContentY((int) mFirstDownY);
                        int endPressedX = viewToContentX((int) mCurrentTouchX);
                        int endPressedY = viewToContentY((int) mCurrentTouchY);

                        // 防止仅仅点击一下的情况
                        if(!beConfirmMove) {

                            if (isP1LargerThanP0(startPressedX, startPressedY, endPressedX, endPressedY)) {
                                lastStartX = startPressedX;
                                lastStartY = startPressedY;
                                lastEndX = endPressedX;
                                lastEndY = endPressedY;
                            } else {
                                lastStartX = endPressedX;
                                lastStartY = endPressedY;
                                lastEndX = startPressedX;
                                lastEndY = startPressedY;
                            }
                        }
                        
                        moveSelection(lastStartX, lastStartY, lastEndX, lastEndY);
                    }
                }

                mLastTouchX = mCurrentTouchX;
                mLastTouchY = mCurrentTouchY;

                invalidate();
                
                
                // 绘制后显示弹出菜单
                int[] mScreenWinLocation = new int[2];
                getLocationInWindow(mScreenWinLocation);

                int startPointX = lastStartX;
                int startPointY = lastStartY;
                int endPointX = lastEndX;
                int endPointY = lastEndY;

                int startPointXInView = contentToViewDimension(startPointX);
                int startPointYInView = contentToViewDimension(startPointY);
                int endPointXInView = contentToViewDimension(endPointX);
                int endPointYInView = contentToViewDimension(endPointY);
                int popX = (startPointXInView + endPointXInView) / 2 - this.getScrollX();
                int popY = startPointYInView - this.getScrollY() - mOffset;
                int popBottomY = endPointYInView + mScreenWinLocation[1] - this.getScrollY() + mOffset;
                
                // Saved so that showSubMenu can open its menu at the same anchor.
                lastPopMenuAnchor[0] = popX;
                lastPopMenuAnchor[1] = popY;
                lastPopMenuAnchor[2] = popBottomY;
                
                // 显示弹出菜单提供复制
                mPopMenuWindow.showAdjusted(this, 
                        popX, popY, popBottomY, 0);
                
                return true;
            }
            }
        }

        // Actions not matched by the switch, such as pointer events, also reach WebView here.
        return super.onTouchEvent(event);
    }

    /**
     * 是否有文字已经被选择
     */
    private boolean isSeletingText() {
        // Any one coordinate other than -1 counts as a selection; the cancel methods set all four
        // back to -1 together.
        return  lastStartX!=-1 ||
                lastStartY!=-1 ||
                lastEndX!=-1 ||
                lastEndY!=-1;
    }
    
    /**
     * @param x content coords
     * @return screen pixels
     */
    int contentToViewDimension(int x) {
        // Scales content into scroll-inclusive view pixels; for example, scale 1.5 turns 100 into
        // 150.
        return Math.round(x * getScale());
    }
    
    private int viewToContentX(int x) {
        // Inverse of contentToViewDimension; for example, scale 2 turns 300 into 150.
        return Math.round(x * (1f/getScale()));
    }

    private int viewToContentY(int y) {
        // The title height obtained by reflection is subtracted before scaling.
        int titleHeight = getWebViewTitleHeight();
        return viewToContentX(y - titleHeight);
    }
    
    /**
     * 如果x1,y1的y更大，那么就是P1更大；如果y相等而x1要大，那么也表示P1更大
     */
    private boolean isP1LargerThanP0(int x, int y ,int x1, int y1) {
        // Reading order: P1 is later if it lies on a lower row, or on the same row and further
        // right, and equal points give false; for example, (10,5),(20,5) gives true while
        // (20,5),(10,5) gives false.
        return (y == y1 && x < x1) ||  y1 > y;
    }
    
    /**
     * 通过反射取得webview的title高度，取不到时为0
     */
    protected int getWebViewTitleHeight() {
        // Looks up WebView's non-public getTitleHeight by reflection on every call; if the method
        // is absent or throws, the height stays 0.
        int titleHeight = 0;
        Method method = null;
        try {
            if (null == method) {
                method = WebView.class.getDeclaredMethod("getTitleHeight");
                method.setAccessible(true);
            }
            
            titleHeight = (Integer) method.invoke(this);
        } catch (Exception exception) {
        }
        return titleHeight;
    }

    /**
     * 是否已经开始选择了
     */
    public boolean isStartSelect() {
        // Zero is the reset value of the down point, so a zero in either coordinate reads as not
        // started.
        return mFirstDownX != 0 && mFirstDownY != 0;
    }

    private int adjustStartHandlerPosition(int top) {
        // Keeps the handle from being placed above the visible top; for example, scrollY 400 with
        // top 350 gives 400.
        if (top < getScrollY()) {
            top = getScrollY();
        }

        return top;
    }

    private int adjustEndHandlerPosition(int top) {
        // Same clamp as for the start handle.
        if (top < getScrollY()) {
            top = getScrollY();
        }

        return top;
    }
    
    // TODO 需要对四周的位置判断一下。 有两种可能的情况，第一，就是先null
    // 第二，就是起点高于了终点，起点倒到终点后面了
    private void drawTextSelectionHandles(Canvas canvas) {
        // Each drawable is loaded once and then reused.
        mSelectHandleLeft = (null == mSelectHandleLeft) ? 
                this.getContext().getResources().getDrawable(R.drawable.text_select_handle_left) : 
                    mSelectHandleLeft;

        int startPointX = lastStartX;
        int startPointY = lastStartY;
        int endPointX = lastEndX;
        int endPointY = lastEndY;

        // 要显示左手柄了
        int startPointXInView = contentToViewDimension(startPointX);
        int startPointYInView = contentToViewDimension(startPointY);
        int endPointXInView = contentToViewDimension(endPointX);
        int endPointYInView = contentToViewDimension(endPointY);
        // 绘制手柄
        int startHandlerLeftViewX = startPointXInView - mSelectHandleLeft.getIntrinsicWidth() * 3 / 4;
        int startHandlerLeftViewY = adjustStartHandlerPosition(startPointYInView);
        mSelectHandleLeft.setBounds(startHandlerLeftViewX, 
                startHandlerLeftViewY, 
                startHandlerLeftViewX + mSelectHandleLeft.getIntrinsicWidth(),
                startHandlerLeftViewY + mSelectHandleLeft.getIntrinsicHeight());

        // The hit rect copies the drawn bounds, so ACTION_DOWN tests exactly where the handle
        // appears.
        mSelectStartHandlerRec.setEmpty();
        mSelectStartHandlerRec.set(mSelectHandleLeft.getBounds());

        mSelectHandleRight = (null == mSelectHandleRight) ? 
                this.getContext().getResources().getDrawable(R.drawable.text_select_handle_right) : 
                    mSelectHandleRight;

        int endHandlerRightViewX = (endPointXInView - mSelectHandleRight.getIntrinsicWidth() / 4);
        int endHandlerRightViewY = adjustEndHandlerPosition(endPointYInView);
        mSelectHandleRight.setBounds( endHandlerRightViewX, 
                                      endHandlerRightViewY, 
                                      endHandlerRightViewX + mSelectHandleRight.getIntrinsicWidth(), 
                                      endHandlerRightViewY + mSelectHandleRight.getIntrinsicHeight());

        mSelectEndHandlerRec.setEmpty();
        mSelectEndHandlerRec.set(mSelectHandleRight.getBounds());

        mSelectHandleLeft.draw(canvas);
        mSelectHandleRight.draw(canvas);
        
        mSelectHandleRight.getBounds();
        mSelectHandleLeft.getBounds();
    }

    @Override
    public void showSubMenu(QuickActionsPopup popMenu) {
        super.showSubMenu(popMenu);
        popMenu.showAdjusted(this, 
           lastPopMenuAnchor[0], lastPopMenuAnchor[1], lastPopMenuAnchor[2], 0);
    }
}
