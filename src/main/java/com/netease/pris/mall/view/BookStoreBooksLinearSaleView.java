/*
 * Renders a bookstore module as a vertical list of sale book rows under a title bar with an
 * optional more link and refresh button. bindItem reuses existing rows, adding or removing only
 * the difference in count, then rebinds each row by index. The refresh button sends the module and
 * position to the inherited item listener and shows a spinner, while other clicks send the clicked
 * view's tag.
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

import java.util.List;

public class BookStoreBooksLinearSaleView extends CenterModuleItemLayout implements
    View.OnClickListener{
    
    private LayoutInflater inflater;
    private LinearLayout linksLayout;
    private TextView moduleName;
    private TextView moreView;
    private View titleBar;
    private View switchLayout;
    private TextView switchBtn;
    
    /**
     * Module and adapter position of the last bind, passed back on refresh clicks.
     */
    private CenterModule module;
    private int position = -1;
    private ImageView refreshImage;
    private ProgressBar refreshProgress;
    
    public BookStoreBooksLinearSaleView(Context context) {
        super(context);
    }

    public BookStoreBooksLinearSaleView(Context context, AttributeSet attrs) {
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
    public void bindItem(CenterModule centerModule,  final int position) {
        if (centerModule == null) {
            return;
        }
        
        module = centerModule;
        this.position = position;
        
        // Resetting here ends any spinner started by a refresh click.
        refreshImage.setVisibility(View.VISIBLE);
        refreshProgress.setVisibility(View.GONE);
        
        if(!TextUtils.isEmpty(module.getName())) {
        	moduleName.setText(module.getName());
        }
        
        List<Subscribe> books = module.getBooks();
        // Returns before the title bar and refresh button are updated, so an empty list leaves
        // them and the rows as previously bound.
        if (books == null || books.size() == 0) {
            return;
        }
        
        int size = module.getBooks().size();
        
        // The title bar is clickable only with both a more label and a URL; its tag is then the
        // module's category.
        if (!TextUtils.isEmpty(module.getMoreName()) && !TextUtils.isEmpty(module.getUrl())) {
            moreView.setVisibility(View.VISIBLE);
            moreView.setText(module.getMoreName());
            titleBar.setTag(module.getSubCenterCategory());
            titleBar.setOnClickListener(this);
        } else {
            moreView.setVisibility(View.GONE);
            titleBar.setOnClickListener(null);
        }
        
        if (!TextUtils.isEmpty(module.getRefreshName()) && !TextUtils.isEmpty(module.getRefreshUrl())) {
            switchLayout.setVisibility(View.VISIBLE);
            switchBtn.setText(module.getRefreshName());
        } else {
            switchLayout.setVisibility(View.GONE);
        }
        
        if (size == 0) {
            linksLayout.removeAllViews();

        } else {
            // Each child is one row with no dividers, so the child count equals the number of
            // rows.
            int old = linksLayout.getChildCount();
            if (old > 0) { // 不是首次进入
                // Example: 3 rows and 5 books inflate new rows at indexes 3 and 4.
                if (size > old) {
                    for (int i = old; i < size; i++) {
                        BooksLinearSaleItem buysLinearSaleItem = (BooksLinearSaleItem) inflater
                                .inflate(R.layout.books_linear_sale_item, linksLayout, false);
                        linksLayout.addView(buysLinearSaleItem);
                    }
                }
                
                if (size < old) {
                    // Example: 5 rows and 3 books remove 2 views starting at index 3.
                    linksLayout.removeViews(size, old - size);
                }
               
                // Row k shows book k, whether reused or just inflated.
                for (int k = 0; k < size; k++) {
                    Subscribe item = books.get(k);
                    BooksLinearSaleItem buysLinearSaleItem = (BooksLinearSaleItem) linksLayout
                            .getChildAt(k);

                    buysLinearSaleItem.setData(item);
                    buysLinearSaleItem.setTag(item);
                    buysLinearSaleItem.setOnClickListener(this);
                }
            } else { // 首次进入
                // First bind skips null books, so the row count can be lower than the book count.
                for (int j = 0; j < size; j++) {
                    Subscribe items = books.get(j);

                    if (items != null) {
                        BooksLinearSaleItem buysLinearSaleItem = (BooksLinearSaleItem) inflater
                                .inflate(R.layout.books_linear_sale_item, linksLayout, false);
                        linksLayout.addView(buysLinearSaleItem);
                        buysLinearSaleItem.setData(items);
                        buysLinearSaleItem.setTag(items);
                        buysLinearSaleItem.setOnClickListener(this);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The spinner replaces the refresh icon until the next bindItem; without a listener the
        // click does nothing.
        if (R.id.switch_layout == v.getId()) {
            if (itemClickListener != null) {
                refreshImage.setVisibility(View.GONE);
                refreshProgress.setVisibility(View.VISIBLE);
                itemClickListener.onItemChanged(module, position);
            }
        } else {
            if (itemClickListener != null) {
                // Book rows carry their Subscribe as tag, the title bar its category.
                itemClickListener.onItemChanged(v.getTag());
            }
        }
    }
    
    

}
