/*
 * Renders a bookstore module as one large book row followed by simple book rows separated by
 * divider lines, under a title bar with an optional more link and refresh button. bindItem reuses
 * rows already in the layouts and only adds or removes the difference, so repeated binds of the
 * same view avoid re-inflating every row. Clicks on rows and the title bar pass the view's tag to
 * the inherited item listener, while the refresh button passes the module and its position and
 * swaps the refresh icon for a spinner until the next bind.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.image.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class BookStoreBooksLinearOneThreeView extends CenterModuleItemLayout implements
View.OnClickListener{
    
    private LayoutInflater inflater;
    private LinearLayout oneLayout;
    private LinearLayout linksLayout;
    private TextView moduleName;
    private TextView moreView;
    private View titleBar;
    private View switchLayout;
    private TextView switchBtn;
    
    /**
     * Module and adapter position of the last bind, handed back when the refresh button is
     * clicked.
     */
    private CenterModule module;
    private int position = -1;
    private ImageView refreshImage;
    private ProgressBar refreshProgress;
    
    public BookStoreBooksLinearOneThreeView(Context context) {
        super(context);
    }

    public BookStoreBooksLinearOneThreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        initViews();
    }
    
    private void initViews() {
        inflater = (LayoutInflater)getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        oneLayout = (LinearLayout) findViewById(R.id.one_layout);
        linksLayout = (LinearLayout) findViewById(R.id.links_layout);
        moduleName = (TextView) findViewById(R.id.module_name);
        moreView = (TextView) findViewById(R.id.more_content);
        titleBar = findViewById(R.id.title_bar);
        switchLayout = findViewById(R.id.switch_layout);
        switchLayout.setOnClickListener(this);
        switchBtn = (TextView) findViewById(R.id.switch_btn);
        
        refreshImage = (ImageView) findViewById(R.id.refresh_image);
        refreshProgress = (ProgressBar) findViewById(R.id.refresh_progress);
        refreshProgress.setIndeterminateDrawable(SkinManager.getInstance(getContext())
                .getSkinDrawable(R.drawable.guess_you_like_loading));
    }
    
    @Override
    public void bindItem(CenterModule centerModule, final int position) {
        
        if (centerModule == null) {
            return;
        }
        
        module = centerModule;
        this.position = position;

        // Each bind resets the refresh indicator, ending the spinner started by a refresh click.
        refreshImage.setVisibility(View.VISIBLE);
        refreshProgress.setVisibility(View.GONE);
        
        if(!TextUtils.isEmpty(module.getName())) {
        	moduleName.setText(module.getName());
        }
        
        // The title bar becomes clickable only when both a more label and a URL exist; its tag is
        // then the module's category, which onClick passes on.
        if (!TextUtils.isEmpty(module.getMoreName()) && !TextUtils.isEmpty(module.getUrl())) {
            moreView.setVisibility(View.VISIBLE);
            moreView.setText(module.getMoreName());
            titleBar.setTag(module.getSubCenterCategory());
            titleBar.setOnClickListener(this);
        } else {
            moreView.setVisibility(View.GONE);
            titleBar.setOnClickListener(null);
        }
        
        // The refresh button needs both a label and a refresh URL.
        if (!TextUtils.isEmpty(module.getRefreshName()) && !TextUtils.isEmpty(module.getRefreshUrl())) {
            switchLayout.setVisibility(View.VISIBLE);
            switchBtn.setText(module.getRefreshName());
        } else {
            switchLayout.setVisibility(View.GONE);
        }
        
        // One LayoutParams instance with 15 dp side margins is shared by every divider created in
        // this bind.
        int dividerMargin = DensityUtil.dip2px(getContext(), 15.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(dividerMargin, 0, dividerMargin, 0);
        List<Subscribe> books = module.getBooks();
        // An empty or missing list returns here, leaving rows from the previous bind in place.
        if (books == null || books.size() == 0) {
            return;
        }
        Subscribe one = books.get(0);
        if (one != null) {
            // Once built, oneLayout holds the item and its divider, so a count of 2 means both are
            // reused and only the data is rebound.
            if (oneLayout.getChildCount() != 2) {
                oneLayout.removeAllViews();
                BooksLinearItem buysLinearItem = (BooksLinearItem) inflater.inflate(
                        R.layout.books_linear_item, oneLayout, false);
                oneLayout.addView(buysLinearItem);
                
                View divLine = inflater.inflate(
                        R.layout.bookstore_div_line, oneLayout, false);
                divLine.setLayoutParams(layoutParams);
                oneLayout.addView(divLine);
                buysLinearItem.setData(one);
                buysLinearItem.setTag(one);
                buysLinearItem.setOnClickListener(this);
            } else {
                BooksLinearItem buysLinearItem = (BooksLinearItem) oneLayout
                        .getChildAt(0);

                buysLinearItem.setData(one);
                buysLinearItem.setTag(one);
                buysLinearItem.setOnClickListener(this);
            }
        } else {
            // A null first book clears the large row.
            oneLayout.removeAllViews();
        }
        
        List<Subscribe> linkList = new ArrayList<>();
        linkList.addAll(books);
        // remove(0) removes by index, dropping the first book, which already sits in oneLayout.
        linkList.remove(0);
        int size = linkList.size();
        if (size == 0) {
            linksLayout.removeAllViews();

        } else {
            // linksLayout alternates item, divider, item, with items at even indexes and no
            // trailing divider, so n items take 2n - 1 children.
            int old = linksLayout.getChildCount();
            if (old > 0) { // 不是首次进入
                // Example: 5 children hold (5 + 1) / 2 = 3 items.
                int oldItemNum = (old + 1) / 2;
                if (size > oldItemNum) {
                    // Growing starts with a divider after the current last item, then adds items
                    // with a divider between each pair. Example: going from 3 items to 5 adds
                    // divider, item, divider, item, giving 9 = 2 * 5 - 1 children.
                    View divLine = inflater.inflate(
                            R.layout.bookstore_div_line, linksLayout, false);
                    divLine.setLayoutParams(layoutParams);
                    linksLayout.addView(divLine);
                    for (int i = oldItemNum + 1; i <= size; i++) {
                        BooksLinearSimpleItem buysLinearSimpleItem = (BooksLinearSimpleItem) inflater.inflate(
                                R.layout.books_linear_simple_item, linksLayout,
                                false);
                        linksLayout.addView(buysLinearSimpleItem);
                        
                        if (i != size) {
                            divLine = inflater.inflate(
                                    R.layout.bookstore_div_line, linksLayout,
                                    false);
                            divLine.setLayoutParams(layoutParams);
                            linksLayout.addView(divLine);
                        }
                    }

                }
                if (size < oldItemNum) {
                    // Keeps the first 2 * size - 1 children. Example: 5 children and size 2 remove
                    // 2 views from index 3, leaving item, divider, item.
                    linksLayout.removeViews((size - 1) * 2 +1, old - (size - 1) * 2 -1);
                }

                // Every item view, new or reused, is rebound at index k * 2.
                for (int k = 0; k < size; k++) {
                    Subscribe items = linkList.get(k);
                    BooksLinearSimpleItem buysLinearSimpleItem = (BooksLinearSimpleItem) linksLayout
                            .getChildAt(k * 2);
                    buysLinearSimpleItem.setData(items);
                    buysLinearSimpleItem.setTag(items);
                    buysLinearSimpleItem.setOnClickListener(this);
                }
            } else { // 首次进入
                // First bind inflates a row for each non-null book, with a divider after every row
                // but the last.
                for (int j = 0; j < size; j++) {
                    Subscribe items = linkList.get(j);

                    if (items != null) {
                        BooksLinearSimpleItem buysLinearSimpleItem = (BooksLinearSimpleItem) inflater.inflate(
                                R.layout.books_linear_simple_item, linksLayout,
                                false);
                        linksLayout.addView(buysLinearSimpleItem);
                        buysLinearSimpleItem.setData(items);
                        buysLinearSimpleItem.setTag(items);
                        buysLinearSimpleItem.setOnClickListener(this);
                        
                        if (j != size - 1) {
                            View divLine = inflater.inflate(
                                    R.layout.bookstore_div_line, linksLayout,
                                    false);
                            divLine.setLayoutParams(layoutParams);
                            linksLayout.addView(divLine);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Refresh swaps the icon for the spinner, which stays until the next bindItem; nothing
        // happens without a listener.
        if (R.id.switch_layout == v.getId()) {
            if (itemClickListener != null) {
                refreshImage.setVisibility(View.GONE);
                refreshProgress.setVisibility(View.VISIBLE);
                itemClickListener.onItemChanged(module, position);
            }
        } else {
            if (itemClickListener != null) {
                // Other clicks come from book rows or the title bar, so the tag is a Subscribe or
                // the module's category.
                itemClickListener.onItemChanged(v.getTag());
            }
        }
    }
    
    

}
