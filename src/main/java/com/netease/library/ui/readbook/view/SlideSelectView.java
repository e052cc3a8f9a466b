/*
 * Horizontal single-choice slider: a track line with count evenly spaced dots and a larger thumb
 * that the user drags and that snaps to the nearest dot on release. Dot positions and the step
 * between them are computed in onSizeChanged, and both onDraw and onTouchEvent read them, so
 * neither works before the first layout. Touch moves update thumbX and currentPosition, and
 * release clamps and snaps the thumb, then notifies the OnSelectListener. Colors are read from
 * SkinManager on every draw, so refresh picks up skin changes.
 */
package com.netease.library.ui.readbook.view;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.StyleResources;

/**
 * 滑动选择控件,单选
 */
public class SlideSelectView extends View {
    private final Context context;
    /**
     * Number of dots, taken from styled attribute 0 with a default of 5; setString requires the
     * labels array to match it.
     */
    private final int count;
    private final Paint paint;
    private String[] labels;
    /**
     * X of each dot center, rebuilt on every size change.
     */
    float[] circlePositions;
    private float stepWidth;
    private float viewHeight;
    private float viewWidth;
    float thumbX;

    int currentPosition;
    private boolean dragging;
    private OnSelectListener selectListener;

    public SlideSelectView(Context context) {
        this(context, null);
    }

    public SlideSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs,
                StyleResources.SlideSelectView);
        count = a.getInt(0, 5);
        float textSize = a.getInt(1, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 10, getResources()
                        .getDisplayMetrics()));
        a.recycle();
        paint = new Paint();
        paint.setColor(SkinManager.getInstance(this.context).getSkinColor(R.color.color_ededed));
        // 超过圆圈产生局部锯齿
        paint.setAntiAlias(true);

        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics());
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        textPaint.setColor(SkinManager.getInstance(this.context).getSkinColor(R.color.color_ededed));
        textPaint.setTextSize(textSize);

        // Starts on the middle dot, e.g. count 5 gives index 2.
        currentPosition = count / 2;
    }

    /**
     * 设置初始默认选中的位置
     */
    public void setCurrentPosition(int position) {
        // thumbX is placed from currentPosition only in onSizeChanged, so set this before layout;
        // the value must lie in 0..count-1 for that lookup.
        currentPosition = position;
    }

    /**
     * 设置圆圈下面的说明数组
     */
    public void setString(String[] sp) {
        // labels is assigned before the length check, so it stays set even when the exception is
        // thrown.
        this.labels = sp;
        if (count != labels.length) {
            throw new IllegalArgumentException(
                    "the count of small circle must be equal to the text array length !");
        }
    }

    /**
     * 获取当前选择的位置
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    // 圆圈的半径
    private static final float SCLE_RADIU = 6;
    // 滑块的半径
    private static final float THUMB_RADIU = 17.5f;// 默认的
    // 控件左右边距
    private static final float HOR_PADDING = 33;

    @Override
    protected void onDraw(Canvas canvas) {

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(SkinManager.getInstance(context)
                .getSkinColor(R.color.color_ededed));
        //绘制横线
        canvas.drawLine(HOR_PADDING, viewHeight / 2, viewWidth - HOR_PADDING, viewHeight / 2, paint);

        // 绘制小圆圈
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(SkinManager.getInstance(context)
                .getSkinColor(R.color.color_ededed));
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(circlePositions[i], viewHeight / 2, SCLE_RADIU,
                    paint);
        }

        // 绘制滑动滑块
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        paint.setColor(SkinManager.getInstance(context)
                .getSkinColor(R.color.color_ed6460));
        canvas.drawCircle(thumbX, viewHeight / 2, THUMB_RADIU, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only when the touch x is within the thumb radius of its center; y
                // is not checked.
                dragging = Math.abs(event.getX() - thumbX) <= THUMB_RADIU;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    break;
                }
                // Moves beyond either end of the track are ignored, leaving the thumb at its last
                // in-range spot.
                if (event.getX() >= HOR_PADDING && event.getX() <= viewWidth - HOR_PADDING) {
                    // 随着手指滑动而滑动
                    thumbX = event.getX();
                    // 存储
                    int position = (int) ((thumbX - HOR_PADDING) / (stepWidth / 2));

                    // Position is counted in half-steps, and (p+1)/2 rounds to the nearest dot:
                    // with HOR_PADDING 33 and stepWidth 100, x=163 gives 2.6, then 2, then 1, and
                    // x=193 gives 3.2, then 3, then 2.
                    currentPosition = (position + 1) / 2;

                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // 松开手之后调整好当前选项的位置
                // thumbX就设置为该位置
                int mJumpPosition = currentPosition;
                // Release recomputes from the lift point even when no drag started, so a tap
                // anywhere selects the nearest dot; results past either end are clamped below.
                int position = (int) ((event.getX() - HOR_PADDING) / (stepWidth / 2));

                currentPosition = (position + 1) / 2;
                if (currentPosition > circlePositions.length - 1) {
                    currentPosition = circlePositions.length - 1;
                }
                if (currentPosition < 0) {
                    currentPosition = 0;
                }

                // Each update sets thumbX straight to the chosen dot and redraws; the animated
                // value itself is not read.
                ValueAnimator mSetValue = ValueAnimator.ofFloat((currentPosition - mJumpPosition) * stepWidth);
                mSetValue.setInterpolator(new AccelerateInterpolator());
                mSetValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        thumbX = circlePositions[currentPosition];
                        invalidate();
                    }
                });
                mSetValue.setDuration(100);
                mSetValue.start();

                // The listener fires on every release, even when the index did not change.
                if (selectListener != null) {
                    selectListener.onSelect(currentPosition);
                }
                break;
        }
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        circlePositions = new float[count];
        // Example: width 1080 and count 5 give stepWidth 1014/4 = 253.5 and dots at 33, 286.5,
        // 540, 793.5 and 1047.
        stepWidth = (viewWidth - HOR_PADDING * 2) / (count - 1);
        for (int i = 0; i < count; i++) {
            circlePositions[i] = stepWidth * i + HOR_PADDING;
        }
        // After any resize the thumb sits back on the selected dot.
        thumbX = circlePositions[currentPosition];
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cast requires the view to be created with an Activity context.
        int[] screenSize = getScreenSize((Activity)context);

        int expectWidth = screenSize[0];
        // Defaults are the full screen width and a height of 105 px. EXACTLY takes the spec size,
        // AT_MOST takes the smaller of the spec and the default, and UNSPECIFIED keeps the
        // default.
        int expectHeight = 105;

        int measureWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        int mode = View.MeasureSpec.getMode(widthMeasureSpec);
        if (mode == View.MeasureSpec.EXACTLY) {
            expectWidth = measureWidth;
        } else if (mode == View.MeasureSpec.AT_MOST) {
            expectWidth = Math.min(measureWidth, expectWidth);
        }

        mode = View.MeasureSpec.getMode(heightMeasureSpec);
        if (mode == View.MeasureSpec.EXACTLY) {
            expectHeight = measureHeight;
        } else if (mode == View.MeasureSpec.AT_MOST) {
            expectHeight = Math.min(measureHeight, expectHeight);
        }

        setMeasuredDimension(expectWidth, expectHeight);
    }

    /**
     * 获取屏幕尺寸
     */
    private static int[] getScreenSize(Activity activity) {
        // Returns {widthPixels, heightPixels} of the default display; onMeasure reads only the
        // width.
        int[] size = new int[2];

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);

        size[0] = displayMetrics.widthPixels;
        size[1] = displayMetrics.heightPixels;

        return size;
    }

    public void refresh() {
        invalidate();
    }
}
