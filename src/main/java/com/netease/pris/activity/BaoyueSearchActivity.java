/*
 * Opens a full-screen search screen limited to Baoyue content. It hides the standard header and
 * configures a SearchView with query and hint URL templates, where {searchTerms} is the
 * placeholder for the typed text. The screen closes when the search view reports a cancel action
 * or on a right swipe across the top layout.
 */
package com.netease.pris.activity;

import android.os.Bundle;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.SearchCancelListener;
import com.netease.pris.activity.view.FlingLinearLayout;
import com.netease.pris.activity.view.OnRightDirectionListener;
import com.netease.pris.activity.view.SearchView;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.atom.data.DataCategory;

public class BaoyueSearchActivity extends BaseActivity {
	
	private SearchView searchView;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.home_search_activity_title);
		this.hideHeader();
		this.setContentView(R.layout.activity_baoyue_search);
		searchView = (SearchView) this.findViewById(R.id.search_view);
		// The same search-URL template shape is reused below for the hint requests.
		SubCenterCategory sc = new SubCenterCategory("search", "/searchInBaoyue.atom?query={searchTerms}&baoyueId=", 0, null,null);
		sc.setHintUrl("/searchInBaoyueHint.atom?query={searchTerms}&baoyueId=");
		searchView.setup(DataCategory.Baoyue, true, sc, 0, null);
		
		searchView.setFinishPageListener(new SearchCancelListener() {
			@Override
			public void onAction() {
				BaoyueSearchActivity.this.finish();
			}
		});		
		
		FlingLinearLayout topParent = (FlingLinearLayout) this.findViewById(R.id.top_layout);
		topParent.setRightDirectionListener(new OnRightDirectionListener() {

			@Override
			public void onRightDirection() {
				// A cancel action and a swipe can both try to close the screen, so finish is
				// skipped if it is already finishing.
				if (!isFinishing()) {
					finish();
				}
			}
		});
	}
}
