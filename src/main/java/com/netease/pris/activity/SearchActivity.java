/*
 * Hosts a SearchView set up from intent extras: a mode flag, a data category, an optional
 * SubCenterCategory, a source value and an optional keyword. Each start method writes a different
 * set of these extras, and onCreate reads them back with defaults before calling SearchView.setup.
 * The view can close the screen through its cancel listener or through a right swipe on the top
 * layout. The activity forwards skin changes, page naming and teardown to the view.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.SearchCancelListener;
import com.netease.pris.activity.view.FlingLinearLayout;
import com.netease.pris.activity.view.OnRightDirectionListener;
import com.netease.pris.activity.view.SearchView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.stat.EventTracker;

public class SearchActivity extends BaseActivity {

    /**
     * These are the integer values of two DataCategory members. They are carried as the category
     * extra and turned back into a DataCategory with DataCategory.valueOf in onCreate.
     */
    public static final int SUBSCRIBE_CATEGORY = DataCategory.Subscribe.value();
    public static final int BOOK_CATEGORY = DataCategory.Book.value();

    private static final String CURRNET_MODE = "current_mode";
    private static final String CURRENT_CATEGOTRY = "current_category";
    public static final String EXTRA_DATA = "extra_data";
    public static final String EXTRA_FROM = "extra_from";
    public static final String EXTRA_SEARCH_KEYWORD = "extra_search_key";

    private SearchView searchView;

    /**
     * mode is stored as an int, and onCreate treats only the value 1 as true.
     */
    public static void startWithMode(final Context context, final int mode, final int category, final int pageFrom) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(CURRNET_MODE, mode);
        intent.putExtra(CURRENT_CATEGOTRY, category);
        intent.putExtra(EXTRA_FROM, pageFrom);
        context.startActivity(intent);
    }

    public static void startWithCategory(final Context context, SubCenterCategory category) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(CURRNET_MODE, 0);
        // Picks the book category when isModeOne is true and the subscription category otherwise.
        // The category object travels as a Parcelable, so the cast fails at runtime unless
        // SubCenterCategory implements it. No source extra is put, so onCreate reads 0.
        intent.putExtra(CURRENT_CATEGOTRY, category.isModeOne() ? BOOK_CATEGORY : SUBSCRIBE_CATEGORY);
        intent.putExtra(EXTRA_DATA, (Parcelable) category);
        context.startActivity(intent);
    }

    public static void startWithKeyword(final Context context, String keyword) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(CURRNET_MODE, 1);
        intent.putExtra(CURRENT_CATEGOTRY, BOOK_CATEGORY);
        intent.putExtra(EXTRA_SEARCH_KEYWORD, keyword);
        // A keyword search here is always mode 1 with the book category and source value 4.
        intent.putExtra(EXTRA_FROM, 4);
        context.startActivity(intent);
    }

    @Override
    public String getPageName() {
        // Until onCreate sets searchView, the base class page name is used.
        return searchView != null ? searchView.getNewStatisticName() : super.getPageName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyTheme(true);
        setTitle(R.string.home_search_activity_title);
        hideHeader();
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated without a parent and set as the content view only at the end, after the
        // SearchView is set up and its listeners are attached.
        View view = layoutInflater.inflate(R.layout.search_layout, null);
        searchView = (SearchView) view.findViewById(R.id.search_view);
        // Missing extras fall back to 0: the mode flag becomes false, the category becomes
        // DataCategory.valueOf(0) and the source becomes 0. The parcelable and the keyword are
        // null when absent.
        boolean mode = getIntent().getIntExtra(CURRNET_MODE, 0) == 1;
        DataCategory categotry = DataCategory.valueOf(getIntent().getIntExtra(CURRENT_CATEGOTRY, 0));
        SubCenterCategory data = getIntent().getParcelableExtra(EXTRA_DATA);
        int from = getIntent().getIntExtra(EXTRA_FROM, 0);
        String key = getIntent().getStringExtra(EXTRA_SEARCH_KEYWORD);
        searchView.setup(categotry, mode, data, from, key);
        searchView.setFinishPageListener(new SearchCancelListener() {

            @Override
            public void onAction() {
                finish();
            }
        });
        ((FlingLinearLayout) view.findViewById(R.id.top_layout)).setRightDirectionListener(new OnRightDirectionListener() {
            @Override
            public void onRightDirection() {
                // The guard stops a swipe from calling finish again once the activity is already
                // finishing, for example after the cancel listener has closed it.
                if (!isFinishing()) {
                    finish();
                }
            }
        });
        this.setContentView(view);
    }

    @Override
    public void onTriggered() {
        super.onTriggered();
        if (searchView != null) {
            searchView.refreshSkin();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The theme is applied on every resume as well as in onCreate, and onTriggered refreshes
        // the SearchView skin, so a theme change made elsewhere shows on return.
        applyTheme(true);
        EventTracker.trackSearchEnter();
        EventTracker.trackPoint("", new String[0]);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchView != null) {
            searchView.onViewsCleared();
        }
    }

}
