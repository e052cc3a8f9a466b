/*
 * A RadioGroup that wraps its radio buttons onto several rows, like flowing text, instead of one
 * line. onMeasure and onLayout use the same look-ahead rule, which breaks the row after a child
 * when that child plus its next neighbour would pass the line width, so measured height and placed
 * rows agree. setFilters fills the group with one button per CategoryFilter, and getCheckedName
 * reads the checked label back.
 */
package com.netease.framework.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.netease.pris.atom.data.CategoryFilter;

import java.util.ArrayList;

public class FlowRadioGroup extends RadioGroup {
    /**
     * Kept so setFilters can get a LayoutInflater.
     */
    private Context context;
    private int radioLayoutId;

    public FlowRadioGroup(Context context) {
        this(context, null);
    }

    public FlowRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int index = 0;
        int count = getChildCount();
        int row = getPaddingTop();
        int col = getPaddingLeft();
        // The line width is the width recorded by the previous measure pass, not a width taken
        // from the spec, and it is reported back through resolveSize at the end.
        int lineWidth = getMeasuredWidth();
        for (index = 0; index < count; ++index) {
            View child = getChildAt(index);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            // Children must carry LinearLayout.LayoutParams, which RadioGroup produces for its
            // children, or this cast fails.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            child.measure(getChildMeasureSpec(
                            widthMeasureSpec,
                            getPaddingLeft() + getPaddingRight() + params.leftMargin
                                    + params.rightMargin, params.width),
                    getChildMeasureSpec(
                            heightMeasureSpec,
                            getPaddingTop() + getPaddingBottom() + params.topMargin
                                    + params.bottomMargin, params.height));

            width = col + (params.leftMargin + params.rightMargin)
                    + ((index + 1 < count) ? (child.getMeasuredWidth() + getChildAt(index + 1)
                    .getMeasuredWidth()) : lineWidth);
            if (width <= lineWidth && (index + 1 != count)) {
                col += child.getMeasuredWidth() + (params.leftMargin + params.rightMargin);
            } else {
                col = lineWidth;
            }
            if (width > lineWidth) {
                col = getPaddingLeft();
                row += child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            } else if ((index + 1) == count) {
                row += child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            }
        }
        // Row now holds top padding plus all row heights; bottom padding completes the content
        // height.
        row = row + getPaddingBottom();
        setMeasuredDimension(resolveSize(lineWidth, widthMeasureSpec),
                resolveSize(row, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = 0;
        int h = 0;
        int v = 0;
        int count = getChildCount();
        int col = getPaddingLeft();
        int row = getPaddingTop();
        int lineWidth = getMeasuredWidth();
        for (v = 0; v < count; ++v) {
            View child = getChildAt(v);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
            // This is the same look-ahead sum as in onMeasure, so rows break at the same children
            // that measurement counted.
            width = col + (params.leftMargin + params.rightMargin)
                    + ((v + 1 < count) ? (child.getMeasuredWidth() + getChildAt(v + 1)
                    .getMeasuredWidth()) : lineWidth);
            h = col + (params.leftMargin + params.rightMargin) + child.getMeasuredWidth();
            // The left edge adds both margins and the right edge is the left plus the measured
            // width; top and bottom come from the row offset, the top margin and the measured
            // height plus the bottom margin.
            child.layout(col + (params.leftMargin + params.rightMargin), row + params.topMargin, h,
                    row + child.getMeasuredHeight() + params.bottomMargin);
            col = h;
            if (width > lineWidth) {
                col = getPaddingLeft();
            }
            if (width > lineWidth) {
                row = row + child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            }
        }

    }

    /**
     * Must be set before setFilters, since every button is inflated from this layout.
     */
    public void setRadioButtonLayoutId(int radioButtonLayoutId) {
        radioLayoutId = radioButtonLayoutId;
    }

    public void setFilters(ArrayList<CategoryFilter> filters) {
        // Null or empty input leaves the group unchanged; buttons already present are never
        // removed, so repeated calls append.
        if (filters == null || filters.size() == 0) {
            return;
        }

        int index = 0;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RadioButton radio = null;
        for (CategoryFilter filter : filters) {
            filter.setPosition(index);
            // Inflating against this group with attachToRoot false gives the button layout params
            // of this group's type, which onMeasure's cast relies on; addView attaches it
            // afterwards.
            radio = (RadioButton) inflater.inflate(radioLayoutId, this, false);
            // The filter value becomes the view id, so getCheckedRadioButtonId maps back to a
            // filter; with duplicate values findViewById returns the first match.
            radio.setId(filter.getValue());
            radio.setTag(filter);
            radio.setText(filter.getName());
            // The first button added by each call is checked.
            if (index == 0) {
                radio.setChecked(true);
            }
            ++index;
            addView(radio);
        }

    }

    public String getCheckedName() {
        int checkId = getCheckedRadioButtonId();

        // The result is null when nothing is checked, no view has the id, or the text is null.
        if (checkId != -1) {
            RadioButton radio = (RadioButton) findViewById(checkId);
            if (radio != null) {
                if (radio.getText() != null) {
                    return radio.getText().toString();
                }
            }
        }

        return null;
    }
}
