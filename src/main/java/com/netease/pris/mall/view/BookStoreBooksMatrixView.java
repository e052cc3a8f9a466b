/*
 * Shows a store module with the same header as the linear book view (name, optional more link,
 * optional refresh switch), but lays the books out in a MyGridView backed by
 * SubscribeMatrixAdapter. A tap on a grid cell is resolved to a book through the adapter by its
 * position and forwarded to itemClickListener. A switch click shows the spinner and returns the
 * bound module and position. A title-bar click and onView both forward the tag of the given view.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.adapter.SubscribeMatrixAdapter;
import com.netease.pris.mall.widget.ViewListener;

import java.util.List;

import jp.welvimex.toc.MyGridView;

public class BookStoreBooksMatrixView extends CenterModuleItemLayout implements OnClickListener,
        AdapterView.OnItemClickListener, ViewListener {
    /**
     * Stays -1 until bindItem runs. It is sent with module when the refresh switch is clicked.
     */
    private int position = -1;
    private CenterModule module;
    private TextView moreContent;
    private ProgressBar refreshProgress;
    private ImageView refreshImage;
    private TextView switchButton;
    private View titleBar;
    private View switchLayout;
    private MyGridView gridView;
    /**
     * Created on the first bind that has books and kept afterwards; later binds only replace its
     * list.
     */
    private SubscribeMatrixAdapter adapter;
    private TextView moduleName;

    public BookStoreBooksMatrixView(Context context) {
        super(context);
    }

    public BookStoreBooksMatrixView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        gridView = (MyGridView) findViewById(R.id.gridview);
        // Taps on grid cells arrive in onItemClick, not in onClick.
        gridView.setOnItemClickListener(this);
        moduleName = (TextView) findViewById(R.id.module_name);
        moreContent = (TextView) findViewById(R.id.more_content);
        titleBar = findViewById(R.id.title_bar);
        switchLayout = findViewById(R.id.switch_layout);
        switchLayout.setOnClickListener(this);
        switchButton = (TextView) findViewById(R.id.switch_btn);
        refreshImage = (ImageView) findViewById(R.id.refresh_image);
        refreshProgress = (ProgressBar) findViewById(R.id.refresh_progress);
        refreshProgress.setIndeterminateDrawable(SkinManager.getInstance(getContext()).getSkinDrawable(
            R.drawable.guess_you_like_loading));
    }

    @Override
    public void bindItem(CenterModule data, int pos) {
        if (data != null) {
            final CenterModule category = data;
            this.module = category;
            this.position = pos;

            // Each bind puts the idle refresh icon back, which ends a spinner started by a switch
            // click.
            refreshImage.setVisibility(View.VISIBLE);
            refreshProgress.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(category.getName())) {
                moduleName.setText(category.getName());
            }

            // Unlike the linear view, the header is updated before the book list is checked, so it
            // changes even when the module has no books.
            if (!TextUtils.isEmpty(category.getMoreName()) && !TextUtils.isEmpty(category.getUrl())) {
                moreContent.setVisibility(View.VISIBLE);
                moreContent.setText(category.getMoreName());
                titleBar.setTag(category.getSubCenterCategory());
                titleBar.setOnClickListener(this);
            } else {
                moreContent.setVisibility(View.GONE);
                titleBar.setOnClickListener(null);
            }

            if (!TextUtils.isEmpty(category.getRefreshName())
                    && !TextUtils.isEmpty(category.getRefreshUrl())) {
                switchLayout.setVisibility(View.VISIBLE);
                switchButton.setText(category.getRefreshName());
            } else {
                switchLayout.setVisibility(View.GONE);
            }

            final List<Subscribe> books = category.getBooks();
            // A null or empty list leaves the grid with whatever adapter and books it already had.
            if (books != null && books.size() != 0) {
                if (books == null) {
                    return;
                }

                // Whether the adapter is reused or new, it is handed to the grid again so the grid
                // shows the new list.
                if (adapter != null) {
                    adapter.setSubscribes(books);
                } else {
                    adapter = new SubscribeMatrixAdapter(getContext(), books);
                }
                gridView.setAdapter(adapter);
            }
        }
    }

    /**
     * This position parameter is the grid cell index, not the module position field. Without an
     * adapter nothing has been bound yet, so the tap is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (adapter != null) {
            Subscribe book = adapter.getSubscribe(position);
            if (itemClickListener != null) {
                itemClickListener.onItemChanged(book);
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The switch is recognised by its id. The title bar, the only other view given this
        // listener here, is handled through its tag.
        if (R.id.switch_layout == v.getId()) {
            if (itemClickListener != null) {
                refreshImage.setVisibility(View.GONE);
                refreshProgress.setVisibility(View.VISIBLE);
                itemClickListener.onItemChanged(module, position);
            }
        } else {
            if (itemClickListener != null) {
                itemClickListener.onItemChanged(v.getTag());
            }
        }
    }

    /**
     * Forwards the tag of the given view, the same way a title-bar click is handled.
     */
    @Override
    public void onView(View data) {
        if (itemClickListener != null) {

            itemClickListener.onItemChanged(data.getTag());
        }

    }
}
