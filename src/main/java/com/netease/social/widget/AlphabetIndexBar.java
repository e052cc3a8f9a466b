/*
 * A vertical index bar that draws a column of characters and turns touches into a chosen
 * character. On down or move, the touch Y is mapped to an index through letterHeight, which onDraw
 * computes. The character is then sent to the callback, shown in the optional tip view, and, if a
 * list is attached, looked up through the adapter as a SectionIndexer to scroll the list. Every
 * group of an ExpandableListView is expanded first. On release or cancel, a task hides the tip
 * view after 1.5 seconds.
 */
package com.netease.social.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.netease.juvpris.R;

/**
 * 字母索引条，用于搜索字母所在位置.
 * 
 */
public class AlphabetIndexBar extends View {

    /**
     * The default set is '*' followed by A to Z, 27 entries; setAlphabets replaces it.
     */
    private char[] alphabets = new char[] {
            '*', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
            'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'
    };

    private Paint paint;

    private float letterHeight; // bar 中每个字母所占的高度

    private StringCallback listener;

    private ListView listView; // 如果该值不为null, 用于在索引条上滑动时, listView同步滑动到索引部分

    private SectionIndexer sectionIndexer = null; // 依附于 listView

    TextView tipView; // 显示当前字母信息的textview;

    /**
     * Text size and letterHeight are computed on the first onDraw. setAlphabets resets this
     * flag.
     */
    private boolean needsTextSize = true; // 是否需要重新计算字体尺寸

    private Handler handler = new Handler();

    private Runnable hideTipTask = new Runnable() {
        @Override
        public void run() {
            if (tipView != null)
                tipView.setVisibility(View.GONE);
        }
    };

    public AlphabetIndexBar(Context context) {
        this(context, null);
    }

    public AlphabetIndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphabetIndexBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true); // 去除锯齿
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(0xFF999999); // 设定字体颜色
    }

    /**
     * For an ExpandableListView, the expandable adapter is used instead of getAdapter. The adapter
     * is cast to SectionIndexer. A null adapter leaves sectionIndexer null, and onTouchEvent tries
     * again later.
     */
    public void setListView(ListView listView) {
        this.listView = listView;
        if (listView instanceof ExpandableListView) {
            sectionIndexer = (SectionIndexer) ((ExpandableListView) listView).getExpandableListAdapter();
        } else {
            sectionIndexer = (SectionIndexer) listView.getAdapter();
        }
    }

    /**
     * 设置 bar 中需要显示的字符数组
     */
    public void setAlphabets(char[] alphabets) {
        this.alphabets = alphabets;
        needsTextSize = true;
        invalidate(); // 重新绘制
    }

    public void setTextView(TextView textView) {
        this.tipView = textView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);

        // The background switches to the pressed drawable on down and back to normal on up.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setBackgroundResource(R.drawable.contact_index_prs_bg);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            setBackgroundResource(R.drawable.contact_index_bg);
        }

        // ACTION_MASK removes the pointer-index bits from the action before comparing.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // 计算当前触摸位置对应的字符数组的下标
            int alpheBetIndex = (int) ((event.getY() - 5) / letterHeight);
            if (alpheBetIndex < 0 || alpheBetIndex >= alphabets.length) {
                // Touches above the first entry or below the last are consumed with no other
                // effect.
                return true;
            }
            if (listener != null) {
                listener.onResult(String.valueOf(alphabets[alpheBetIndex]));
            }

            if (tipView != null) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(String.valueOf(alphabets[alpheBetIndex]));
            }

            if (listView != null) {
                int position = -1;
                // Tries the plain adapter again if setListView found no indexer.
                if (sectionIndexer == null) {
                    sectionIndexer = (SectionIndexer) listView.getAdapter();
                }

                if (sectionIndexer != null) {
                    // The character is passed as the int section value, so 'A' arrives as 65.
                    position = sectionIndexer.getPositionForSection(alphabets[alpheBetIndex]);

                    // 展开所有分组
                    if (listView instanceof ExpandableListView && ((ExpandableListView)listView).getExpandableListAdapter()!= null){
                        // Each collapsed group is expanded, so positions inside it can be
                        // selected.
                        for (int i = 0; i < ((ExpandableListView) listView).getExpandableListAdapter().getGroupCount(); i ++){
                            if (((ExpandableListView) listView).isGroupExpanded(i)==false){
                                ((ExpandableListView) listView).expandGroup(i);
                            }
                        }
                    }
                }
                // A negative position, from no indexer or no matching section, leaves the list
                // where it is.
                if (position < 0) {
                    return true;
                }
                listView.setSelection(position);
            }
        }
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && handler != null && tipView != null) {
            // The tip hides 1500 ms after release or cancel. Without a tip view nothing is posted,
            // and the background is not reset on cancel.
            handler.postDelayed(hideTipTask, 1500);
            setBackgroundResource(R.drawable.contact_index_bg);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // These 5 pixels are the same offset onTouchEvent subtracts from Y.
        int viewLength = this.getHeight() - 5;
        int viewWidth = this.getMeasuredWidth() / 2;
        int arrLength = alphabets.length;

        if (needsTextSize) {
            // viewLength / arrLength is integer division done before the 0.7 scale. Height 280
            // with 27 letters gives viewLength 275, a text size of 10 * 0.7 = 7.0, and a
            // letterHeight of 275 / 27 ≈ 10.19.
            float textSize = (viewLength / arrLength) * 0.7f;
            paint.setTextSize(textSize);
            letterHeight = (float) viewLength / arrLength;
            // After this, later draws reuse the size. Only setAlphabets sets the flag again; a
            // change of view height does not.
            needsTextSize = false;
        }

        for (int index = 0; index < arrLength; ++index) {
            // Entry i has its baseline at the bottom of its slot, letterHeight * (i + 1).
            // Align.CENTER centers it at half the measured width.
            float center = letterHeight * (index + 1);
            canvas.drawText(String.valueOf(alphabets[index]), viewWidth, center, paint);
        }
    }

    public void setSearchBarTouchListener(StringCallback listener) {
        this.listener = listener;
    }
}
