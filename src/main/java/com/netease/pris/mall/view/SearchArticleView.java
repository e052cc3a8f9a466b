/*
 * Shows one article search result, with the searched keyword colored in the title, plus the
 * content, the source subtitle and an update date. bind reads the article from the cursor's
 * current row, and setIndex records the row position. A tap opens the article and reports the
 * click with a one-based position.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.b.subscribe.DateTimeUtils;
import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.ArticleContentActivity;
import com.netease.pris.atom.data.Article;
import com.netease.pris.stat.EventTracker;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文章的搜索结果控件
 *
 */
public class SearchArticleView extends LinearLayout {
    
    TextView titleView;
    
    TextView descView;
    
    TextView fromView;
    
    TextView timeView;
    
    public SearchArticleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchArticleView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
    
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        descView = (TextView) findViewById(R.id.des);
        fromView = (TextView) findViewById(R.id.from);
        timeView = (TextView) findViewById(R.id.time);
        
        // Taps are ignored until bind has set an article; index is reported one-based, so row 0 is
        // tracked as 1.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (article != null) {
                    EventTracker.trackSearchItemClick("article", index +1);
                    ArticleContentActivity.start(getContext(), article);
                }
            }
        });
    }
    
    Article article;
    
    /**
     * A null cursor leaves every view and the stored article unchanged.
     */
    public void bind(Cursor cursor, String matchString) {
        if (cursor != null) {
            Article article = new Article(cursor);
            this.article = article;
            // the search keyword is matched literally, not as a regular expression
            Pattern p = Pattern.compile(Pattern.quote(matchString), Pattern.CASE_INSENSITIVE);
            SpannableString spannableString = new SpannableString(article.getTitle());
            Matcher m = p.matcher(spannableString);
            // Each case-insensitive occurrence gets its own color span, so searching "java" colors
            // both words in "Java and JAVA"; matchString must not be null, because Pattern.quote
            // would throw.
            while (m.find()) {
                spannableString.setSpan(new ForegroundColorSpan(SkinManager.getInstance(getContext()).getSkinColor(R.color.search_article_match_color)), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            titleView.setText(spannableString);
            descView.setText(article.getContent());
            
            fromView.setText(getResources().getString(R.string.search_result_from, article.getSubTitle()));
            
            // The comparison unboxes the Long, so getUpdateTime must not return null here; only
            // positive times show a date, and any other value hides the time view.
            Long updateTime = article.getUpdateTime();
            if (updateTime > 0) {
                Date date = new Date(updateTime);
                String timeString = DateTimeUtils.getFriendlyDateText(getContext(), date);
                timeView.setText(timeString);
                timeView.setVisibility(View.VISIBLE);
            } else {
                timeView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Row position from setIndex, used only when a click is tracked.
     */
    int index = 0;
    
    public void setIndex(int index) {
        this.index = index;
    }

}
