/*
 * Shows a crop selection rectangle over the view, shading the area outside it and drawing a border
 * with eight round handles. onDraw creates both rectangles lazily from the view size inset by
 * pointRadius, and reset clears them so the next draw rebuilds them. A touch-down picks a corner
 * or edge handle, or the whole rectangle. Each move then applies the finger's delta since the
 * previous event. Where multi-pointer events exist, a second finger switches to pinch scaling
 * about the centre. Every change goes through isValidRect and is dropped if the result would leave
 * the inset area or shrink below minWidth.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;

import com.netease.juvpris.R;

public class TailorView extends View {

    /** 裁剪框 */
    RectF boundsRect;
    /** 选择框 */
    RectF selectRect;
    /** 点半径 */
    float pointRadius;
    /** 点敏感半径 */
    float sensitiveRadius;
    /** 最小宽度 */
    float minWidth;

    /** 阴影颜色 */
    int shadowColor;
    /** 点颜色 */
    int pointColor;

    Paint paint;
    /** (0, 1 ,2, 3, 4, 5, 6, 7) 分别代表 左上, 上, 右上, 左, 左下, 下, 右下, 右  8 代表 移动*/
    int activeHandle = -1;
    /**
     * Finger position at the previous event; moveHandle measures deltas from it, and it is updated
     * even when a move is rejected, so a rejected delta is discarded rather than saved up.
     */
    float lastX;
    float lastY;

    /**
     * Pointer spacing at the previous scaling step; scaleSelect divides by it, so each step scales
     * relative to the last event, not to the start of the pinch.
     */
    float lastDistance;
    /**
     * Result of the last moveHandle or scaleSelect call; on the multi-touch path a false value
     * skips the redraw.
     */
    boolean changed;

    /** 多点触控 */
    boolean hasMultiTouch;
    boolean scaling;

    public TailorView(Context context) {
        super(context);
        init();
    }

    public TailorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TailorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        pointRadius = getResources().getDimension(R.dimen.pdf_tailor_point_radius);
        sensitiveRadius = getResources().getDimension(R.dimen.pdf_tailor_point_sensitive_radius);
        minWidth = getResources().getDimension(R.dimen.pdf_tailor_min_width);
        pointColor = getResources().getColor(R.color.pdf_tailor_point_color);
        shadowColor = getResources().getColor(R.color.pdf_tailor_shadow_color);

        paint = new Paint();
        paint.setAntiAlias(true);

        hasMultiTouch = false;
        try {
            // getMethod throws NoSuchMethodException when the method is absent, which is caught
            // here and leaves hasMultiTouch false; when the method is found the result is non-null
            // and the flag turns true.
            if (MotionEvent.class.getMethod("getPointerCount") != null) {
                hasMultiTouch = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Built on first draw, when getWidth and getHeight are known; the inset keeps handle
        // circles on the edges fully inside the view. A rectangle given earlier through
        // setSelectRect is kept.
        if (null == selectRect) {
            selectRect = new RectF();
            selectRect.left = pointRadius;
            selectRect.right = getWidth() - pointRadius;
            selectRect.top = pointRadius;
            selectRect.bottom = getHeight() - pointRadius;
        }

        if (null == boundsRect) {
            boundsRect = new RectF();
            boundsRect.left = pointRadius;
            boundsRect.right = getWidth() - pointRadius;
            boundsRect.top = pointRadius;
            boundsRect.bottom = getHeight() - pointRadius;
        }

        // Shadow strips cover boundsRect outside selectRect: full-height strips to the left and
        // right, and top and bottom strips only between the selection's left and right edges, so
        // the corner areas are not painted twice.
        paint.setColor(shadowColor);
        canvas.drawRect(boundsRect.left, boundsRect.top, selectRect.left, boundsRect.bottom, paint);// 左
        canvas.drawRect(selectRect.left, boundsRect.top, selectRect.right, selectRect.top, paint);// 上
        canvas.drawRect(selectRect.right, boundsRect.top, boundsRect.right, boundsRect.bottom,
                paint);// 右
        canvas.drawRect(selectRect.left, selectRect.bottom, selectRect.right, boundsRect.bottom,
                paint);// 下

        paint.setColor(pointColor);
        canvas.drawCircle(selectRect.left, selectRect.top, pointRadius, paint);
        canvas.drawCircle(selectRect.left, selectRect.bottom, pointRadius, paint);
        canvas.drawCircle(selectRect.right, selectRect.top, pointRadius, paint);
        canvas.drawCircle(selectRect.right, selectRect.bottom, pointRadius, paint);

        // Midpoints of the sides, where handles 1, 3, 5 and 7 sit.
        float selectRectCenterY = selectRect.top + (selectRect.bottom - selectRect.top) / 2.0f;
        float selectRectCenterX = selectRect.left + (selectRect.right - selectRect.left) / 2.0f;

        canvas.drawCircle(selectRect.left, selectRectCenterY, pointRadius, paint);
        canvas.drawCircle(selectRect.right, selectRectCenterY, pointRadius, paint);

        canvas.drawCircle(selectRectCenterX, selectRect.top, pointRadius, paint);
        canvas.drawCircle(selectRectCenterX, selectRect.bottom, pointRadius, paint);

        canvas.drawLine(selectRect.left, selectRect.top, selectRect.left, selectRect.bottom, paint);
        canvas.drawLine(selectRect.left, selectRect.top, selectRect.right, selectRect.top, paint);
        canvas.drawLine(selectRect.right, selectRect.top, selectRect.right, selectRect.bottom,
                paint);
        canvas.drawLine(selectRect.left, selectRect.bottom, selectRect.right, selectRect.bottom,
                paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without multi-pointer support every move is applied and redrawn; the else branch masks
        // the action so that a second finger's pointer-down and pointer-up events can be told
        // apart.
        if (!hasMultiTouch) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    pickHandle(event);
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    moveHandle(event);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    activeHandle = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    activeHandle = -1;
                default:
                    break;
            }
        } else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    pickHandle(event);
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While two fingers are down the pinch drives the selection and lastX/lastY
                    // are left alone; once ACTION_POINTER_UP clears activeHandle, moveHandle does
                    // nothing until a new ACTION_DOWN.
                    if (scaling == true) {
                        changed = scaleSelect(event);
                    } else {
                        changed = moveHandle(event);
                        lastX = event.getX();
                        lastY = event.getY();
                    }
                    if (changed) {
                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    activeHandle = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    activeHandle = -1;
                    scaling = false;
                    break;
                // Records the starting pointer spacing so the first scale step has a baseline.
                case MotionEvent.ACTION_POINTER_DOWN:
                    scaling = true;
                    lastDistance = pointerDistance(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    scaling = false;
                    activeHandle = -1;
                    break;
                default:
                    break;
            }
        }

        return true;
    }

    /**
     * Hit test for the touch-down point; it expects selectRect to exist, which onDraw or
     * setSelectRect ensures. A touch that hits no handle drags the whole rectangle (8).
     */
    private void pickHandle(MotionEvent event) {
        // 选择操作点或者选择区域
        float x = event.getX();
        float y = event.getY();
        float selectRectCenterY = selectRect.top + (selectRect.bottom - selectRect.top) / 2.0f;
        float selectRectCenterX = selectRect.left + (selectRect.right - selectRect.left) / 2.0f;

        // A square of side 2 * sensitiveRadius centred on the touch; a handle is hit when its
        // centre lies inside. Corners are tested before side midpoints, so on a small selection
        // where both are in reach the corner wins.
        RectF sensitiveRect = new RectF(x - sensitiveRadius, y - sensitiveRadius, x
                + sensitiveRadius, y + sensitiveRadius);
        if (sensitiveRect.contains(selectRect.left, selectRect.top)) {
            // 0
            activeHandle = 0;
        } else if (sensitiveRect.contains(selectRect.left, selectRect.bottom)) {
            // 4
            activeHandle = 4;
        } else if (sensitiveRect.contains(selectRect.right, selectRect.top)) {
            // 2
            activeHandle = 2;
        } else if (sensitiveRect.contains(selectRect.right, selectRect.bottom)) {
            // 6
            activeHandle = 6;
        } else if (sensitiveRect.contains(selectRect.left, selectRectCenterY)) {
            // 3
            activeHandle = 3;
        } else if (sensitiveRect.contains(selectRect.right, selectRectCenterY)) {
            // 7
            activeHandle = 7;
        } else if (sensitiveRect.contains(selectRectCenterX, selectRect.top)) {
            // 1
            activeHandle = 1;
        } else if (sensitiveRect.contains(selectRectCenterX, selectRect.bottom)) {
            // 5
            activeHandle = 5;
        } else {
            // 8
            activeHandle = 8;
        }
    }

    /**
     * Adds the delta since lastX/lastY to the edges the active handle controls; for example,
     * handle 0 moves left and top, handle 7 only right. The new edges are checked together by
     * isValidRect and written only if valid, so a corner drag that would break one edge moves
     * neither edge. Returns false only when no handle is active (-1); a rejected move still
     * returns true.
     */
    private boolean moveHandle(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float tmpValue = 0;
        boolean ret = true;

        switch (activeHandle) {
            case 0:
                tmpValue = selectRect.left + (x - lastX);
                if (isValidRect(tmpValue, selectRect.top + (y - lastY), selectRect.right,
                        selectRect.bottom)) {
                    selectRect.left = tmpValue;
                    selectRect.top += (y - lastY);
                }
                break;
            case 1:
                tmpValue = selectRect.top + (y - lastY);
                if (isValidRect(selectRect.left, tmpValue, selectRect.right, selectRect.bottom)) {
                    selectRect.top = tmpValue;
                }
                break;
            case 2:
                tmpValue = selectRect.top + (y - lastY);
                if (isValidRect(selectRect.left, tmpValue, selectRect.right + (x - lastX),
                        selectRect.bottom)) {
                    selectRect.right += (x - lastX);
                    selectRect.top = tmpValue;
                }
                break;
            case 3:
                tmpValue = selectRect.left + (x - lastX);
                if (isValidRect(tmpValue, selectRect.top, selectRect.right, selectRect.bottom)) {
                    selectRect.left = tmpValue;
                }
                break;
            case 4:
                tmpValue = selectRect.left + (x - lastX);
                if (isValidRect(tmpValue, selectRect.top, selectRect.right, selectRect.bottom
                        + (y - lastY))) {
                    selectRect.left = tmpValue;
                    selectRect.bottom += (y - lastY);
                }
                break;
            case 5:
                tmpValue = selectRect.bottom + (y - lastY);
                if (isValidRect(selectRect.left, selectRect.top, selectRect.right, tmpValue)) {
                    selectRect.bottom = tmpValue;
                }
                break;
            case 6:
                float tmpLeft = selectRect.right + (x - lastX);
                float tmpTop = selectRect.bottom + (y - lastY);
                if (isValidRect(selectRect.left, selectRect.top, tmpLeft, tmpTop)) {
                    selectRect.right += (x - lastX);
                    selectRect.bottom += (y - lastY);
                }
                break;
            case 7:
                tmpValue = selectRect.right + (x - lastX);
                if (isValidRect(selectRect.left, selectRect.top, tmpValue, selectRect.bottom)) {
                    selectRect.right = tmpValue;
                }
                break;
            // Dragging the body shifts all four edges by the same delta, which keeps width and
            // height; translateSelect validates the shifted rectangle first.
            case 8:
                boolean valid = translateSelect(x, y);
                if (valid) {
                    selectRect.left = selectRect.left + (x - lastX);
                    selectRect.right = selectRect.right + (x - lastX);
                    selectRect.top = selectRect.top + (y - lastY);
                    selectRect.bottom = selectRect.bottom + (y - lastY);
                }
                break;
            default:
                ret = false;
                break;
        }
        return ret;
    }

    /**
     * Takes the new pointer position and measures the shift against the lastX and lastY fields.
     */
    private boolean translateSelect(float lastX, float latestY) {
        float left = selectRect.left + (lastX - this.lastX);
        float right = selectRect.right + (lastX - this.lastX);
        float top = selectRect.top + (latestY - this.lastY);
        float bottom = selectRect.bottom + (latestY - this.lastY);

        if (isValidRect(left, top, right, bottom)) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否为合法的选择区域 此框完全在裁剪框内部, 且宽度高度不得小于最小宽度
     */
    private boolean isValidRect(float left, float top, float right, float bottom) {
        // Limits come from the view size minus pointRadius. Example: with width 400, pointRadius
        // 10 and minWidth 50, left 5 fails (below 10), right 395 fails (above 390), and left 20
        // with right 60 fails the size test because 40 < 50.
        if (left < pointRadius || right > getWidth() - pointRadius) {
            return false;
        }
        if (top < pointRadius || bottom > getHeight() - pointRadius) {
            return false;
        }
        if (right - left < minWidth) {
            return false;
        }
        if (bottom - top < minWidth) {
            return false;
        }

        return true;
    }

    /**
     * Euclidean distance between pointers 0 and 1, called only while a second pointer is down.
     */
    private float pointerDistance(MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);

        float deltaX = x1 - x2;
        float deltaY = y1 - y2;

        return FloatMath.sqrt(deltaX * deltaX + deltaY * deltaY);
    }

    /**
     * Scales the selection about its own centre by the ratio of the current pointer spacing to the
     * previous one. Example: spacing 100 then 120 gives factor 1.2, and a 200 x 100 selection
     * centred at (150, 100) becomes 240 x 120 with left 30, right 270, top 40 and bottom 160,
     * applied only if valid.
     */
    private boolean scaleSelect(MotionEvent event) {
        float currentDistance = pointerDistance(event);
        float scaleFactor = currentDistance / lastDistance;

        float selectWidth = selectRect.width();
        float selectHeight = selectRect.height();
        float selectRectCenterX = selectRect.left + selectWidth / 2.0f;
        float selectRectCenterY = selectRect.top + selectHeight / 2.0f;

        float tmpWidth = scaleFactor * selectWidth;
        float tmpHeight = scaleFactor * selectHeight;

        float left = selectRectCenterX - tmpWidth / 2.0f;
        float right = selectRectCenterX + tmpWidth / 2.0f;
        float top = selectRectCenterY - tmpHeight / 2.0f;
        float bottom = selectRectCenterY + tmpHeight / 2.0f;

        boolean isValid = isValidRect(left, top, right, bottom);
        if (isValid) {
            selectRect.left = left;
            selectRect.right = right;
            selectRect.top = top;
            selectRect.bottom = bottom;
        }

        // Updated even when the scaled rectangle was rejected, so the next step starts from the
        // current spacing.
        lastDistance = currentDistance;

        return isValid;
    }

    /**
     * Both rectangles are rebuilt from the current view size at the next onDraw.
     */
    public void reset() {
        selectRect = null;
        boundsRect = null;
    }

    public float getPointRadius() {
        return pointRadius;
    }

    /**
     * Copies the coordinates into this view's own rectangle, so later edits to rect do not move
     * the selection; the values are not validated and no redraw is requested.
     */
    public void setSelectRect(RectF rect) {
        if (null == selectRect) {
            selectRect = new RectF();
        }
        selectRect.left = rect.left;
        selectRect.top = rect.top;
        selectRect.right = rect.right;
        selectRect.bottom = rect.bottom;
    }

    /**
     * Returns a fresh copy, so callers can change it without moving the selection.
     */
    public RectF getSelectRect() {
        RectF rect = new RectF();
        rect.left = selectRect.left;
        rect.top = selectRect.top;
        rect.right = selectRect.right;
        rect.bottom = selectRect.bottom;
        return rect;
    }

}
