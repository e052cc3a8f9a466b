/*
 * List with a stretchable header that can be pulled down to trigger a refresh. The first header
 * added gets a fixed 295dp height; while dragging, onTouchEvent grows or shrinks it at half the
 * finger movement, within that base height and the screen width, and on release animates it back
 * and calls startRefreshing if the finger moved down more than 10 px. dispatchDraw draws the
 * refresh icon rotated by rotationAngle while refreshing is set, and RefreshSpinner advances the
 * angle and redraws on a timer.
 */
package com.netease.social.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.netease.juvpris.R;
import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.image.ScreenUtils;

public class SocialPullListView extends ListView {

    private int screenWidth;
    private int headerHeight;
    private int maxPullHeight;
    private int downY;
    private int lastY;
    private View headerView;

    private Refreshable pullToRefreshListener;
    private Paint paint;

    private int centerX;
    private int centerY;
    private Bitmap refreshIcon;
    private int iconHalfWidth;
    private int iconHalfHeight;
    private int rotationAngle;
    private RefreshSpinner spinner;

    private final int rotateStep = 10;

    private final float pullResistance = 0.5f;

    public SocialPullListView(Context context) {
        super(context);
        init(context);
    }

    public SocialPullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SocialPullListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The context must be an Activity; screen width caps the pull height and centers the icon
        // horizontally.
        screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
        maxPullHeight = screenWidth;

        if( screenWidth>=480 && screenWidth>=720 && screenWidth >=800 && screenWidth<1081){
        }

        // Base header height: the drag cannot shrink below it and the release animation returns to
        // it.
        headerHeight = DensityUtil.dpToPx(context,295.0F);
        centerX = screenWidth / 2;
        centerY = getResources().getDimensionPixelSize(R.dimen.social_banner_circle_padding);

        refreshIcon = BitmapFactory.decodeResource(getResources(), R.drawable.mypro_icon_refresh);
        iconHalfWidth = refreshIcon.getWidth() / 2;
        iconHalfHeight = refreshIcon.getHeight() / 2;

        spinner = new RefreshSpinner(this);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        if (PrisDeviceInfo.getSdkVersion() >= 9 &&
                ScreenUtils.isMeizu()) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
    }

    public void setPullToRefreshListener(Refreshable pullToRefreshListener) {
        this.pullToRefreshListener = pullToRefreshListener;
    }

    /**
     * Only the first addHeaderView call gets the stretch role; later headers are added normally.
     */
    private boolean headerPending = true;

    @Override
    public void addHeaderView(View v) {
        super.addHeaderView(v);
        if (headerPending) {
            headerView = v;
            v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight));
            headerView.requestLayout();
            headerPending = false;
        }
    }

    public void startRefreshing(){
        spinner.start();

        if(pullToRefreshListener!=null){
            pullToRefreshListener.onRefresh();
        }
    }

    public void stopRefreshing(){
        spinner.stop();

        refreshing = false;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Package-visible so RefreshSpinner can toggle it; dispatchDraw draws the icon only while
     * true.
     */
    boolean refreshing = false;

    /**
     * Filled on each move and read again on ACTION_UP, so the release branch uses the header
     * position from the last move.
     */
    private int[] location = new int[2];

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (headerView == null) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = (int) ev.getY();
                lastY = downY;

                // A new touch halts any running spin.
                spinner.stop();
                break;
            case MotionEvent.ACTION_MOVE:
                int currentY = (int) ev.getY();
                int dy = currentY - lastY;
                lastY = currentY;
                ViewGroup.LayoutParams headerParams = headerView.getLayoutParams();
                // Pulling further down past the base height shows the icon during the drag.
                if (dy > 0 && headerParams.height > headerHeight) {
                    refreshing = dy > 0 ? true : false;
                }

                // Past maxPullHeight going down, or below headerHeight going up, the header is
                // left alone and the list scrolls normally.
                if( (headerParams.height>maxPullHeight && dy>0) )
                    return super.onTouchEvent(ev);

                if( (headerParams.height<headerHeight && dy<0) )
                    return super.onTouchEvent(ev);

                headerView.getLocationInWindow(location);
                // The header resizes only while its top sits below the window's top edge; e.g. a
                // 30px move adds 15px to its height.
                if(location[1]>0) {
                    headerParams.height += (int)(dy * pullResistance);
                    headerView.requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Release hides the icon until startRefreshing sets the flag again through the
                // spinner.
                refreshing = false;

                if(location[1]>0) {
                    headerView.startAnimation(new ViewHeightAnimation(this,headerView, headerHeight));

                    // Example: down at y=200 and up at y=215 gives 15, over 10, so a refresh
                    // starts; up at 205 would not.
                    if(ev.getY()-downY>10){
                        startRefreshing();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        if (refreshing) {
            // Saving and restoring the canvas confines the rotation to the icon.
            int saveCount = canvas.save();
            canvas.rotate(rotationAngle, centerX, centerY);
            canvas.drawBitmap(refreshIcon, centerX - iconHalfWidth, centerY - iconHalfHeight, paint);
            canvas.restoreToCount(saveCount);
        }
    }

    void advanceRotation(int rotationAmount) {
        // The angle decreases, so the icon turns counter-clockwise; e.g. at 5 a step of 10 gives
        // -5, which resets to 360.
        rotationAngle -= rotationAmount;
        if (rotationAngle < 0) {
            rotationAngle = 360;
        }
    }
}
