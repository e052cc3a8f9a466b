/*
 * Builds one horizontal row of keyword labels for SearchContainerView in two passes. populate adds
 * up to three plain trial TextViews for the keywords at the container's shared cursor, without
 * moving the cursor. The first onMeasure that finds exactly those trial views sums their widths
 * against container.maxRowWidth and discards them. It then inflates clickable labels for as many
 * keywords as fit and advances container.nextIndex past them. After measuring again, it posts the
 * done listener, which the container uses to start the next row from the advanced cursor.
 */
package com.netease.pris.mall.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.image.ResourceUtils;

class AssociateRowLayout extends LinearLayout
{

    /**
     * Owner whose keyWords, nextIndex cursor, maxRowWidth and click listener this row reads, and
     * whose cursor it advances.
     */
    final SearchContainerView container;
    private final int maxItems;
    /**
     * Set once the final labels replace the trial views, so later measure passes leave the row
     * alone.
     */
    private boolean measured;
    /**
     * Counts the trial views populate added. It stays -1 until populate runs, so onMeasure does
     * nothing for an unpopulated row.
     */
    private int nextIndex;
    OnLayoutDoneListener doneListener = null;

    public AssociateRowLayout(SearchContainerView container, Context context)
    {
        super(context);
        this.container = container;
        maxItems = 3;
        measured = false;
        nextIndex = -1;
        setOrientation(LinearLayout.HORIZONTAL);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs only on the first pass where the children are exactly the trial views populate
        // added.
        if (!measured && nextIndex == getChildCount())
        {
            int childCount = getChildCount();
            int camelWidth = 0;
            int i = 0;
            // Adds widths until the sum reaches maxRowWidth, and i ends as the count that fit.
            // With maxRowWidth 600 and widths 250, 250 and 200, the sums are 250, 500 and 700, so
            // i stops at 2. If all three fit, i ends at 3.
            do
            {
                View child = getChildAt(i);
                camelWidth += child.getMeasuredWidth();
            }
            while (camelWidth < container.maxRowWidth && ++i < childCount);
            // A first keyword wider than the row leaves i at 0. Forcing it to 1 keeps at least one
            // keyword per row, so the shared cursor always moves.
            i = Math.max(i, 1);

            // 清理旧的label;
            removeAllViews();
            // The bounds check on the shared cursor stops early when the keyword list runs out.
            for (int j = 0; j < i && container.nextIndex >= 0
                    && container.nextIndex < container.keyWords.size(); j++)
            {

                String key = container.keyWords.get(container.nextIndex);
                final TextView mTextView = (TextView)View.inflate(container.context,
                        R.layout.single_textview_layout, null);
                mTextView.setText(key);
                mTextView.setSingleLine();
                mTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                mTextView.setGravity(Gravity.CENTER);
                mTextView.setTextColor(container.context.getResources().getColor(
                        ResourceUtils.getColorId(container.context, "info_search_associate_color")));
                mTextView.setTextSize(16);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mTextView
                        .getLayoutParams();
                if (params == null)
                {
                    // Weight 1 on every label splits the row width evenly among them.
                    params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT, 1f);
                }
                else
                {
                    params.width = LayoutParams.WRAP_CONTENT;
                    params.height = LayoutParams.WRAP_CONTENT;
                    params.weight = 1;
                }
                mTextView.setLayoutParams(params);
                // The click handler reads the keyword back from this tag.
                mTextView.setTag(key);
                mTextView.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            String tag = (String)view.getTag();
                            if (container.itemClickListener != null)
                            {
                                container.itemClickListener.onItemClick(tag);
                            }
                        }
                    });
                addView(mTextView);
                measured = true;
                // Advancing the shared cursor here makes the next row start after these keywords.
                container.nextIndex++;
            }

            if (measured)
            {
                // Measures again so the new labels get sizes in this same pass. measured is now
                // true, so the nested onMeasure skips this block.
                measure(widthMeasureSpec, heightMeasureSpec);
                // Posting defers the callback until after this measure pass, so the next row is
                // added outside of measuring.
                post(new Runnable()
                    {
                        public void run()
                        {
                            if (doneListener != null)
                            {
                                doneListener.onLayoutDone();
                            }
                        }
                    });
            }
        }
    }

    /**
     * Adds up to maxItems trial TextViews for keywords from container.nextIndex onward and counts
     * them in nextIndex. It does not move the shared cursor; onMeasure does that once widths are
     * known.
     */
    public void populate(OnLayoutDoneListener l)
    {
        doneListener = l;
        nextIndex = 0;
        byte i = 0;
        do
        {
            // Stops at three views or at the end of keyWords. For example, with 5 keywords and the
            // cursor at 3, only indices 3 and 4 are added.
            if (i >= maxItems || container.nextIndex + i > container.keyWords.size() - 1)
            {
                break;
            }
            String keyword = container.keyWords.get(container.nextIndex + i);
            // Trial views use the same text size 16 as the final labels, and the width test in
            // onMeasure relies on their measured widths.
            TextView view = new TextView(getContext());
            view.setText(keyword);
            view.setSingleLine();
            view.setTextColor(container.context.getResources().getColor(
                    ResourceUtils.getColorId(container.context, "info_search_associate_color")));
            view.setTextSize(16);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)view.getLayoutParams();
            if (params == null)
            {
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
            }
            view.setLayoutParams(params);
            addView(view);
            nextIndex++;
        }
        while (++i < maxItems && container.nextIndex + i <= container.keyWords.size() - 1);
    }
}
