/*
 * Handles clicks on the search view's controls, choosing the action by the clicked view's id and
 * working on the enclosing SearchView's fields and methods. The delete button resets the screen to
 * its hint list and hot words. Cancel leaves search mode and notifies the finish listener. The
 * channel label opens the channel popup, and the three channel entries switch the search tab. The
 * correction entry runs the search again, and the feed entry opens a report screen that carries
 * the typed keyword.
 */
package com.netease.pris.activity.view;

import android.view.View;

import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivityReport;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.stat.EventTracker;

class SearchView$6 implements View.OnClickListener {
   final SearchView searchView;

   SearchView$6(SearchView searchView) {
      this.searchView = searchView;
   }

   @Override
   public void onClick(View view) {
      switch(view.getId()) {
      // Clears the keyword and returns to the idle state: the filter bar is hidden, the hint list
      // is shown, the first page is selected and hot words are reloaded for the current category.
      case R.id.custom_search_delete:
         this.searchView.navLayout.setVisibility(View.GONE);
         this.searchView.hintListView.setVisibility(View.VISIBLE);
         this.searchView.searchEditText.setText("");
         this.searchView.showPage(0);
         this.searchView.loadHotWordsHtml(this.searchView.searchCategory);
         this.searchView.setSearchMode(false);
         break;
      // After the cancel steps this case runs on into default, which only breaks.
      case R.id.btn_cancel:
         EventTracker.trackPoint("", new String[0]);
         this.searchView.setSearchMode(false);
         if(this.searchView.finishListener != null) {
            this.searchView.finishListener.onAction();
         }

         this.searchView.hideKeyboard(this.searchView.searchEditText);
         this.searchView.listView.setVisibility(View.GONE);
      default:
         break;
      case R.id.tv_channel:
         this.searchView.showChannelPopup();
         EventTracker.trackPoint("", new String[0]);
         break;
      case R.id.channel_book:
      case R.id.channel_info:
      case R.id.channel_article:
         if(this.searchView.channelPopup != null) {
            this.searchView.channelPopup.dismiss();
         }

         int searchType;
         // Each channel entry maps to the tab index passed to switchTab: book gives 0, info gives
         // 1 and article gives 2. Only these three ids reach this case, and any other id would
         // fall back to 0.
         if(view.getId() == R.id.channel_book) {
            EventTracker.trackSearchBookClick();
            EventTracker.trackPoint("", new String[0]);
            searchType = 0;
         } else if(view.getId() == R.id.channel_info) {
            EventTracker.trackSearchMsClick();
            EventTracker.trackPoint("", new String[0]);
            searchType = 1;
         } else if(view.getId() == R.id.channel_article) {
            EventTracker.trackSearchArticleClick();
            EventTracker.trackPoint("", new String[0]);
            searchType = 2;
         } else {
            searchType = 0;
         }

         this.searchView.switchTab(searchType);
         break;
      case R.id.correct:
         // Needs at least one history word. Its first entry becomes the edit text with the cursor
         // at the end, while the search itself uses the keyword stored as the correction view's
         // tag.
         if(this.searchView.historyWords != null && this.searchView.historyWords.size() > 0) {
            String correction = this.searchView.historyWords.get(0);
            this.searchView.searchEditText.setText(correction);
            this.searchView.searchEditText.setSelection(correction.length());
            SearchTab tab = this.searchView.tabInfos.get(this.searchView.currentTab);
            this.searchView.searchTabByKeyword(tab, (String)this.searchView.correctView.getTag());
         }
         break;
      case R.id.to_feed:
         int navTitleId;
         // Picks the navigation title by category. Zero marks a category with no title, which
         // leaves navTitle null.
         switch(this.searchView.searchCategory) {
         case Subscribe:
            navTitleId = R.string.home_page_search_nav_info;
            break;
         case Book:
            navTitleId = R.string.home_page_search_nav_book;
            break;
         case Article:
            navTitleId = R.string.home_page_search_nav_article;
            break;
         case Baoyue:
            navTitleId = R.string.home_page_search_nav_book_baoyue;
            break;
         default:
            navTitleId = 0;
            break;
         }

         String navTitle = null;
         if(navTitleId != 0) {
            navTitle = this.searchView.getResources().getString(navTitleId);
         }

         String content = "";
         // The message resource takes the typed keyword as its format argument. Baoyue uses its
         // own message and every other category uses the general one.
         if(this.searchView.searchEditText.getText() != null) {
            int contentId;
            if(this.searchView.searchCategory == DataCategory.Baoyue) {
               contentId = R.string.search_no_any_books_baoyue;
            } else {
               contentId = R.string.search_no_any_books;
            }

            content = this.searchView.getResources().getString(contentId, new Object[]{this.searchView.searchEditText.getText().toString()});
         }

         EventTracker.trackPoint("", new String[0]);
         PRISActivityReport.startWithContent(this.searchView.context, content, String.format("", new Object[]{navTitle, this.searchView.searchEditText.getText()}));
      }

   }
}
