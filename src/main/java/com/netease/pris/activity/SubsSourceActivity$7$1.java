/*
 * Builds the article list on the UI thread once the loader thread SubsSourceActivity$7 has stored
 * a fresh cursor on the activity. A new SectionedListAdapter is made, and a child adapter chosen
 * by the subscription's entry format is wrapped around that cursor and registered under the key
 * "list". The adapter is then attached to a list view, the container is shown and the saved scroll
 * position is restored. Afterwards it shows foot loading, and then either settles the offline
 * screen or starts a reload, depending on the subscription and the loader's needsRefresh flag. It
 * reads cursor, subscribe, networkUnavailable and the views from the activity, so it must run
 * after the loader has set the cursor.
 */
package com.netease.pris.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.juvpris.R;
import com.netease.pris.activity.adapter.ArticleGridAdapter;
import com.netease.pris.activity.adapter.CollectionCursorAdapter;
import com.netease.pris.activity.adapter.ImageTextListAdapter;
import com.netease.pris.activity.adapter.MblogListAdapter;
import com.netease.pris.activity.adapter.NewsCursorAdapter;
import com.netease.pris.activity.adapter.NewsListAdapter;
import com.netease.pris.activity.adapter.SubsSourceNewsListAdapter;
import com.netease.pris.activity.adapter.RefreshCursorAdapter;
import com.netease.pris.activity.adapter.SectionedListAdapter;
import com.netease.pris.activity.view.SpecialTopicBanner;
import com.netease.pris.atom.data.ImageInfo;

class SubsSourceActivity$7$1 implements Runnable {
    /**
     * The thread that posted this runnable; through it the code reaches the activity, the topic
     * feed the thread was given, and the refresh flag.
     */
    final SubsSourceActivity$7 loader;
    
    SubsSourceActivity$7$1(final SubsSourceActivity$7 loader) {
        super();
        this.loader = loader;
    }
    
    @Override
    public void run() {
        // A fresh adapter replaces the activity's previous one on every run, so a banner section
        // added by an earlier run is not carried into this one.
        this.loader.activity.adapter = new SectionedListAdapter();
        // With no subscription nothing is attached or reloaded, though the adapter field has
        // already been replaced with an empty one.
        if (this.loader.activity.subscribe != null) {
            // the entry format of the subscription decides which list adapter is shown
            switch (this.loader.activity.subscribe.getEntryStatus_Format()) {
                // Cases 512 and 2048 build the same ArticleGridAdapter with identical arguments.
                // Every branch activates its section with 0, sets the sectioned adapter on a list
                // view, makes the container and the view visible, and then restores getPosition().
                case 512: {
                    final ArticleGridAdapter articleListAdapter = new ArticleGridAdapter(this.loader.activity.context, this.loader.activity.cursor, true, 2, this.loader.activity);
                    this.loader.activity.adapter.addAdapter("list", articleListAdapter);
                    this.loader.activity.adapter.setAdapterActive("list", 0);
                    this.loader.activity.subListView.setAdapter(this.loader.activity.adapter);
                    this.loader.activity.listContainer.setVisibility(View.VISIBLE);
                    this.loader.activity.subListView.setVisibility(View.VISIBLE);
                    // setSelection comes after setAdapter because the restored position is an
                    // index into the adapter's rows.
                    this.loader.activity.subListView.setSelection(this.loader.activity.getPosition());
                    break;
                }
                case 1024: {
                    final MblogListAdapter mblogAdapter = new MblogListAdapter(this.loader.activity.context, this.loader.activity.cursor, true);
                    this.loader.activity.adapter.addAdapter("list", mblogAdapter);
                    this.loader.activity.adapter.setAdapterActive("list", 0);
                    this.loader.activity.subListView.setAdapter(this.loader.activity.adapter);
                    this.loader.activity.listContainer.setVisibility(View.VISIBLE);
                    this.loader.activity.subListView.setVisibility(View.VISIBLE);
                    this.loader.activity.subListView.setSelection(this.loader.activity.getPosition());
                    break;
                }
                case 2048: {
                    final ArticleGridAdapter gridAdapter = new ArticleGridAdapter(this.loader.activity.context, this.loader.activity.cursor, true, 2, this.loader.activity);
                    this.loader.activity.adapter.addAdapter("list", gridAdapter);
                    this.loader.activity.adapter.setAdapterActive("list", 0);
                    this.loader.activity.subListView.setAdapter(this.loader.activity.adapter);
                    this.loader.activity.listContainer.setVisibility(View.VISIBLE);
                    this.loader.activity.subListView.setVisibility(View.VISIBLE);
                    this.loader.activity.subListView.setSelection(this.loader.activity.getPosition());
                    break;
                }
                // This format and every unmatched format both use SubsSourceNewsListAdapter. Only
                // the unmatched path can add a special-topic banner.
                case 4096: {
                    final RefreshCursorAdapter listAdapter = new SubsSourceNewsListAdapter(this.loader.activity.context, this.loader.activity.cursor, true);
                    // Only the 4096, 12288 and 16384 branches and the default branch pass the
                    // networkUnavailable flag to setLoading; the 36864 branch builds a
                    // RefreshCursorAdapter but makes no such call.
                    listAdapter.setLoading(this.loader.activity.networkUnavailable);
                    this.loader.activity.adapter.addAdapter("list", listAdapter);
                    this.loader.activity.adapter.setAdapterActive("list", 0);
                    this.loader.activity.subListView.setAdapter(this.loader.activity.adapter);
                    this.loader.activity.listContainer.setVisibility(View.VISIBLE);
                    this.loader.activity.subListView.setVisibility(View.VISIBLE);
                    this.loader.activity.subListView.setSelection(this.loader.activity.getPosition());
                    break;
                }
                case 12288: {
                    final RefreshCursorAdapter newsAdapter = new NewsListAdapter(this.loader.activity.context, this.loader.activity.cursor, true);
                    newsAdapter.setLoading(this.loader.activity.networkUnavailable);
                    this.loader.activity.adapter.addAdapter("list", newsAdapter);
                    this.loader.activity.adapter.setAdapterActive("list", 0);
                    this.loader.activity.subListView.setAdapter(this.loader.activity.adapter);
                    this.loader.activity.listContainer.setVisibility(View.VISIBLE);
                    this.loader.activity.subListView.setVisibility(View.VISIBLE);
                    this.loader.activity.subListView.setSelection(this.loader.activity.getPosition());
                    break;
                }
                case 16384: {
                    final RefreshCursorAdapter cursorAdapter = new NewsCursorAdapter(this.loader.activity.context, this.loader.activity.cursor, true);
                    cursorAdapter.setLoading(this.loader.activity.networkUnavailable);
                    // The footer is added only when the list has none yet, so repeated runs of
                    // this runnable do not stack copies of footView under the list.
                    if (this.loader.activity.subListView.getFooterViewsCount() <= 0) {
                        final LinearLayout subFootToastLayout = (LinearLayout)this.loader.activity.footView;
                        this.loader.activity.subListView.addFooterView(this.loader.activity.footView);
                    }
                    this.loader.activity.adapter.addAdapter("list", cursorAdapter);
                    this.loader.activity.adapter.setAdapterActive("list", 0);
                    this.loader.activity.subListView.setAdapter(this.loader.activity.adapter);
                    this.loader.activity.listContainer.setVisibility(View.VISIBLE);
                    this.loader.activity.subListView.setVisibility(View.VISIBLE);
                    this.loader.activity.subListView.setSelection(this.loader.activity.getPosition());
                    break;
                }
                case 20480: {
                    final CollectionCursorAdapter collectionAdapter = new CollectionCursorAdapter(this.loader.activity.context, this.loader.activity.cursor, true, this.loader.activity);
                    this.loader.activity.adapter.addAdapter("list", collectionAdapter);
                    this.loader.activity.adapter.setAdapterActive("list", 0);
                    this.loader.activity.subListView.setAdapter(this.loader.activity.adapter);
                    this.loader.activity.listContainer.setVisibility(View.VISIBLE);
                    this.loader.activity.subListView.setVisibility(View.VISIBLE);
                    this.loader.activity.subListView.setSelection(this.loader.activity.getPosition());
                    break;
                }
                case 36864: {
                    final RefreshCursorAdapter imageTextListAdapter = new ImageTextListAdapter(this.loader.activity.context, this.loader.activity.cursor, true, 2, this.loader.activity);
                    this.loader.activity.adapter.addAdapter("list", imageTextListAdapter);
                    this.loader.activity.adapter.setAdapterActive("list", 0);
                    this.loader.activity.subListView.setAdapter(this.loader.activity.adapter);
                    this.loader.activity.listContainer.setVisibility(View.VISIBLE);
                    this.loader.activity.subListView.setVisibility(View.VISIBLE);
                    // This is the only branch that calls notifyDataSetChanged on its child adapter
                    // after attaching, before the position is restored.
                    imageTextListAdapter.notifyDataSetChanged();
                    this.loader.activity.subListView.setSelection(this.loader.activity.getPosition());
                    break;
                }
                default: {
                    final RefreshCursorAdapter listAdapter2 = new SubsSourceNewsListAdapter(this.loader.activity.context, this.loader.activity.cursor, true);
                    listAdapter2.setLoading(this.loader.activity.networkUnavailable);
                    // Special topics take the banner path and attach to listView; other
                    // subscriptions fall through to the same steps the other branches use on
                    // subListView.
                    if (this.loader.activity.subscribe.isSpecialTopic()) {
                        ImageInfo backgroundImage;
                        // Offline subscriptions take the banner image they have stored. Online
                        // ones take it from the topic feed and also copy its title and subtitle
                        // into the subscription, so the banner and the center subtitle show the
                        // feed's text. With neither, there is no image.
                        if (this.loader.activity.subscribe.isFromOffline()) {
                            backgroundImage = this.loader.activity.subscribe.getBannerImageInfo();
                        }
                        else if (this.loader.topic != null) {
                            backgroundImage = this.loader.topic.getBackgroundImage();
                            this.loader.activity.subscribe.setTitle(this.loader.topic.getTitleText());
                            this.loader.activity.subscribe.setContent(this.loader.topic.getSubtitleText());
                        }
                        else {
                            backgroundImage = null;
                        }
                        // A banner is built when there is an image, a content text or a title. For
                        // example, an offline special topic with no stored banner image but a
                        // non-empty title still gets a banner and a visible center subtitle. With
                        // none of the three, only the list section is added.
                        if (backgroundImage != null || !TextUtils.isEmpty(this.loader.activity.subscribe.getContent()) || !TextUtils.isEmpty(this.loader.activity.subscribe.getTitle())) {
                            this.loader.activity.specialTopicBanner = (SpecialTopicBanner)this.loader.activity.getLayoutInflater().inflate(R.layout.special_topic_layout, null, false);
                            this.loader.activity.specialTopicBanner.setNeedClearWhenDetachWin(false);
                            this.loader.activity.centerSubTitle.setVisibility(View.VISIBLE);
                            this.loader.activity.centerSubTitle.setText(this.loader.activity.subscribe.getTitle());
                            this.loader.activity.specialTopicBanner.bindBanner(backgroundImage, this.loader.activity.subscribe.getTitle(), this.loader.activity.subscribe.getContent());
                            // The banner goes in as a plain view section under "specialBanner" and
                            // is registered before the "list" section.
                            this.loader.activity.adapter.addView("specialBanner", this.loader.activity.specialTopicBanner);
                            this.loader.activity.adapter.setAdapterActive("specialBanner", 0);
                        }
                        this.loader.activity.adapter.addAdapter("list", listAdapter2);
                        this.loader.activity.adapter.setAdapterActive("list", 0);
                        this.loader.activity.listView.setAdapter(this.loader.activity.adapter);
                        this.loader.activity.listContainer.setVisibility(View.VISIBLE);
                        this.loader.activity.listView.setVisibility(View.VISIBLE);
                        this.loader.activity.listView.setSelection(this.loader.activity.getPosition());
                        break;
                    }
                    this.loader.activity.adapter.addAdapter("list", listAdapter2);
                    this.loader.activity.adapter.setAdapterActive("list", 0);
                    this.loader.activity.subListView.setAdapter(this.loader.activity.adapter);
                    this.loader.activity.listContainer.setVisibility(View.VISIBLE);
                    this.loader.activity.subListView.setVisibility(View.VISIBLE);
                    this.loader.activity.subListView.setSelection(this.loader.activity.getPosition());
                    break;
                }
            }
            // This runs after whichever branch was taken, and foot loading is shown only when the
            // activity reports that a content adapter is set.
            if (this.loader.activity.isContentAdapterSet()) {
                this.loader.activity.showFootLoading();
            }
            // Offline subscriptions are never reloaded from here: the empty view is hidden, the
            // menu state is refreshed and the footer progress is hidden if it exists. Online
            // subscriptions reload only when the loader was started with needsRefresh true.
            if (this.loader.activity.subscribe.isFromOffline()) {
                this.loader.activity.emptyView.setVisibility(View.GONE);
                this.loader.activity.refreshMenuState();
                if (this.loader.activity.footProgressLayout != null) {
                    this.loader.activity.footProgressLayout.setVisibility(View.GONE);
                }
            }
            else if (this.loader.needsRefresh) {
                this.loader.activity.reloadSubscribe(true);
            }
        }
    }
}
