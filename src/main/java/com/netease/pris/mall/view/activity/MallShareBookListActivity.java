/*
 * Shows the list of shared books. onCreate sets the title, registers a listener with the shared
 * task manager, then sends one request and keeps its id in requestId. The listener reacts only to
 * callbacks carrying that id and resets it to -1 so later callbacks are ignored. A non-empty
 * result gets an optional header built from the total JSON and a SubscribeListAdapter; an empty
 * list or an error hides the loading view and shows the empty view. The listener is removed in
 * onDestroy.
 */
package com.netease.pris.mall.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.image.DeviceUtils;
import com.netease.pris.template.ImageUrls;

import java.util.List;

import org.json.JSONObject;

public class MallShareBookListActivity extends BaseFragmentActivity   {

    

    /**
     * Holds this activity once onCreate runs; used for inflating the header, reading the screen
     * size and by the adapter.
     */
    Context context;
    
    ListView listView;
    
    SubscribeListAdapter adapter;
    
    View loadingView;
    
    View emptyView;
    
    /**
     * Id of the pending share-books request, or -1 once its result or error has been handled.
     */
    int requestId;
    
    
    public static void start(Context context,String title) {
        Intent intent = new Intent(context,MallShareBookListActivity.class);
        intent.putExtra("extra_title", title);
        context.startActivity(intent);
    }
    
    // 事件监听器
    ResultHandler dataListener = new ResultHandler() {       

        @Override
        public void notifyJsonList(int type, JSONObject total, List<Subscribe> data) {
            // Callbacks for other requests share this listener, so only the matching id is
            // handled.
            if (type == requestId) {
                requestId = -1;
                if (data != null && data.size() > 0) {
                    // The header is added before setAdapter; on older Android versions a ListView
                    // rejects headers added after its adapter is set.
                    View  headView = createHeaderView(total);
                    if (headView != null) {
                        listView.addHeaderView(headView);
                    }
                    adapter = new SubscribeListAdapter(MallShareBookListActivity.this, context);
                    listView.setAdapter(adapter);
                    adapter.setItems(data);
                    adapter.notifyDataSetChanged();
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
                else {
                    loadingView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void notifyJsonListError(int type, int code, String message) {
            if (type == requestId) {
                requestId = -1;
                loadingView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
        
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setActionBarEnabled(true);
        Intent intent = getIntent();
        // If there is no intent the title stays null; an empty or missing extra falls back to the
        // string resource.
        String title = null;
        if (intent != null) {
            title = intent.getStringExtra("extra_title");
            if (TextUtils.isEmpty(title)) {
                title = getResources().getString(R.string.info_share_book_read);
            }
        }
        setTitle(title);
        setContentView(R.layout.mall_list_layout);   
        emptyView = findViewById(R.id.no_datas);
        loadingView =  findViewById(R.id.waiting);
        listView = (ListView)findViewById(R.id.malllist);
        // The listener is registered before the request is sent, so it is already in place when
        // the reply arrives.
        PrisTaskManager.getInstance().addListener(dataListener);
        requestId = PrisTaskManager.getInstance().requestShareBooks();
    }   
    
    
    @Override
    protected void onRefreshed() {
        setActionBarEnabled(true);
        super.onRefreshed();        
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrisTaskManager.getInstance().removeListener(dataListener);
    }
    
    
    /**
     * Returns a header only when the JSON has both a non-empty "desc" and a non-empty "cover";
     * otherwise it returns null and the list gets no header.
     */
    final View  createHeaderView(JSONObject jo) {
        View ret = null;
        if (jo != null) {
            String cover = jo.optString("cover");
            String desp = jo.optString("desc");
            if (!TextUtils.isEmpty(desp)) {
                if (!TextUtils.isEmpty(cover)) {
                    ret = LayoutInflater.from(context).inflate(R.layout.book_topic_head, null);
                    // For a 1080-pixel-wide screen the cover height is 1080*500/1536 = 351 after
                    // integer division; multiplying before dividing keeps that precision.
                    int width = DeviceUtils.getScreenSize(context)[0];
                    // cover height follows a 1536:500 ratio to the screen width
                    int height = width * 500 / 1536;
                    UrlImageView image  = (UrlImageView)ret.findViewById(R.id.topic_cover);
                    ViewGroup.LayoutParams lp = image.getLayoutParams();
                    lp.height = height;
                    image.setProperty(2, -1, -1, 1, 0);
                    image.setIconUrl(ImageUrls.encodeUrlSafe(cover));
                    TextView  textDesp = (TextView)ret.findViewById(R.id.topic_desp);
                    textDesp.setMaxLines(8);
                    // The description is parsed as HTML and capped at 8 visible lines.
                    textDesp.setText(Html.fromHtml(desp));
                }
            }
        }
        return ret;
    }
    
    

}
