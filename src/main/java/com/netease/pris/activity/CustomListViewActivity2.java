/*
 * Hosts a CustomListView as a tab page. onCreate inflates the view, fills it from three intent
 * extras (search href, customization type, title) and loads it, and onDestroy releases it. The
 * SearchTextTab methods forward straight to the view, which lets a tab container move search text
 * between pages.
 */
package com.netease.pris.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.CustomListView;
import com.netease.pris.atom.BlogSource;

public class CustomListViewActivity2 extends BaseActivity implements SearchTextTab {
    private CustomListView listView;
    /**
     * Extra keys that CustomTabActivity.addTab uses when building each tab's intent.
     */
    public static String EXTRA_SEARCH_HREF = "searchhref";
    public static String EXTRA_CUSTOM_TYPE = "customtype";
    public static String EXTRA_CUSTOM_TITLE = "customtitle";
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String searchhref = "";
		BlogSource customtype = BlogSource.Unknown;
		String customtitle = "";
		
		listView = (CustomListView)LayoutInflater.from(this).inflate(R.layout.ui_custom_list,null);
		
		setContentView(listView);
		hideHeader();
		
		Intent it = getIntent();
		if(it != null){
			searchhref = it.getStringExtra(EXTRA_SEARCH_HREF);
			// If the extra is absent the cast yields null and replaces the Unknown default; the
			// default survives only when the cast throws.
			try {
				customtype = (BlogSource)it.getSerializableExtra(EXTRA_CUSTOM_TYPE);
			} catch (Exception e) { }
			
			customtitle = it.getStringExtra(EXTRA_CUSTOM_TITLE);
		}
		listView.loadData(searchhref, customtype,customtitle);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(listView != null){
			listView.release();
		}
	}

	@Override
	public String getSearchText() {
		return listView.getSearchText();
	}

	@Override
	public void setSearchText(String text) {
		listView.setSearchText(text);
	}

	@Override
	public boolean isSearching() {
		return listView.isSearching();
	}

}
