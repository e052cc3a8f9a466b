/*
 * Hosts one list fragment under a titled action bar. The static start overloads pack the title,
 * URL, type, head flag and BlogSource ordinal into an Intent, and onCreate unpacks them to build
 * the fragment. A listener registered with the shared task manager in onCreate, and removed in
 * onDestroy, can replace the page title from a service callback. That title is written to the
 * saved state and shown again when the activity is recreated. A right-direction fling on the
 * container finishes the activity.
 */
package com.netease.pris.mall.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.activity.view.FlingFrameLayout;
import com.netease.pris.activity.view.OnRightDirectionListener;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.fragments.BaseFragmentActivity;
import com.netease.pris.mall.fragment.view.MallListFragment;
import com.netease.service.request.ResultHolder;

public class MallCommonListActivity extends BaseFragmentActivity {
    
    private final static String EXTRA_TITLE = "extra_title";

    private final static String EXTRA_URL = "extra_url";
    
    private final static String EXTRA_NEED_HEAD ="extra_neadhead";
    
    private final static String EXTRA_TYPE = "extra_type";

    private final static String EXTRA_CUSTOM_TYPE = "extra_custom_type";
    
    private final static String SAVE_TITLE = "save_title";
    
    /**
     * Assigned only when this instance creates the fragment; after recreation the fragment manager
     * restores the old one and this stays null, so onRefreshed skips markFinished.
     */
    private MallListFragment listFragment;
    
    /**
     * Starts as the intent's title extra and is overwritten by the title callback;
     * onSaveInstanceState writes this value under SAVE_TITLE.
     */
    String title;
    
    // 事件监听器
    ResultHandler dataListener = new ResultHandler() {

        @Override
        public void notifyServiceCallback(int type, ResultHolder resultHolder) {
            // code 12 carries a new title for this page
            if (resultHolder.code==12) {
               title = (String)resultHolder.data;
               setTitle(title);
            }
        }
    };
    
    /**
     * Uses type 0 and passes a null source, which the full overload turns into BlogSource.Normal.
     */
    public static void start(Context context,String title,String url,boolean isNeedHead){
        start(context,title,url,0,isNeedHead,null);
    }

    /**
     * Same as the full overload with no header and the default source.
     */
    public static void start(Context context,String title,String url,int type){
        start(context,title,url,type,false,null);
    }
    
    /**
     * The source travels as its ordinal and onCreate indexes BlogSource.values() with it, so both
     * ends depend on the same constant order; a null source is sent as Normal.
     */
    public static void start(Context context,String title,String url,int type,boolean isNeedHead,BlogSource custom){
        Intent intent = new Intent(context, MallCommonListActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_NEED_HEAD, isNeedHead);
        if(custom== null ){
            custom = BlogSource.Normal;
        }
        intent.putExtra(EXTRA_CUSTOM_TYPE, custom.ordinal());
        context.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarEnabled(true);
        // Must be paired with the removeListener in onDestroy, or the task manager keeps a
        // reference to this finished activity.
        PrisTaskManager.getInstance().addListener(dataListener);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        // A recreated activity shows the saved title rather than the intent's original one.
        if(savedInstanceState != null){
            setTitle(savedInstanceState.getString(SAVE_TITLE));
        }else{
            setTitle(title);   
        }
        setContentView(R.layout.mall_common_layout);
        FlingFrameLayout frameLayout = (FlingFrameLayout) findViewById(R.id.common_container);
        frameLayout.setRightDirectionListener(new OnRightDirectionListener() {
            @Override
            public void onRightDirection() {
                finish();
            }
        });
        
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Adding only when the container is empty stops a second fragment being stacked on the one
        // restored after a configuration change.
        if (fragmentManager.findFragmentById(R.id.common_container) == null) {
            // A missing extra reads as ordinal 0.
            BlogSource custom = BlogSource.values()[getIntent().getIntExtra(EXTRA_CUSTOM_TYPE, 0)];
            listFragment = MallListFragment.newInstance(title,getIntent().getStringExtra(EXTRA_URL),getIntent().getIntExtra(EXTRA_TYPE, 0),getIntent().getBooleanExtra(EXTRA_NEED_HEAD, false),custom);
            fragmentManager.beginTransaction().add(R.id.common_container, listFragment).commit();
        }
    }

    @Override
    protected void onRefreshed() {
        setActionBarEnabled(true);
        super.onRefreshed();
        if (listFragment != null) {
            listFragment.markFinished();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrisTaskManager.getInstance().removeListener(dataListener);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(SAVE_TITLE, this.title);
        super.onSaveInstanceState(outState);
    }
    
   
}
