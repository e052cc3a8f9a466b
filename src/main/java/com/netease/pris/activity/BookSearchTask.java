/*
 * Runs a book text search off the UI thread and shows the matches in BookSearchActivity.
 * onPreExecute opens a progress dialog and stores it on the activity. doInBackground asks the
 * activity's BookPageView to search for the first argument. onPostExecute dismisses the dialog,
 * replaces the activity's shared results list, sets the summary tip with its night or day
 * background, and then attaches or refreshes the list adapter. The task reads and writes activity
 * fields directly, so results, resultTip and resultList must be set up before it finishes.
 */
package com.netease.pris.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.book.manager.BookPageView;
import com.netease.pris.book.model.BookSearchResult;

import java.util.List;

class BookSearchTask extends AsyncTask<String, Void, Object> {
    final BookSearchActivity activity;
    
    BookSearchTask(BookSearchActivity activity) {
        this.activity = activity;
    }
     
     @Override
         protected Object doInBackground(String... params) {
          return searchBooks(params);
         }
     
     @Override
         protected void onPreExecute() {
         // The dialog is kept on the activity so onPostExecute can dismiss it.
         activity.searchProgressDialog =  ProgressDialog.show(activity, null, activity.getString(R.string.searching));
         }

         /**
          * Returns null when the activity has no page view or the search throws; onPostExecute
          * treats null the same as an empty list. Only params[0] is used as the query.
          */
         protected Object searchBooks(String... params) {
          BookPageView page = activity.getBookPageView();
          List<BookSearchResult> results = null;
          if (page != null) {
              try {
                results = page.search(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
          }
          return results;
         }

         @SuppressWarnings("unchecked")
         @Override
         protected void onPostExecute(Object r) {
          // A failed dismiss is caught and logged so the results are still shown.
          try {
            activity.searchProgressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
          
          // Cleared before any new matches are added, so an empty or failed search leaves no stale
          // rows.
          activity.results.clear();
          
          List<BookSearchResult> results = (List<BookSearchResult>) r;
          
          if (results != null && results.size() > 0) {
              activity.results.addAll(results);
              
              String text = String.format(activity.getResources().getString(R.string.book_search_result_num), results.size());
                  
              SpannableString strText = new SpannableString(text);
              // The colour span runs from just after the first space up to the last space; for a
              // formatted text "found 12 results" that is indices 6 to 8, the "12".
              strText.setSpan(new ForegroundColorSpan(activity.highlightColor), text.indexOf(' ')+1, text.lastIndexOf(' '), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
              activity.resultTip.setText(strText);
              if (PRISActivitySetting.isNightMode(activity)) {
                  activity.resultTip.setBackgroundResource(R.drawable.book_search_result_seperator_black);
              } else {
                  activity.resultTip.setBackgroundResource(R.drawable.book_search_result_seperator);
              }
          } else {
              activity.resultTip.setText(R.string.book_search_no_result_tip);
              if (PRISActivitySetting.isNightMode(activity)) {
                  activity.resultTip.setBackgroundResource(R.drawable.book_search_noresult_seperator_black);
              } else {
                  activity.resultTip.setBackgroundResource(R.drawable.book_search_noresult_seperator);
              }
              ToastUtils.showBottomToast(activity, R.string.book_search_no_result_tip, Toast.LENGTH_SHORT);
          }
          
          // The first finished search creates and attaches the adapter; later searches reuse it
          // and only notify it of changed data.
          BaseAdapter adapter = (BaseAdapter) activity.resultList.getAdapter();
          if (adapter == null) {
              adapter = new BookSearchResultAdapter(activity);
              activity.resultList.setAdapter(adapter);
          } else {
              adapter.notifyDataSetChanged();
          }

          System.gc();
         }
}
