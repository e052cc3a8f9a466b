/*
 * Holds exactly one TwoHorizontalDiscoverView inside links_layout for a center module. bindItem
 * reuses the child when there is exactly one and otherwise clears the container and inflates a new
 * one, while a null module clears it. setItemClickListener passes the inherited listener to an
 * existing child only, so a child inflated by a later bindItem does not get it and the listener
 * has to be set after binding.
 */
package com.netease.pris.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.netease.juvpris.R;
import com.netease.pris.atom.data.CenterModule;
import com.netease.pris.fragments.widgets.ItemChangeListener;
import com.netease.pris.fragments.widgets.dsubstyle.TwoHorizontalDiscoverView;

public class TwoBannerView extends CenterModuleItemLayout{
    
    private LayoutInflater inflater;
    
    private LinearLayout linksLayout;
    
    public TwoBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoBannerView(Context context) {
        super(context);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }
    
    private void initViews(){
        // The inflater is fetched once here and reused on each later rebind.
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        linksLayout = (LinearLayout)findViewById(R.id.links_layout);
    }

    @Override
    public void bindItem(CenterModule module, int fragmentId) {
        if(null != module){
            int size = linksLayout.getChildCount();
            // Any child count other than one, whether zero or more, clears the container and
            // inflates a new child; attachToRoot is false, so the view gets linksLayout's layout
            // params and is then added explicitly.
            if(size != 1){
                linksLayout.removeAllViews();
                TwoHorizontalDiscoverView twoHorizontalDiscoverView = (TwoHorizontalDiscoverView)inflater.inflate(R.layout.discover_horizontal_two_style_item, linksLayout,false);
                twoHorizontalDiscoverView.bindItem(module, fragmentId);
                linksLayout.addView(twoHorizontalDiscoverView);
            }else{
                TwoHorizontalDiscoverView twoHorizontalDiscoverView = (TwoHorizontalDiscoverView)linksLayout.getChildAt(0);
                twoHorizontalDiscoverView.bindItem(module, fragmentId);
            }
        }else{
            linksLayout.removeAllViews();
        }
    }
    
    @Override
    public void setItemClickListener(ItemChangeListener clickListener) {
        super.setItemClickListener(clickListener);
        int size  = linksLayout.getChildCount();
        if(size == 1){
            TwoHorizontalDiscoverView twoHorizontalDiscoverView = (TwoHorizontalDiscoverView)linksLayout.getChildAt(0);
            // itemClickListener is the inherited field that the super call has just set.
            twoHorizontalDiscoverView.setItemClickListener(itemClickListener);
        }
    }

}
