/*
 * Opens a category detail screen. `start` puts a URL, a title and a category string into intent
 * extras, and `onCreate` reads them back. It then sets the title and places a
 * `MallCategoryListFragment` built from those three values into the container view.
 */
package com.netease.pris.mall.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.juvpris.R;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.mall.view.MallCategoryListFragment;
import com.netease.pris.stat.EventTracker;

public class BookCategoryDetailActivity extends BaseFragmentActivity {

    private String title;

    public static void start(Context context, String url, String big_category_title, String cateStr) {
        Intent intent = new Intent(context, BookCategoryDetailActivity.class);
        intent.putExtra("extra_url", url);
        intent.putExtra("extra_title", big_category_title);
        intent.putExtra("extra_da_category", cateStr);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHomeEnabled(true);

        String url = getIntent().getStringExtra("extra_url");
        String title = getIntent().getStringExtra("extra_title");
        String cateStr = getIntent().getStringExtra("extra_da_category");
        this.title = title;
        setTitle(title);

        setContentView(R.layout.bookstore_category_detail_fglayout);
        // The fragment is added only on a fresh create. After recreation the fragment manager
        // restores the earlier fragment, and adding it again would stack a second list on top.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, MallCategoryListFragment.newInstance(title, url, cateStr))
                    .commit();
        }
    }

    @Override
    public void onPageEnd() {
        EventTracker.trackPoint("", new String[]{});
        super.onPageEnd();
    }

}
