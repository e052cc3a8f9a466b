/*
 * Shows search suggestions as rows of keyword labels inside the child named
 * assocat_srch_container. setKeyWords resets the shared cursor nextIndex and adds the first
 * AssociateRowLayout. Each row advances the cursor past the keywords it fits, and its layout-done
 * callback calls addRow again until every keyword is placed. Clicks on labels go to the listener
 * set by setmItemClickListener.
 */
package com.netease.pris.mall.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.pris.image.DensityUtil;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.image.ResourceUtils;

import java.util.List;

public class SearchContainerView extends LinearLayout
{
    Context context;
    /**
     * Row width budget for keyword labels: screen width minus 4 × 12 dp. On a 1080 px screen at
     * density 3, that is 1080 - 144 = 936 px.
     */
    int maxRowWidth = 0;
    List<String> keyWords = null;
    private LinearLayout container = null;
    /**
     * Index of the first keyword not yet placed in a row; rows read it and advance it.
     */
    int nextIndex = 0;
    OnItemClickListener itemClickListener;

    public SearchContainerView(Context context)
    {
        super(context);
        this.context = context;
        maxRowWidth = DeviceUtils.getScreenWidth(this.context )- DensityUtil.dipToPx(this.context, 12) * 4;
    }

    public SearchContainerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        maxRowWidth = DeviceUtils.getScreenWidth(this.context ) - DensityUtil.dipToPx(this.context, 12) * 4;
    }

    protected void onFinishInflate()
    {
        super.onFinishInflate();
        container = (LinearLayout)ResourceUtils.findViewByName(context, "assocat_srch_container",
                this);
    }

    /**
     * Must follow onFinishInflate. Without the container, or with a null or empty list, nothing is
     * built and any existing rows stay.
     */
    public void setKeyWords(List<String> keyWords)
    {
        this.keyWords = keyWords;
        rebuildRows();
    }

    private void rebuildRows()
    {
        if (keyWords == null || keyWords.size() == 0 || container == null)
            return;
        container.removeAllViews();
        nextIndex = 0;
        addRow();
    }

    final void addRow()
    {
        // Ends the chain of rows once every keyword has been placed.
        if (nextIndex >= keyWords.size())
            return;
        AssociateRowLayout row = new AssociateRowLayout(this, context);
        row.populate(new OnLayoutDoneListener()
            {
                public void onLayoutDone()
                {
                    addRow();
                }
            });
        LinearLayout.LayoutParams layoutParams0 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts a 15 dp gap above every row, including the first.
        layoutParams0.topMargin = DensityUtil.dipToPx(context, 15);
        container.addView(row, layoutParams0);
    }

    public void setmItemClickListener(OnItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }

}
