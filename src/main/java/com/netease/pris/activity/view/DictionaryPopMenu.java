/*
 * Layout that hosts the text-selection menu: a row of actions (copy, note, dictionary, share,
 * search), report, correction and comment links, and an optional dictionary result area. The
 * constructor inflates the menu into popView and wires each clickable child to onClick. onClick
 * turns each tap into a numeric code for PopMenuSelectListener, except the more link, which opens
 * the browser. Content set through setMarkContent and setTranslation changes the size that
 * showAtAnchor measures before it places popView beside the anchor rectangle and adds it as a
 * child. A touch-down that reaches this layout itself reports removal through
 * PopMenuRemoveListener.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.atom.data.PrisTranslation;
import com.netease.pris.image.DensityUtil;

/**
 * 划词的自定义Pop,包括前面的复制,摘要和后面的其它选项,中间的翻译如果划词的是英文单词的话
 * 因为上面有额外的占位图片，这里需要自定义一个,用于弹出菜单上面的占位
 * 
 */
public class DictionaryPopMenu extends RelativeLayout implements View.OnClickListener
{
    /**
     * Inflated menu content; it is not attached until showAtAnchor adds it with computed layout
     * params.
     */
    private View           popView;
    
    // 左右边距
    private int            margin;
    
    // 翻译区域的最大高度
    private int            maxTranslationHeight;
    
    /**
     * Wraps the translation layout. Its height is capped at maxTranslationHeight when the result
     * is taller, and its visibility is what isTranslationAreaOpen reports.
     */
    private ScrollView     scrollView;
    private View           translationLayout;
    private TextView       contentText;
    private TextView       pinyinView;
    private TextView       soundmarkView;
    private TextView       translationView;
    private TextView       baikeView;
    private View           moreLayout;
    private TextView       moreView;
    private View           otherMenuView;
    
    private TextView       failView;
    
    private ProgressBar    loadingBar;
    
    private int            limit = 20;
    
    /**
     * Either listener may be null; onTouchEvent and onClick check before calling them.
     */
    private PopMenuRemoveListener  removeListener;
    private PopMenuSelectListener  popMenuListener;
    
    /**
     * Kept for string, skin and browser calls made after construction.
     */
    private Context        context;
    
    private boolean        hasTranslation;                            // 标志是否加载过翻译
    
    private String         moreLink;                                  // 更多链接
    
    // 左边支点图片的宽度加上额外边距 px，作为弹出位置的最小偏移
    private int            popWidth;

    public DictionaryPopMenu(Context context)
    {
        super(context);
        this.context = context;
        // All views are found and wired here, so every setter can be called right after
        // construction.
        this.initViews();
    }
    
    private void initViews()
    {
        margin = getResources().getDimensionPixelSize(R.dimen.book_pop_menu_left_and_right_margin);
        maxTranslationHeight = getResources().getDimensionPixelSize(
                R.dimen.book_pop_menu_translation_area_max_height);
        
        // 获取划词范围选择左边支点图片的宽度
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded, so no pixel memory is allocated; the decode still fills
        // outWidth, inDensity and inTargetDensity.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.text_select_handle_left,
                options);
        // Scales the width from the resource density to the target density and rounds. For
        // example, 30 px at inDensity 160 and inTargetDensity 320 gives 30 × 2.0 + 0.5 = 60.5,
        // truncated to 60, before 5 dp is added.
        float decodeScale = options.inTargetDensity / (float) options.inDensity;
        popWidth = (int) (options.outWidth * decodeScale + 0.5f);
        popWidth += DensityUtil.dipToPx(context, 5.0f);
        
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so the root's XML layout params are not applied; showAtAnchor
        // supplies its own.
        popView = inflater.inflate(R.layout.book_popup_menu, null);
        
        scrollView = (ScrollView) popView.findViewById(R.id.scrollView_translation);
        translationLayout = popView.findViewById(R.id.linearLayout_translation);
        contentText = (TextView) popView.findViewById(R.id.textView_content);
        
        // 查询结果
        translationView = (TextView) popView.findViewById(R.id.textView_translation);
        pinyinView = (TextView) popView.findViewById(R.id.textView_pinyin);
        soundmarkView = (TextView) popView.findViewById(R.id.textView_soundmark);
        baikeView = (TextView) popView.findViewById(R.id.textView_baike);
        moreLayout = popView.findViewById(R.id.linearLayout_more);
        moreView = (TextView) popView.findViewById(R.id.textView_more);
        // The more link is handled in onClick, which opens moreLink once setTranslation has stored
        // one.
        moreView.setOnClickListener(this);
        
        failView = (TextView) popView.findViewById(R.id.textView_fail);
        loadingBar = (ProgressBar) popView.findViewById(R.id.progressBar_wait);
        
        // 其它的一些选项　分享、笔记等
        otherMenuView = popView.findViewById(R.id.linearLayout_other_menu);
        
        Button copyBtn = (Button) popView.findViewById(R.id.button_copy);
        copyBtn.setOnClickListener(this);
        
        Button noteBtn = (Button) popView.findViewById(R.id.button_note);
        noteBtn.setOnClickListener(this);
        
        Button dictionaryBtn = (Button) popView.findViewById(R.id.button_dictionary);
        dictionaryBtn.setOnClickListener(this);
        
        Button shareBtn = (Button) popView.findViewById(R.id.button_share);
        shareBtn.setOnClickListener(this);
        
        Button searchBtn = (Button) popView.findViewById(R.id.button_search);
        searchBtn.setOnClickListener(this);
        
        // 报错和纠错
        TextView reportBtn = (TextView) popView.findViewById(R.id.textView_report);
        reportBtn.setOnClickListener(this);
        
        TextView correctionBtn = (TextView) popView.findViewById(R.id.textView_correction);
        correctionBtn.setOnClickListener(this);
        
        // 评论
        TextView commentBtn = (TextView) popView.findViewById(R.id.textView_comment);
        commentBtn.setOnClickListener(this);
    }
    
    /**
     * 设置其它菜单选项按钮是否可见
     * 
     * @param visible
     */
    public void setOtherMenuViewVisible(boolean visible)
    {
        // GONE rather than INVISIBLE, so the hidden options take no space when popView is
        // measured.
        if (visible)
            otherMenuView.setVisibility(View.VISIBLE);
        else
            otherMenuView.setVisibility(View.GONE);
    }
    
    /**
     * 设置需要显示的摘要内容
     * 
     * @param content 需要显示的内容
     */
    public void setMarkContent(String content)
    {
        contentText.setText(content);
        contentText.setVisibility(View.VISIBLE);
    }
    
    /**
     * 获取需要显示的摘要内容
     */
    public String getMarkContent()
    {
        return contentText.getText().toString();
    }
    
    /**
     * 设置进度条是否可见
     * 
     * @param visible
     */
    public void setProgressBarVisible(boolean visible)
    {
        if (visible)
            loadingBar.setVisibility(View.VISIBLE);
        else
            loadingBar.setVisibility(View.GONE);
    }
    
    /**
     * 设置词典的结果
     * 
     * @param translation 词典的查询结果
     */
    public void setTranslation(PrisTranslation translation)
    {
        // 如果都为空，则显示下失败的文字
        if (TextUtils.isEmpty(translation.getPinYin())
                && TextUtils.isEmpty(translation.getUkphone())
                && TextUtils.isEmpty(translation.getUsphone())
                && TextUtils.isEmpty(translation.getTranslate())
                && TextUtils.isEmpty(translation.getContent())
                && (TextUtils.isEmpty(translation.getMore()) || TextUtils.isEmpty(translation
                        .getMoreLink())))
        {
            // Reached only when every field is empty and the more text and link are not both
            // present. hasTranslation stays false, so isTranslationLoaded still reports false
            // after a failed lookup. The translation argument must be non-null, since its getters
            // are called without a check.
            this.setTranslationFailVisible(true);
            return;
        }
        
        // From here at least one row below is shown, because passing the check above means one of
        // them has data.
        hasTranslation = true;
        
        if (!TextUtils.isEmpty(translation.getPinYin()))
        {
            pinyinView.setVisibility(View.VISIBLE);
            pinyinView.setText(Html.fromHtml(context.getString(R.string.book_dictionary_pinyin,
                    translation.getPinYin())));
        }
        
        String ukphone = translation.getUkphone();
        String usphone = translation.getUsphone();
        
        // Three soundmark formats: both accents, UK only, or US only. With neither accent the row
        // is left as it was.
        if (!TextUtils.isEmpty(ukphone) && !TextUtils.isEmpty(usphone))
        {
            soundmarkView.setVisibility(View.VISIBLE);
            soundmarkView.setText(Html.fromHtml(context.getString(
                    R.string.book_dictionary_soundmark1, ukphone, usphone)));
        }
        else if (!TextUtils.isEmpty(ukphone) && TextUtils.isEmpty(usphone))
        {
            soundmarkView.setVisibility(View.VISIBLE);
            soundmarkView.setText(Html.fromHtml(context.getString(
                    R.string.book_dictionary_soundmark2, ukphone)));
        }
        else if (TextUtils.isEmpty(ukphone) && !TextUtils.isEmpty(usphone))
        {
            soundmarkView.setVisibility(View.VISIBLE);
            soundmarkView.setText(Html.fromHtml(context.getString(
                    R.string.book_dictionary_soundmark3, usphone)));
        }
        
        if (!TextUtils.isEmpty(translation.getTranslate()))
        {
            translationView.setVisibility(View.VISIBLE);
            translationView.setText(Html.fromHtml(translation.getTranslate()));
        }
        
        if (!TextUtils.isEmpty(translation.getContent()))
        {
            baikeView.setVisibility(View.VISIBLE);
            baikeView.setText(Html.fromHtml(translation.getContent()));
        }
        
        if (!TextUtils.isEmpty(translation.getMore()) && !TextUtils.isEmpty(translation.getMoreLink()))
        {
            // The more row needs both the text and the link; moreLink is stored for the tap in
            // onClick.
            moreLayout.setVisibility(View.VISIBLE);
            moreView.setText(Html.fromHtml(translation.getMore()));
            moreLink = translation.getMoreLink();
        }
        
        // Measuring with 0, 0 (unspecified) gives the result area's natural height before any cap.
        // With a 300 px cap, for example, a 450 px result makes the scroll view 300 px tall and
        // scrollable.
        popView.measure(0, 0);
        // 如果翻译区域过大
        if (translationLayout.getMeasuredHeight() > maxTranslationHeight)
        {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            lp.height = maxTranslationHeight;
        }
    }
    
    /**
     * 设置翻译数据无结果或失败时的显示
     * 
     * @param visible
     */
    public void setTranslationFailVisible(boolean visible)
    {
        if (visible)
            failView.setVisibility(View.VISIBLE);
        else
            failView.setVisibility(View.GONE);
    }
    
    /**
     * 设置词典选项翻译结果部分是否可见
     * 
     * @param open
     */
    public void setTranslationAreaOpen(boolean open)
    {
        // The dictionary button is looked up again instead of kept in a field. Its background is
        // the special-corners skin drawable while the result area is open and the plain-corners
        // one while it is closed.
        Button dictionaryBtn = (Button) popView.findViewById(R.id.button_dictionary);
        if (open)
        {
            scrollView.setVisibility(View.VISIBLE);
            dictionaryBtn.setBackgroundDrawable(SkinManager.getInstance(context)
                    .getSkinDrawable(
                            R.drawable.context_menu_btn_special_corners_background));
        }
        else
        {
            scrollView.setVisibility(View.GONE);
            dictionaryBtn.setBackgroundDrawable(SkinManager.getInstance(context)
                    .getSkinDrawable(R.drawable.context_menu_btn_corners_background));
        }
    }
    
    /**
     * 判断词典选项翻译结果是否可见
     * 
     * @return 返回是否可见
     */
    public boolean isTranslationAreaOpen()
    {
        // Only VISIBLE counts as open; INVISIBLE and GONE both report closed.
        return scrollView.getVisibility() == View.VISIBLE;
    }
    
    /**
     * 判断是否加载过翻译
     * 
     * @return 返回是否加载过翻译
     */
    public boolean isTranslationLoaded()
    {
        return hasTranslation;
    }
    
    /**
     * 显示在指定的位置
     * 
     * @param screenWidth 屏幕的宽度 需要求出相对于window的坐标
     * @param screenHeight 屏幕的高度 需要求出相对于window的坐标
     * @param anchorRect 指定的矩形，由此确定所显示的位置
     */
    public void showAtAnchor(int screenWidth, int screenHeight, Rect anchorRect)
    {
        // Measured unspecified, as in setTranslation. maxTranslationHeight is added to the height
        // so room is kept for the largest result area, whether or not it is open or filled.
        popView.measure(0, 0);
        int w = popView.getMeasuredWidth();
        int h = popView.getMeasuredHeight() + maxTranslationHeight;
        
        // Horizontal placement centres on the anchor but stays margin away from both edges. With
        // screenWidth 1080, margin 20 and w 600, a centre at 200 gives 200 − 300 < 20, so x = 20.
        // A centre at 1000 gives 1000 + 300 > 1060, so x = 1080 − 20 − 600 = 460.
        int x = 0;
        int y = 0;
        
        // 计算需要显示的位置
        int anchorCenterX = anchorRect.centerX();
        // 需要居左显示
        if (anchorCenterX - w / 2 < margin)
        {
            x = margin;
        }
        // 居右显示
        else if (anchorCenterX + w / 2 > screenWidth - margin)
        {
            x = screenWidth - margin - w;
        }
        else
        {
            x = anchorCenterX - w / 2;
        }
        
        // Below is preferred whenever the space under the anchor holds the full h.
        LayoutParams lp;
        // 显示在选中区域的下方
        if (screenHeight - anchorRect.bottom >= h)
        {
            y = anchorRect.bottom;
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = x;
            lp.topMargin = y;
        }
        // 显示在选中区域的上方
        else if (anchorRect.top >= h)
        {
            // Above: the popup is pinned to the parent's bottom, and bottomMargin = screenHeight −
            // anchorRect.top puts its bottom edge on the anchor's top when this layout is
            // screenHeight tall.
            y = screenHeight - anchorRect.top;
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.leftMargin = x;
            lp.bottomMargin = y;
        }
        else
        {
            // 居中
            int y1 = (anchorRect.height() - h) / 2;
            // With no room above or below, the popup goes over the anchor, centred vertically but
            // at least popWidth below its top. An 800 px anchor and h = 900 give y1 = −50, which
            // is raised to popWidth, e.g. 70, so y = top + 70.
            if (popWidth > y1)
            {
                y1 = popWidth;
            }
            y = anchorRect.top + y1;
            
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.leftMargin = x;
            lp.topMargin = y;
        }
        
        // popView is positioned by leftMargin plus topMargin or bottomMargin on these
        // RelativeLayout params.
        addView(popView, lp);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Only touches that popView's children do not consume reach here, so a press outside the
        // menu's controls asks the owner to remove the popup; the event is still passed on to
        // super.
        if (event.getAction() == MotionEvent.ACTION_DOWN && removeListener != null)
        {
            removeListener.onRemoved(this);
        }
        
        return super.onTouchEvent(event);
    }
    
    /**
     * 设置当pop移除时需要执行的listener
     * 
     * @param removeListener
     */
    public void setOnRemoveListener(PopMenuRemoveListener removeListener)
    {
        this.removeListener = removeListener;
    }
    
    /**
     * 设置当菜单项被点击时的listener
     * 
     * @param listener
     */
    public void setOnPopMenuSelectListener(PopMenuSelectListener listener)
    {
        this.popMenuListener = listener;
    }
    
    @Override
    public void onClick(View view)
    {
        // Without a select listener every tap is ignored, including the more link, even though
        // that link does not use the listener.
        if (popMenuListener == null)
        {
            return;
        }
        
        // Codes sent: copy 0, dictionary 1, note 2, search 3, share 5, correction 6, report 7,
        // comment 8; 4 is never sent from here.
        switch (view.getId())
        {
            // 复制
            case R.id.button_copy:
                popMenuListener.onItemSelected(0);
                break;
            // 笔记
            case R.id.button_note:
                popMenuListener.onItemSelected(2);
                break;
            // 词典
            case R.id.button_dictionary:
                popMenuListener.onItemSelected(1);
                break;
            // 分享
            case R.id.button_share:
                popMenuListener.onItemSelected(5);
                break;
            // 搜索
            case R.id.button_search:
                popMenuListener.onItemSelected(3);
                break;
            // 更多
            case R.id.textView_more:
                // Opens the stored moreLink in BrowserActivity; the select listener is not called
                // for this item.
                BrowserActivity.startForUrl(context, moreLink, 0, 40);
                break;
            // 报错
            case R.id.textView_report:
                popMenuListener.onItemSelected(7);
                break;
            // 纠错
            case R.id.textView_correction:
                popMenuListener.onItemSelected(6);
                break;
            // 评论
            case R.id.textView_comment:
                popMenuListener.onItemSelected(8);
                break;
        }
    }
}
