/*
 * Grid cell for a recommended category: a cover icon, a title and a check mark that a click
 * toggles. Colours and the border width come from styled attributes. onMeasure sizes the fill area
 * and places the check mark, and dispatchDraw paints the fill under the children and the check
 * mark over them. In book mode the fill colour is taken from a fixed palette by data position.
 * Clicks flip the checked flag and report the position, the data and the new state to the
 * listener.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.StyleResources;
import com.netease.pris.atom.data.RecomCategory;

public class RecommendItemView extends RelativeLayout implements View.OnClickListener {

    private UrlImageView icon;

    private TextView title;

    private Drawable checkIcon = null;

    private RecomCategory recomData;

    private Rect fillRect;

    private Rect checkIconRect;

    private Paint borderPaint;

    private Paint fillPaint;

    private int dataPos;

    private boolean checked;

    private Context context;

    private OnCategorySelectedListener checkChangeListener;

    private int titleBottomMargin;

    private int borderColor = 0;

    private int borderWidth = 0;

    private int fillColor = 0;

    private int selectedColor = 0;

    private int bookColor = 0;

    /**
     * Thirteen fill colours, chosen in setIsBook by dataPos modulo the array length.
     */
    private static int[] palette = new int[] {

            -810984, -3518910, -10706368, -13585481, -1605097, -6716465, -895400,
            -11158412, -46275, -1534138, -2921532, -5780683, -961191
    };

    private boolean isBook = false;

    public RecommendItemView(Context context) {
        super(context);
        init(context);
    }

    public RecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attribute indices 0 to 4 are read as border colour, border width, fill colour, selected
        // colour and book colour; each defaults to 0 when absent.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleResources.RecommendItem, 0, 0);
        borderColor = a.getColor(0, 0);
        borderWidth = a.getDimensionPixelSize(1, 0);
        fillColor = a.getColor(2, 0);
        selectedColor = a.getColor(3, 0);
        bookColor = a.getColor(4, 0);
        a.recycle();
        init(context);

    }

    private void init(Context context) {

        this.borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Style.STROKE);
        this.fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(fillColor);
        fillPaint.setStyle(Style.FILL);
        this.context = context;
        checkIcon = this.context.getResources().getDrawable(R.drawable.icon_select);
        borderPaint.setStrokeWidth(borderWidth);
        fillRect = new Rect();
        fillRect.setEmpty();
        checkIconRect = new Rect();
        checkIconRect.setEmpty();
        // Drawing is done in dispatchDraw, which still runs for a layout with willNotDraw set, so
        // no onDraw pass is needed.
        this.setWillNotDraw(true);
        titleBottomMargin = context.getResources().getDimensionPixelSize(
                R.dimen.recommend_title_bottom_margin);

    }

    public void setRecommendData(RecomCategory data) {
        recomData = data;
    }

    public void setDataPos(int position) {
        dataPos = position;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (icon != null) {
            icon.clearColorFilter();
            icon.setImageDrawable(null);
            icon = null;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // Each rect is filled only while it is empty, so the size from the first measure pass that
        // fills it is kept after that.
        if (fillRect.isEmpty()) {
            fillRect.left = 0;
            fillRect.top = 0;
            fillRect.right = width;
            fillRect.bottom = getMeasuredHeight();
        }
        if (checkIconRect.isEmpty()) {
            int iconWidth = checkIcon.getIntrinsicWidth();
            int iconHeight = checkIcon.getIntrinsicHeight();
            // The check mark is centred at five sixths of the width and starts a tenth of the
            // width down; e.g. width 120 with a 24x24 icon gives left 88, right 112, top 12 and
            // bottom 36.
            checkIconRect.left = (width * 5 / 6) - iconWidth / 2;
            checkIconRect.right = checkIconRect.left + iconWidth;
            checkIconRect.top = width * 1 / 10;
            checkIconRect.bottom = checkIconRect.top + iconHeight;
        }

    }

    @Override
    protected void dispatchDraw(Canvas can) {
        // The fill is painted before the children so it sits under the icon and title, and the
        // check mark is painted after them so it stays on top.
        if (isBook) {
            can.drawRect(fillRect, fillPaint);
        }
        super.dispatchDraw(can);
        if (checked) {
            checkIcon.setBounds(checkIconRect);
            checkIcon.draw(can);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        icon = (UrlImageView) findViewById(R.id.icon);
        title = (TextView) findViewById(R.id.title);
        setOnClickListener(this);
    }

    public void getImage() {
        icon.setImageResource(R.drawable.source_icon_nopic);
        icon.setProperty(2, -1, -1, 2, 0);
        // Needs setRecommendData first, because the cover url is read from recomData.
        icon.setIconUrl(recomData.getCover());
    }

    public void setTitleText(String titleText) {
        title.setText(titleText);

    }

    /**
     * 增加选中项
     * 
     * @param isCheck isCheck
     */
    public void setCheckItem(boolean isCheck) {
        // Unlike a click, this sets the state without notifying the listener.
        checked = isCheck;
        updateCheckState();
        refreshView();
        if (getParent() != null) {
            // Redraws only while the view is attached to a parent.
            invalidate();
        }
    }

    public void notifyCheckChanged() {
        if (checkChangeListener != null) {
            checkChangeListener.onCategorySelected(dataPos, recomData, checked);
        }
        refreshView();
        invalidate();
    }

    private void refreshView() {
    }

    /**
     * 状态切换
     */
    public void setIsBook(boolean isBook) {
        this.isBook = isBook;
        LayoutParams params = (LayoutParams) title.getLayoutParams();
        if (this.isBook) {
            icon.setVisibility(VISIBLE);
            params.addRule(CENTER_IN_PARENT);
            // Uses dataPos, so setDataPos must run before this call; e.g. dataPos 15 gives 15 % 13
            // = 2, the third colour.
            fillPaint.setColor(palette[dataPos % palette.length]);
        } else {
            icon.setVisibility(VISIBLE);
            // Outside book mode, the title sits at the bottom centre above the configured margin,
            // and the cover is loaded.
            params.addRule(ALIGN_PARENT_BOTTOM);
            params.addRule(CENTER_HORIZONTAL);
            params.bottomMargin = titleBottomMargin;
            getImage();
        }
        title.setLayoutParams(params);
    }

    private void updateCheckState() {
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            // Reacts only to clicks on this cell itself: it flips the state, then reports the new
            // value to the listener.
            if (v == this) {
                checked = !checked;
                updateCheckState();
                notifyCheckChanged();
            }
        }
    }

    public String getRecomId() {
        return recomData.getId();
    }

    public void setOnCheckChangeListener(OnCategorySelectedListener listener) {
        checkChangeListener = listener;
    }



}
