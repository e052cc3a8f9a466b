/*
 * Search screen for the book being read. On opening, it restores the reader's last keyword and
 * results; it then lets the user run a local search task or an online search, and returns the
 * position of the picked result to the caller. The current page view comes from
 * MultiFormatPageFactory when that has an instance, otherwise from BookPageFactory. Results are
 * copied into the results list before the result adapter is attached, and a tip line shows their
 * count with the number highlighted.
 */
package com.netease.pris.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.book.manager.BookPageFactory;
import com.netease.pris.book.manager.MultiFormatPageFactory;
import com.netease.pris.book.manager.BookPageView;
import com.netease.pris.book.model.BookSearchResult;
import com.netease.pris.protocol.ProtocolUrls;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity is used to search key word in book.
 */
public class BookSearchActivity
        extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener {
    ListView resultList;
    EditText searchEdit;
    TextView resultTip;
    ImageView clearButton;
    /**
     * The results shown on this screen, refilled from the page view in onCreate.
     */
    List<BookSearchResult> results = new ArrayList<BookSearchResult>();
    ProgressDialog searchProgressDialog;
    /**
     * Colour for the count in the tip, chosen once in onCreate from the night-mode setting.
     */
    int highlightColor;

    private TextWatcher textWatcher = new BookSearchActivity$1(this);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyTheme(true);

        setContentView(R.layout.book_search);

        setTitle(R.string.book_search);
        this.resultList = (ListView) findViewById(R.id.book_search_result_list);
        this.resultList.setOnItemClickListener(this);
        searchEdit = (EditText) findViewById(R.id.book_search_edit);
        searchEdit.addTextChangedListener(textWatcher);
        resultTip = (TextView) findViewById(R.id.book_search_result_tv);

        Button btn = (Button) findViewById(R.id.book_search_local_btn);
        btn.setOnClickListener(this);

        btn = (Button) findViewById(R.id.book_search_network_btn);
        btn.setOnClickListener(this);

        clearButton = (ImageView) findViewById(R.id.book_search_delete);
        clearButton.setOnClickListener(this);

        if (PRISActivitySetting.isNightMode((Context) this)) {
            highlightColor = getResources().getColor(R.color.book_search_result_highlight_color_black);
        } else {
            highlightColor = getResources().getColor(R.color.book_search_result_highlight_color);
        }

        // May be null when neither factory has an instance; the screen then opens empty.
        BookPageView view = getBookPageView();
        if (view != null) {
            String keyStr = view.getSearchKeyword();
            if (keyStr != null && keyStr.length() > 0) {
                searchEdit.setText(keyStr);
            }
            results.clear();
            List<BookSearchResult> result = view.getSearchResults();
            if (result != null && result.size() > 0) {
                int redId;

                results.addAll(result);
                if (PRISActivitySetting.isNightMode((Context) this)) {
                    redId = R.drawable.book_search_result_seperator_black;

                } else {
                    redId = R.drawable.book_search_result_seperator;
                }

                // The tip's background separator was chosen by night mode just above.
                String tip = String.format(getResources().getString(R.string.book_search_result_num),
                        results.size());
                SpannableString spannableString = new SpannableString(tip);
                // Colours the text between the first and last spaces. For a tip such as "Found 12
                // results", that is indexes 6 to 8, which is "12".
                spannableString.setSpan(new ForegroundColorSpan(highlightColor),
                        tip.indexOf(' ') + 1, tip.lastIndexOf(' '), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                resultTip.setText(spannableString);
                resultTip.setBackgroundResource(redId);
                BookSearchResultAdapter adapter = new BookSearchResultAdapter(this);
                resultList.setAdapter(adapter);
            } else {

                // With no results, a restored keyword means the search found nothing, so the
                // no-result tip is shown; with no keyword, the tip is left blank.
                if (keyStr != null && keyStr.length() > 0) {
                    resultTip.setText(R.string.book_search_no_result_tip);
                } else {
                    resultTip.setText("");
                }


                if (PRISActivitySetting.isNightMode((Context) this)) {
                    resultTip.setBackgroundResource(R.drawable.book_search_noresult_seperator_black);
                } else {
                    resultTip.setBackgroundResource(R.drawable.book_search_noresult_seperator);
                }
            }
        }
    }

    /**
     * Prefers the multi-format instance and falls back to BookPageFactory, whose result may itself
     * be null.
     */
    final BookPageView getBookPageView() {
        if (MultiFormatPageFactory.getInstance() != null) {
            return MultiFormatPageFactory.getInstance();
        }
        return BookPageFactory.getInstance();
    }

    @Override
    public void onTriggered() {
        // Reapplies the theme before the base class handles the trigger.
        applyTheme(true);
        super.onTriggered();
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {

        // Reuses the launching intent to carry the clicked position back under "searchinfo" with
        // RESULT_OK.
        Intent intent = getIntent();
        intent.putExtra("searchinfo", position);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.book_search_delete:
                // Empties the box and hides the clear button directly.
                searchEdit.getText().clear();
                clearButton.setVisibility(View.GONE);
                break;

            case R.id.book_search_local_btn:
                String temp = searchEdit.getText().toString();
                // An empty keyword shows a toast instead of starting a search.
                if (temp != null && temp.length() > 0) {
                    hideSoftInput(searchEdit);
                    // A new task is created for each search, with the keyword as its only
                    // parameter.
                    BookSearchTask task = new BookSearchTask(this);
                    task.execute(temp);
                } else {
                    ToastUtils.showBottomTextToast(this, getString(R.string.input_search_key), Toast.LENGTH_SHORT);
                }
                break;


            case R.id.book_search_network_btn:
                temp = searchEdit.getText().toString();
                if (temp != null && temp.length() > 0) {
                    String url;

                    // Builds the search URL from the keyword with engine argument 1; a null result
                    // is reported by a toast below.
                    url = ProtocolUrls.buildSearchUrlWithEngine(temp, 1);


                    if (url != null) {
                        Uri uri = Uri.parse(url);
                        // Hands the URL to whichever app handles ACTION_VIEW.
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } else {
                        ToastUtils.showBottomTextToast(this, getString(R.string.get_url_fail), Toast.LENGTH_SHORT);
                    }

                } else {
                    ToastUtils.showBottomTextToast(this, getString(R.string.input_search_key), Toast.LENGTH_SHORT);
                }

                break;

            default:

                break;
        }
    }

}
