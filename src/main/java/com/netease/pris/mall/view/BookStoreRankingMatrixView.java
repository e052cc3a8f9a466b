/*
 * Shows a center module as a title row above a grid of ranked books. bindItem fills the title. It
 * shows the "more" label only when both the more-name and the URL are present, and it feeds the
 * module's books to a grid adapter that is reused across bindings. A tap on a grid cell forwards
 * the adapter's Subscribe at that position to the inherited itemClickListener. A tap on the title
 * bar forwards the sub-category stored in the bar's tag. onFinishInflate must run before bindItem,
 * because the child views are looked up there.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.mall.view.adapter.RankingMatrixAdapter;

import java.util.List;

import jp.welvimex.toc.MyGridView;

/**
 * 自定义书城排行榜矩阵 View
 */
public class BookStoreRankingMatrixView extends CenterModuleItemLayout implements AdapterView.OnItemClickListener, View.OnClickListener {

    private MyGridView gridView;
    private TextView moduleName;
    private TextView moreContent;
    private View titleBar;

    /**
     * Created on the first binding that has a non-empty book list. Later bindings swap its data
     * through setSubscribes instead of building a new adapter.
     */
    private RankingMatrixAdapter adapter;

    public BookStoreRankingMatrixView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookStoreRankingMatrixView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation has finished. bindItem and the click handlers
        // dereference these fields without null checks.
        initViews();
    }

    private void initViews() {
        gridView = (MyGridView) findViewById(R.id.gridview);
        gridView.setOnItemClickListener(this);

        moduleName = (TextView) findViewById(R.id.module_name);
        moreContent = (TextView) findViewById(R.id.more_content);
        titleBar = findViewById(R.id.title_bar);
    }

    @Override
    public void bindItem(CenterModule centerModule, int position_centermodule) {
        if (centerModule != null) {
            // An empty name leaves whatever text the label already had, from the layout or from an
            // earlier binding.
            if (!TextUtils.isEmpty(centerModule.getName())) {
                moduleName.setText(centerModule.getName());
            }

            if (!TextUtils.isEmpty(centerModule.getMoreName()) && !TextUtils.isEmpty(centerModule.getUrl())) {
                moreContent.setVisibility(View.VISIBLE);
                moreContent.setText(centerModule.getMoreName());
                // The tag carries the sub-category that onClick hands to the listener. The else
                // branch removes the listener, so a hidden more label also leaves the title bar
                // untappable.
                titleBar.setTag(centerModule.getSubCenterCategory());
                titleBar.setOnClickListener(this);
            } else {
                moreContent.setVisibility(View.GONE);
                titleBar.setOnClickListener(null);
            }

            List<Subscribe> subscribes = centerModule.getBooks();
            // A null or empty list skips the grid entirely, so the previous binding's books stay
            // on screen.
            if (subscribes != null && subscribes.size() != 0) {
                if (adapter != null) {
                    adapter.setSubscribes(subscribes);
                } else {
                    adapter = new RankingMatrixAdapter(getContext(), subscribes);
                }
                // setAdapter runs even when the adapter is reused, which re-attaches it so the
                // grid rebuilds its cells from the new list.
                gridView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Until a binding has supplied books there is no adapter, so cell taps are dropped.
        if (adapter != null) {
            Subscribe subscribe = adapter.getSubscribe(position);
            if (itemClickListener != null) {
                itemClickListener.onItemChanged(subscribe);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemChanged(v.getTag());
        }
    }
}
