/*
 * Shows one promotional line with a logo, or collapses itself, depending on the category passed to
 * setText. onFinishInflate looks up the title, logo, layout and divider views and creates the
 * handler, so it must run before setText. setText picks an outcome from the category and then
 * calls showAdvertise or hideAdvertise. Those two switch the three views together and post a
 * layout request.
 */
package com.netease.pris.fragments.widgets;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.juvpris.R;
import com.netease.pris.activity.view.UrlImageView;
import com.netease.pris.atom.SubCenterCategory;

public class AdvertiseHeadView extends LinearLayout {

    private TextView titleView;
	private UrlImageView logoView;
    private View advertiseLayout;
    private View divider;
    /**
     * Created in onFinishInflate on the inflating thread; showAdvertise and hideAdvertise post
     * their layout requests through it.
     */
    private Handler handler;
    private SubCenterCategory linkItem;

    public AdvertiseHeadView(Context context) {
        this(context, null);
    }

    public AdvertiseHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        handler = new Handler();
        titleView = (TextView) findViewById(R.id.advertise_tv);
        divider = findViewById(R.id.line);
        advertiseLayout = findViewById(R.id.advertise_layout);
		logoView = (UrlImageView) findViewById(R.id.ad_logo);
    }
    
    /**
     * The ad item takes priority: when present, only its main title decides. A category marked as
     * an ad but without an ad item is hidden. Otherwise the display title and logo URL are used.
     * An empty title in either case hides everything, and the category is stored even then, so
     * getLinkItem returns it.
     */
    public void setText(SubCenterCategory linkItem) {
       this.linkItem = linkItem;
       if (linkItem == null) {
    	   hideAdvertise();
    	   return;
       }
       if(linkItem.getAdItem() !=null) {
    	   String mainTitle = linkItem.getAdItem().getMainTitle();
    	   if (!TextUtils.isEmpty(mainTitle)) {
    		   titleView.setText(mainTitle);
    		   logoView.setImageResource(R.drawable.tuiguang_android);
    		   logoView.setVisibility(View.VISIBLE);
    		   
    		   showAdvertise();
    	   } else {
    		   hideAdvertise();
    	   }
   		   return;
       } 
       if(linkItem.isAd()) { 
    	   hideAdvertise();
    	   return;
       } 
       if (!TextUtils.isEmpty(linkItem.getDisplayTitle())) {
    	   showAdvertise();
    	   titleView.setText(linkItem.getDisplayTitle());
    	   if (!TextUtils.isEmpty(linkItem.getLogo())){
    		   logoView.setVisibility(View.VISIBLE);
    		   logoView.setImageNeedBackground(true);
    		   logoView.setProperty(2, -1, -1, 2, 0);
    		   logoView.setIconUrlWithMode(linkItem.getLogo(), false);
    		   
    	   } else {
    		   // With no logo URL only the logo is removed; the title row still shows.
    		   logoView.setVisibility(View.GONE);
    	   }
       } else {
    	   hideAdvertise();
       }

    }
    
    private void showAdvertise() {
    	advertiseLayout.setVisibility(VISIBLE);
    	titleView.setVisibility(VISIBLE);
    	divider.setVisibility(VISIBLE);
    	// The layout request runs on a later looper pass rather than inline.
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			requestLayout();
    		}
    	});
    }

    private void hideAdvertise() {
    	advertiseLayout.setVisibility(GONE);
    	titleView.setVisibility( GONE);
    	divider.setVisibility(GONE);
    	handler.post(new Runnable() {
    		@Override
    		public void run() {
    			requestLayout();
    		}
    	});
    }
    
    public SubCenterCategory getLinkItem() {
        return linkItem;
    }
}
