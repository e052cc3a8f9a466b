/*
 * Receives the results of the search view's requests and matches each one by request id against
 * ids stored on the view. Hot-word HTML either replaces the whole web page or is injected into it
 * through a script call. Search feed responses update the tab's state, the prompt toast and the
 * correction line, then start a cursor task that fills the results. Errors, data updates and the
 * recommended search word are handled by their own callbacks. Answered ids are set to -1 so a late
 * callback with the same id no longer matches.
 */
package com.netease.pris.activity.view;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.netease.b.subscribe.DialogHelper;
import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.Prompt;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.SearchWord;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.social.data.AppPromptInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class SearchView$5 extends ResultHandler {
    final SearchView searchView;

    SearchView$5(SearchView searchView) {
        this.searchView = searchView;
    }

    /**
     * Turns response data into a literal that can be pasted into a script call. For example, JSON
     * text such as {"a":1} is passed through as JSON, a bare word such as abc becomes "abc", and
     * 42 stays 42. Input that cannot be parsed is quoted whole.
     */
    private static String toScriptArgument(String data) {
        try {
            Object value = new JSONTokener(data).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) {
                return value.toString();
            }
            if (value instanceof String) {
                return JSONObject.quote((String) value);
            }
            return String.valueOf(value);
        } catch (JSONException e) {
            return JSONObject.quote(data);
        }
    }

    @Override
    public void notifyHtml(int requestId, String html, String hotUrl, boolean isAllSearch) {
        // isAllSearch responses refresh an already loaded page by script; the other branch loads a
        // full page.
        if (isAllSearch) {
            if (this.searchView.bookHotRequestId == requestId) {
                this.searchView.bookHotRequestId = -1;
                this.searchView.bookHotUrl = hotUrl;
                if (this.searchView.searchCategory == DataCategory.Book) {
                    // The result is stored for its own category, but it reaches the web view only
                    // when that category is the one being shown.
                    this.searchView.hotWordsWebView.loadUrl("javascript:tagcloud.buileAllSearchDom(" + toScriptArgument(html) + ")");
                }
            } else if (this.searchView.subscribeHotRequestId == requestId) {
                this.searchView.subscribeHotRequestId = -1;
                this.searchView.subscribeHotUrl = hotUrl;
                if (this.searchView.searchCategory == DataCategory.Subscribe) {
                    this.searchView.hotWordsWebView.loadUrl("javascript:tagcloud.buileAllSearchDom(" + toScriptArgument(html) + ")");
                }
            } else if (this.searchView.articleHotRequestId == requestId) {
                this.searchView.articleHotRequestId = -1;
                this.searchView.articleHotUrl = hotUrl;
                if (this.searchView.searchCategory == DataCategory.Article) {
                    this.searchView.hotWordsWebView.loadUrl("javascript:tagcloud.buileAllSearchDom(" + toScriptArgument(html) + ")");
                }
            }
        } else if (this.searchView.bookRequestId == requestId) {
            this.searchView.bookRequestId = -1;
            // Only the first page HTML of each category is cached; later responses update the web
            // view but leave the cached copy unchanged.
            if (this.searchView.bookTagCloudHtml == null) {
                this.searchView.bookTagCloudHtml = html;
            }
            this.searchView.bookHotUrl = hotUrl;
            if (this.searchView.searchCategory == DataCategory.Book) {
                // With a null base URL, the HTML is loaded as a standalone document.
                this.searchView.hotWordsWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                this.searchView.hideLoading();
            }
        } else if (this.searchView.subscribeRequestId == requestId) {
            this.searchView.subscribeRequestId = -1;
            if (this.searchView.subscribeTagCloudHtml == null) {
                this.searchView.subscribeTagCloudHtml = html;
            }
            this.searchView.subscribeHotUrl = hotUrl;
            if (this.searchView.searchCategory == DataCategory.Subscribe) {
                this.searchView.hotWordsWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                this.searchView.hideLoading();
            }
        } else if (this.searchView.articleRequestId == requestId) {
            this.searchView.articleRequestId = -1;
            if (this.searchView.articleTagCloudHtml == null) {
                this.searchView.articleTagCloudHtml = html;
            }
            this.searchView.articleHotUrl = hotUrl;
            if (this.searchView.searchCategory == DataCategory.Article) {
                this.searchView.hotWordsWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                this.searchView.hideLoading();
            }
        }
    }

    @Override
    public void notifyHtmlError(int requestId, int code, String msg) {
        // Only the three page request ids report errors; a failed hot-word refresh stays silent.
        if (this.searchView.bookRequestId == requestId || this.searchView.subscribeRequestId == requestId || this.searchView.articleRequestId == requestId) {
            ToastUtils.showToast(this.searchView.context2, R.string.subs_not_items);
            this.searchView.hideLoading();
        }
    }

    @Override
    public synchronized void notifyTypedResponse(int requestId, BlogSource blogsource, FeedResponse response, boolean isAppend) {
        // Responses for a tab that no longer holds this request id are dropped.
        SearchTab tab = this.searchView.findTabByRequestId(requestId);
        if (tab != null) {
            if (response != null) {
                if (response.feed != null) {
                    tab.history = response.feed.getSearchWords();
                }
            }
            // The tab is marked not loading whether or not a response arrived; a null response
            // stops here without starting a cursor task.
            tab.loaded = false;
            if (response != null) {
                // Only a first-page response sets the empty state. An append leaves it unchanged,
                // so a later page with no entries does not mark the tab empty.
                if (!isAppend) {
                    if (response.entries.size() <= 0) {
                        tab.enabled = true;
                    } else {
                        tab.enabled = false;
                    }
                }
                if (response.feed != null) {
                    // A prompt in the feed, with its text, points and experience, is shown as a
                    // toast.
                    Prompt prompt = response.feed.getPrompt();
                    if (prompt != null) {
                        AppPromptInfo promptInfo = new AppPromptInfo();
                        promptInfo.setDesc(prompt.getDescText());
                        promptInfo.setPoint(prompt.getPoint());
                        promptInfo.setExp(prompt.getExp());
                        ToastUtils.showPromptToast(this.searchView.context2, promptInfo);
                    }
                    this.searchView.historyWords = response.feed.getCorrWords();
                    if (this.searchView.historyWords == null || this.searchView.historyWords.size() <= 0) {
                        this.searchView.correctView.setVisibility(View.GONE);
                        this.searchView.correctView.setTag(null);
                    } else {
                        // Only the first correction word is shown. An empty first word hides the
                        // line, just as having no words does.
                        String word = this.searchView.historyWords.get(0);
                        if (TextUtils.isEmpty(word)) {
                            this.searchView.correctView.setVisibility(View.GONE);
                            this.searchView.correctView.setTag(null);
                        } else {
                            if (PRISActivitySetting.isNightMode(this.searchView.context2)) {
                                this.searchView.correctView.setText(Html.fromHtml(this.searchView.getResources().getString(R.string.home_page_search_correct_black, new Object[]{word})));
                            } else {
                                this.searchView.correctView.setText(Html.fromHtml(this.searchView.getResources().getString(R.string.home_page_search_correct, new Object[]{word})));
                            }
                            // The response author is kept as the tag of the correction view, and a
                            // null tag marks the line as hidden.
                            this.searchView.correctView.setTag(response.getAuthor());
                            this.searchView.correctView.setVisibility(View.VISIBLE);
                        }
                    }
                    // The next-page link is saved on the tab for loading more results.
                    tab.hint = response.feed.getLinkHref(LinkType.EPageNext);
                } else {
                    this.searchView.correctView.setVisibility(View.GONE);
                    this.searchView.correctView.setTag(null);
                }
                SearchCursorTask task = new SearchCursorTask(this.searchView, tab.tabId, isAppend);
                // executeOnExecutor exists from Honeycomb on. The thread pool lets this task run
                // alongside other AsyncTasks, which plain execute serializes on newer releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    task.execute(new Void[0]);
                }
            }
        }
    }

    @Override
    public void notifyTypedCode(int requestId, int errorCode, BlogSource entry, String errorStr, boolean isAppend) {
        SearchTab tab = this.searchView.findTabByRequestId(requestId);
        if (tab != null) {
            // Loading is hidden for any failure, but a failed append keeps the results already
            // shown.
            this.searchView.hideLoading();
            if (!isAppend) {
                if (tab.resultView != null) {
                    tab.resultView.swapCursor(null, true, false);
                }
                this.searchView.showEmptyResult();
                this.searchView.listView.setVisibility(View.GONE);
                tab.visible = true;
            }
            tab.loaded = false;
            if (tab.resultView != null) {
                // The list listener is attached again in both cases, so scrolling keeps working
                // after the error.
                tab.resultView.onListAttachedWithListener(this.searchView.listView, this.searchView);
            }
            DialogHelper.showError(this.searchView.context2, errorCode);
        }
    }

    @Override
    public void notifyUpdate(int requestId, Object parameter) {
        SearchTab tab;
        Cursor cursor;
        // Only tabs 0 and 1 are refreshed; any further tab keeps its cursor unchanged.
        tab = this.searchView.tabInfos.get(0);
        if (tab.resultView != null) {
            cursor = tab.resultView.getCursor();
            if (cursor != null) {
                cursor.requery();
            }
        }
        tab = this.searchView.tabInfos.get(1);
        if (tab.resultView != null) {
            cursor = tab.resultView.getCursor();
            if (cursor != null) {
                cursor.requery();
            }
        }
    }

    @Override
    public void notifySearchWord(int requestId, SearchWord word) {
        // Only the reply to the latest pending request is used. A null word still replaces the
        // stored selection, and the keyboard handler falls back to that selection when the box is
        // empty.
        if (requestId == this.searchView.pendingRequestId) {
            this.searchView.selectedWord = word;
            if (this.searchView.selectedWord != null) {
                String searchDesc = this.searchView.selectedWord.getSearchDesc();
                if (!TextUtils.isEmpty(searchDesc)) {
                    this.searchView.searchEditText.setHint(searchDesc);
                }
            }
        }
    }
}
