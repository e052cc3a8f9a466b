/*
 * A container holding a text view and a toggle label; it shows at most maxLines lines and animates
 * between that collapsed height and the full text height when the toggle is clicked. onMeasure
 * does the real work after each new text. It measures the text unclipped and records the full
 * height; if the text is longer than maxLines, it clips the text and records the collapsed
 * container height. For list rows, bindText restores each position's state from a shared
 * SparseBooleanArray, and onClick writes the new state back there.
 */
package com.netease.pris.activity.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.StyleResources;

/**
 * An expandable text view. Initially it displays a limited number of lines.
 * Clicking the toggle expands the text view to display all lines of text.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener  {
	private static final String TAG =ExpandableTextView.class.getSimpleName(); 
	

    protected TextView expandableText;
    protected TextView expandCollapseView;


    private int maxLines;
    private boolean needsMeasure;
    int animDuration;
    float animAlpha;
    private Drawable expandDrawable;
    private Drawable collapseDrawable;

    private int collapsedHeight;
    /**
     * True means clipped to maxLines; this is also the value stored per position in expandStates.
     */
    private boolean collapsed = true;
    private boolean animating;
    private SparseBooleanArray expandStates;
    private int position;
    private int fullTextHeight;
    /**
     * Gap between the container's and the text's heights, taken after the collapsed layout has
     * run.
     */
    int shrinkDistance;

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    @Override
    public void onClick(View view) {
        // The toggle is made visible only when the text overflows, so clicks on short text do
        // nothing.
        if (expandCollapseView.getVisibility() != View.VISIBLE) {
            return;
        }

        // 切换状态 
        collapsed = !collapsed;
        expandCollapseView.setVisibility(View.GONE);

        // 播放动画 
        Animation animation;
        if (collapsed) {
        	if (expandStates != null) {
                expandStates.put(position, collapsed);
            }
        	animating = true;
            // Shrinks from the current height back to the collapsed height recorded in onMeasure.
            animation = new ExpandAnimation(this,this ,getHeight(), collapsedHeight);
        } else {
        	if (expandStates != null) {
            	expandStates.put(position, collapsed);
            }
        	animating = true;
            // Grows by the hidden part of the text. With a container of 200, a text view of 150
            // and full text of 600, the target is 200 + 600 - 150 = 650.
            animation = new ExpandAnimation(this, this,getHeight(), getHeight() 
            		+ fullTextHeight - expandableText.getHeight());
            
        }
        // fillAfter holds the end height once the animation stops. The listener sets the text to
        // animAlpha at the start and clears animating at the end.
        animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				 setViewAlpha(expandableText, animAlpha);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ExpandableTextView.this.clearAnimation();
                animating = false;
			}
		});
        this.clearAnimation();
        startAnimation(animation);

    }
    
     @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While an animation runs, this container takes every touch, so the toggle cannot be
        // clicked mid-animation.
        return animating;
    }

    @Override
    protected void onFinishInflate() {
        findViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the first measure after new text does the extra work; later passes and gone views
        // measure normally.
        if (!needsMeasure || getVisibility() == View.GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        needsMeasure = false;
        // 隐藏按钮以计算默认高度 
        expandCollapseView.setVisibility(View.GONE);
        // Lifting the line limit first makes getLineCount and the text layout reflect the whole
        // text.
        expandableText.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text that fits leaves the toggle hidden and keeps the unclipped measurement;
        // collapsedHeight is not updated.
        if (expandableText.getLineCount() <=  maxLines) {
            return;
        }
        //记录全文高度 
        fullTextHeight = getTextHeight(expandableText);
        if (collapsed) {
            expandableText.setMaxLines(maxLines);
            expandCollapseView.setVisibility(View.VISIBLE);
        } else {
            expandCollapseView.setVisibility(View.GONE);
        }

        // 重新计算高度 
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // collapsedHeight comes from this second measure, with the text clipped and the toggle
        // visible, so it includes the toggle's height.
        if (collapsed) {
        	// Posted because getHeight reflects the finished layout, not this measure pass.
        	expandableText.post(new Runnable() {			
				@Override
				public void run() {
					shrinkDistance = getHeight() - expandableText.getHeight();
				}
			});
            //记录收起最大高度 
            collapsedHeight = getMeasuredHeight();
        } 
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleResources.ExpandableTextView);
        // Attributes are read by index 0 to 4 of the styled array, defaulting to 10 lines, 300 ms
        // and alpha 0.7.
        maxLines = typedArray.getInt(0, 10);
        animDuration = typedArray.getInt(1, 300);
        animAlpha = typedArray.getFloat(2, 0.7f);
        expandDrawable = typedArray.getDrawable(3);
        collapseDrawable = typedArray.getDrawable(4);
        typedArray.recycle();
    }
    
    private static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private void findViews() {
        expandableText = (TextView) findViewById(R.id.expandable_text);
        expandCollapseView = (TextView) findViewById(R.id.expand_collapse);
        expandCollapseView.setOnClickListener(this);
    }
    
    //set alpha
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	static void setViewAlpha(View view, float alpha){
        // setAlpha exists only from Honeycomb on. Below that, a zero-length AlphaAnimation with
        // fillAfter holds the view at the given alpha instead.
        if (hasHoneycomb()) {
            view.setAlpha(alpha);
        }else
        {
        	AlphaAnimation alphaAnimation= new AlphaAnimation(alpha, alpha);
        	
    		alphaAnimation.setDuration(0);
    		alphaAnimation.setFillAfter(true);
    		view.startAnimation(alphaAnimation);
        }
        
    }

    /**
     * Marks the next measure to recompute heights. Empty or null text hides the whole view.
     */
    public void setText(CharSequence text) {
        needsMeasure = true;
        expandableText.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
    
    /**
     * 绑定
     *
     * @param text
     * @param expandStates 记录收起或展开的sparseArray
     * @param position 列表中item位置
     */
    public void bindText(CharSequence text, SparseBooleanArray expandStates, int position){
    	this.expandStates = expandStates;
        this.position = position;
        // Positions never toggled default to collapsed.
        boolean storedCollapsed = expandStates.get(position, true);
        this.clearAnimation();
        collapsed = storedCollapsed;
        expandCollapseView.setVisibility(collapsed ? View.VISIBLE : View.GONE);
        setText(text);
        // clearAnimation drops the fill-after state of a previous row's animation, and the
        // WRAP_CONTENT height lets the new text set the size again.
        getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        requestLayout();
    }
    
    public CharSequence getText() {
        return expandableText==null ? "" : expandableText.getText();
    }

    /**
     * getLineTop at index lineCount is the bottom of the last line; adding the compound paddings
     * gives the full text height. Needs a text layout, which exists after a measure.
     */
    private static int getTextHeight(TextView textView) {
        Layout layout = textView.getLayout();
        int height = layout.getLineTop(textView.getLineCount());
        int padding = textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();
        return height + padding;
    }
}
