/*
 * Lets the user pick friends in one of two modes read from the launching intent: pickType 1 picks
 * a single weibo friend to mention and returns it through setResult in finish, and pickType 2
 * toggles up to ten friends for a private share and then opens SocialShareActivity. The friend
 * list comes from the "data" extra when that is non-empty. Otherwise it is requested: weibo
 * friends through MBlogAccountManager or QqService answering weiboListener, and private-chat
 * friends through SocialTaskManager answering followListener. textWatcher filters allFriends into
 * the adapter as the user types. The list is only filled after initHeader and initViews have bound
 * the views.
 */
package com.netease.social.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.b.subscribe.ToastUtils;
import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.activity.view.EditTextAdapter;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.AppUserFriendFollowInfo;
import com.netease.pris.social.data.AppUserFriends;
import com.netease.service.mblog.base.LoginCallback;
import com.netease.service.mblog.base.WeiboError;
import com.netease.service.mblog.oauth.QqService;
import com.netease.service.mblog.sina.MBlogAccountManager;
import com.netease.social.activity.action.FriendPickAdapter;
import com.netease.social.activity.action.FriendPickViewHolder;
import com.netease.social.utils.PrivacyTextUtils;
import com.netease.social.widget.AlphabetIndexBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *
 * 包括两部分
 * 1.私聊，选择消息分享好友
 * 2.选择微博@好友
 *
 */
public class GuysPickActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Picks the weibo source: 3 requests through MBlogAccountManager and 2 through QqService; any
     * other value makes no request.
     */
    private int weiboType;
    //1 微博@好友  2 私聊
    int pickType;

    private String extraFrom;

    ImageView searchDeleteButton;
    /**
     * Full unfiltered list; it is replaced by the "data" extra in onCreate and by the weibo
     * response, and every search filters it rather than the adapter's current list.
     */
    ArrayList<AppUserFriends> allFriends = new ArrayList<AppUserFriends>();
    /**
     * Friends chosen so far; in mode 1 it holds the one tapped friend, and in mode 2 it holds at
     * most ten toggled friends.
     */
    ArrayList<AppUserFriends> selectedFriends = new ArrayList<AppUserFriends>();
    /**
     * Adapter positions of checked rows, kept in step with selectedFriends on each toggle.
     */
    ArrayList<Integer> selectedPositions = new ArrayList<Integer>();
    FriendPickAdapter adapter;
    private AlphabetIndexBar alphabetIndexBar;
    private TextView indexText;
    ListView listView;
    EditTextAdapter searchEditText;

    /**
     * -1 until getUserFriendsRequest returns an id.
     */
    int followRequestId = -1;

    private String extraText;

    private Article article;
    private Subscribe subscribe;

    View waitingContainer;
    View searchEmptyView;
    View listContainer;
    private TextView headTextNum;

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Typing " Li " trims and lowercases to "li"; an empty result shows the full list
            // again and hides the delete button.
            if (allFriends != null) {
                String constrant = s.toString().trim().toLowerCase();
                if (constrant.length() > 0) {
                    searchDeleteButton.setVisibility(View.VISIBLE);
                } else {
                    searchDeleteButton.setVisibility(View.GONE);
                }
                if(TextUtils.isEmpty(constrant)){
                    listContainer.setVisibility(View.VISIBLE);
                    if (adapter != null) {
                        adapter.setFriends(allFriends);
                    }

                } else {
                    List<AppUserFriends> filterList = new ArrayList<AppUserFriends>();
                    for(AppUserFriends model : allFriends){
                        // Private-chat friends are matched on name and note, while weibo friends
                        // are matched on screen name and note.
                        if (pickType == 2){
                            if (PrivacyTextUtils.matchesKeyword(constrant, model.getName(), model.getNote())){
                                filterList.add(model);
                            }
                        } else {
                            if (PrivacyTextUtils.matchesKeyword(constrant, model.getScreenName(), model.getNote())){
                                filterList.add(model);
                            }
                        }

                    }
                    if (adapter != null) {
                        adapter.setFriends(filterList);
                    }
                    // A search with no matches hides the whole list container rather than showing
                    // an empty list.
                    if(filterList.size() == 0){
                        listContainer.setVisibility(View.GONE);
                    } else {
                        listContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

    SocialResponseHandler followListener = new SocialResponseHandler() {
        @Override
        public void onFriendsByInt(int cookie, int ok, List<AppUserFriendFollowInfo> list) {
            // Responses for any other request id are ignored, so only the request started in
            // onCreate fills this list.
            if(cookie != followRequestId){
                return;
            }
            // Each follow record is wrapped as an AppUserFriends, and the converted list is handed
            // to FriendsLoadTask.
            ArrayList<AppUserFriends> friends = new ArrayList<AppUserFriends>();
            for(AppUserFriendFollowInfo follow : list){
                friends.add(new AppUserFriends(follow));
            }
            new FriendsLoadTask(GuysPickActivity.this).execute(friends);
        }

        @Override
        public void onBasicFriendsFailed(int cookie, int error, String message) {
            // On failure, the spinner is swapped for the empty view only when the id matches this
            // screen's request.
            if(cookie == followRequestId){
                ToastUtils.showToast(GuysPickActivity.this, R.string.user_list_fail);
                waitingContainer.setVisibility(View.GONE);
                searchEmptyView.setVisibility(View.VISIBLE);
            }
        }
    };

    private LoginCallback weiboListener = new LoginCallback(){
        @Override
        public void onSuccess(int from, int event, Object entity) {
            switch (event) {
                // Only event 4102 is handled; the waiting view is hidden even when the entity is
                // not a list, leaving the previous adapter in place.
                case 4102:
                    if(entity != null && entity instanceof List){
                        allFriends = (ArrayList<AppUserFriends>) entity;
                        adapter = new FriendPickAdapter(GuysPickActivity.this, allFriends, pickType);
                        listView.setAdapter(adapter);
                    }

                    waitingContainer.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onError(int from, int event, WeiboError error) {
            ToastUtils.showToast(GuysPickActivity.this, R.string.user_list_fail);
            waitingContainer.setVisibility(View.GONE);
            searchEmptyView.setVisibility(View.VISIBLE);
        }
    };

    boolean hasSelection;

    boolean nightMode;

    public static void startPrivatePickArticle(Context context, Article article, Subscribe subscribe, String from){
        startPrivatePick(context, null, article, subscribe, from);
    }

    public static void startPrivatePick(Context context, String text, Article article, Subscribe subscribe, String from){
        Intent intent = new Intent(context, GuysPickActivity.class);
        // Mode 2 is started without a result request, so finish returns nothing to the caller in
        // this mode.
        intent.putExtra("pick_type", 2);
        intent.putExtra("extra_text", text);
        intent.putExtra("extra_article", article);
        intent.putExtra("extra_subscribe", subscribe);
        intent.putExtra("extra_from", from);
        context.startActivity(intent);
    }

    public static void startWeiboPick(Activity activity, ArrayList<AppUserFriends> selectedFriends, int weiboType, String from){
        Intent intent = new Intent(activity, GuysPickActivity.class);
        intent.putExtra("pick_type", 1);
        // The list passed here is read back as allFriends in onCreate; when it is non-empty, no
        // network request is made and it is shown directly.
        intent.putParcelableArrayListExtra("data", selectedFriends);
        intent.putExtra("weibo_type", weiboType);
        intent.putExtra("extra_from", from);
        activity.startActivityForResult(intent, 4096);
    }

    @Override
    public void finish() {
        // In weibo mode the full list is always returned as "data", so the caller can pass it back
        // next time; "data_select" is added only after a row was tapped.
        if(pickType == 1){
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("data", allFriends);
            if(hasSelection){
                intent.putParcelableArrayListExtra("data_select", selectedFriends);
            }
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guys_pick_view);
        pickType = getIntent().getIntExtra("pick_type", 0);
        weiboType = getIntent().getIntExtra("weibo_type", 0);
        allFriends = getIntent().getParcelableArrayListExtra("data");
        extraText = getIntent().getStringExtra("extra_text");
        article = (Article) getIntent().getParcelableExtra("extra_article");
        subscribe = (Subscribe) getIntent().getParcelableExtra("extra_subscribe");
        extraFrom = getIntent().getStringExtra("extra_from");

        // Both run before the list is filled, because the adapter is set on listView, which
        // initViews binds.
        initHeader(pickType);
        initViews();


        // A missing "data" extra becomes an empty list, which takes the request branch below.
        if(allFriends == null){
            allFriends = new ArrayList<AppUserFriends>();
        }
        if(allFriends.size() <= 0){
            if(pickType == 1){
                if(weiboType == 3) {
                    // The refresh button in onClick repeats this same call with true as the second
                    // argument.
                    MBlogAccountManager.getInstance().requestPage(400, false, weiboListener);
                } else if(weiboType == 2){
                    QqService.getInstance().requestPage(400, false, weiboListener);
                }
            } else if(pickType == 2){
                // The observer is registered before the request is issued, so the reply reaches
                // followListener; its id is checked against followRequestId.
                SocialTaskManager.getInstance().registerObserver(followListener);
                followRequestId = SocialTaskManager.getUserFriendsRequest();
            }
        } else {
            // A non-empty list passed in is shown immediately and the waiting view is hidden.
            adapter = new FriendPickAdapter(this, allFriends, pickType);
            listView.setAdapter(adapter);
            waitingContainer.setVisibility(View.GONE);
        }
        // The night-mode flag only selects the dark unchecked icon when a row is unticked.
        if (PRISActivitySetting.isNightMode(this)) {
            nightMode = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on resume lets rows pick up check states changed while the screen was away.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before followListener is nulled stops late friend responses from reaching
        // this destroyed screen.
        SocialTaskManager.getInstance().unregisterObserver(followListener);
        followListener = null;
        if(allFriends != null){
            allFriends.clear();
            allFriends = null;
        }
        if(selectedFriends != null){
            selectedFriends.clear();
            selectedFriends = null;
        }
        if(selectedPositions != null){
            selectedPositions.clear();
            selectedPositions = null;
        }
        // The list's adapter and listeners are detached before the adapter is cleared and dropped.
        listView.setAdapter(null);
        listView.setOnItemClickListener(null);
        listView.setOnTouchListener(null);
        if(adapter != null){
            adapter.clear();
            adapter = null;
        }
        weiboListener = null;
        // The watcher is removed before it is nulled, because the edit text would otherwise keep
        // calling it.
        searchEditText.removeTextChangedListener(textWatcher);
        textWatcher = null;
        super.onDestroy();
    }

    private void initHeader(int type) {

        headTextNum = (TextView) findViewById(R.id.head_text_num);

        //动态调整padding
        int head_paddingrightleft = getResources().getDimensionPixelSize(R.dimen.head_right_btn_paddingrightleft);
        headTextNum.setPadding(head_paddingrightleft, 0, head_paddingrightleft, 0);
        int paddingRightDimen = getResources().getDimensionPixelSize(R.dimen.forward_head_button_padding_right);
        LinearLayout buttonLayout = (LinearLayout)findViewById(R.id.head_linear_button);
        buttonLayout.setPadding(0, 0, paddingRightDimen, 0);

        headTextNum.setVisibility(View.VISIBLE);
        headTextNum.setTextSize(14);
        headTextNum.setOnClickListener(this);

        // In mode 1 the header button refreshes the list, and in mode 2 it is the next-step
        // button, disabled until a friend is chosen, with the title count starting at 0.
        if (type == 1) {
            headTextNum.setText(R.string.weibo_refresh);
            setTitle(R.string.weibo_at_friend);
        } else if (type == 2) {
            headTextNum.setText(R.string.private_next_step);
            setTitle(getString(R.string.private_title, 0));
            setNextStepEnabled(false);
        }
    }


    private void initViews() {
        listContainer = findViewById(R.id.listContainer);
        searchEmptyView = findViewById(R.id.search_empty);
        waitingContainer = findViewById(R.id.waiting_container);

        searchEditText = (EditTextAdapter) findViewById(R.id.custom_search_content);
        searchEditText.setHint(R.string.private_im_input_hint_text);

        searchDeleteButton = (ImageView) findViewById(R.id.custom_search_delete);
        searchDeleteButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.listview);

        alphabetIndexBar = (AlphabetIndexBar) findViewById(R.id.alphabet_index_bar);
        indexText = (TextView) findViewById(R.id.index_text);
        // The index bar scrolls listView and shows the touched letter in indexText.
        alphabetIndexBar.setListView(listView);
        alphabetIndexBar.setTextView(indexText);

        searchEditText.addTextChangedListener(textWatcher);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                FriendPickViewHolder tag = (FriendPickViewHolder)view.getTag();
                // The friend is read from the adapter's current, possibly filtered list, so
                // position refers to what is on screen.
                AppUserFriends friend = adapter.getFriend(position);
                // A single tap in weibo mode selects that friend and closes at once, returning it
                // through finish.
                if(pickType == 1){
                    selectedFriends.add(friend);
                    hasSelection = true;
                    finish();
                }  else {
                    if(friend.isChecked()){
                        if(nightMode) {
                            tag.checkView.setBackgroundResource(R.drawable.logon_btn_unchecked_normal_icon_black);
                        } else {
                            tag.checkView.setBackgroundResource(R.drawable.logon_btn_unchecked_normal_icon);
                        }
                        friend.setChecked(false);
                        selectedFriends.remove(friend);
                        // Boxing the position makes remove drop the matching value rather than the
                        // element at that index.
                        selectedPositions.remove(new Integer(position));
                    } else {
                        // With ten already checked, an eleventh tap shows the limit toast and
                        // returns before any state changes.
                        if(selectedFriends.size() >= 10){
                            ToastUtils.showToast(GuysPickActivity.this, R.string.private_limit_ten);
                            return;
                        }
                        tag.checkView.setBackgroundResource(R.drawable.logon_btn_checked_icon);
                        friend.setChecked(true);
                        selectedFriends.add(friend);
                        selectedPositions.add(new Integer(position));
                    }
                    // The next-step button is enabled exactly while at least one friend is
                    // checked.
                    if(selectedFriends.size() > 0){
                        setNextStepEnabled(true);
                    } else {
                        setNextStepEnabled(false);
                    }

                    setTitle(getString(R.string.private_title, selectedFriends.size()));
                }
            }
        });

        listView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the list takes focus from the search box and hides the keyboard.
                if (searchEditText.isFocused()) {
                    searchEditText.clearFocus();
                    hideSoftInput(searchEditText);
                }
                // Returning false leaves the touch unconsumed, so scrolling and item clicks still
                // work.
                return false;
            }
        });
    }


    private void setNextStepEnabled(boolean isEnable) {
        if (isEnable) {
            headTextNum.setEnabled(true);
        } else {
            headTextNum.setEnabled(false);
        }
    }


    /**
     * 用于根据用户的昵称进行排序
     *
     *
     */
    private void sortFriends(List<AppUserFriends> inviteds) {
        try {
            // The raw Comparator casts both elements, so the list must hold only AppUserFriends.
            Collections.sort(inviteds, new Comparator() {
                @Override
                public int compare(final Object o1, final Object o2) {
                    return this.compareFriends((AppUserFriends) o1, (AppUserFriends) o2);
                }

                public int compareFriends(AppUserFriends invited, AppUserFriends user2) {
                    // The arguments are passed second-then-first, so the order is the reverse of
                    // compareNames applied to (o1, o2).
                    return PrivacyTextUtils.compareNames(GuysPickActivity.this, user2.getName(), invited.getName());
                }
            });
        }
        // This can cause a
        // "java.lang.IllegalArgumentException: Comparison method violates its general contract!"
        catch (IllegalArgumentException iae) {
            // When the sort throws, the error is only printed and the list is left in whatever
            // order the sort reached.
            iae.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.head_text_num) {
            if(pickType == 1){
                // In weibo mode the header button reloads from the network, so the empty view is
                // swapped back to the spinner first.
                searchEmptyView.setVisibility(View.GONE);
                waitingContainer.setVisibility(View.VISIBLE);
                if(weiboType == 3) {
                    MBlogAccountManager.getInstance().requestPage(400, true, weiboListener);
                } else if(weiboType == 2) {
                    QqService.getInstance().requestPage(400, true, weiboListener);
                }
            }else if (pickType == 2){
                // More than ten selections blocks the share step with the same limit toast used
                // when ticking rows.
                if(selectedFriends.size() > 10){
                    ToastUtils.showToast(this, R.string.private_limit_ten);
                    return;
                }
                // The selection goes to SocialShareActivity together with the text, article,
                // subscribe and source extras, then this screen closes.
                SocialShareActivity.startForFriends(this, selectedFriends, extraText, article, subscribe, extraFrom);
                finish();
            }
        }else if(v.getId() == R.id.custom_search_delete){
            // Clearing the text fires textWatcher with an empty string, which restores the full
            // list and hides this button.
            searchEditText.setText("");
        }
    }
}
