/*
 * A frame that inflates social_banner_container into itself and drives three parts: a shadowed
 * background image, a Gallery of banner pages whose dot indicator follows the selection, and a
 * level bar showing the user's level and experience. Pages arrive one at a time through
 * addBannerView, which also raises the dot count. The constructor inflates and wires everything.
 * onFinishInflate repeats the lookups for XML use, and the containerView check keeps the layout
 * from being inflated twice.
 */
package com.netease.social.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.framework.ShadowImageView;
import com.netease.framework.ui.widget.AdvDotIndicator;
import com.netease.juvpris.R;
import com.netease.pris.activity.BrowserActivity;
import com.netease.pris.social.data.AppUserLevelInfo;
import com.netease.pris.stat.EventTracker;

public class UserHomeBannerView extends FrameLayout {

    Context context;

    Gallery gallery;

    private ShadowImageView backgroundView;

    AdvDotIndicator dotIndicator;

    private int screenWidth;

    private int bannerWidth;

    private BannerAdapter adapter;

    private final int layoutId = R.layout.social_banner_container;

    private View levelBar;
    private ImageView levelIndicator;
    private TextView levelText;
    private TextView expText;

    /**
     * Root returned by the inflate call; non-null means the layout is already attached to this
     * frame.
     */
    private View containerView;

    public UserHomeBannerView(Context context) {
        super(context);
        this.context = context;
        initAdapter();
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        bannerWidth = screenWidth;
        // Must run before findViews, which looks up views inside the inflated layout and calls
        // methods on them.
        ensureInflated();
        findViews();
        gallery.setSpacing(5);
        gallery.setAdapter(adapter);
        gallery.setOnItemSelectedListener(itemSelectedListener);
        dotIndicator.setItemResources(R.layout.head_advertisment_item,
                R.drawable.advindicator_dots);
        dotIndicator.setCurrentItem(0);
    }

    private void initAdapter() {
        adapter = new BannerAdapter(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureInflated();
        findViews();
        gallery.setAdapter(adapter);
    }

    private void ensureInflated() {
        if(containerView == null) {
            // Passing this as the root attaches the layout, so findViewById on the frame also
            // finds its views.
            containerView = LayoutInflater.from(getContext()).inflate(R.layout.social_banner_container, this);
        }
    }

    private void findViews() {
        backgroundView = (ShadowImageView) findViewById(R.id.banner_bg);
        backgroundView.setNeedShadow(true);
        gallery = (Gallery) findViewById(R.id.banner_container);
        dotIndicator = (AdvDotIndicator) findViewById(R.id.banner_indicator);
        // Level views are found through containerView and the others through the frame, but both
        // search the same inflated tree.
        levelBar = containerView.findViewById(R.id.banner_level_bar);
        levelText = (TextView) containerView.findViewById(R.id.lvTxtInfo);
        expText = (TextView) containerView.findViewById(R.id.expTxtInfo);
        levelIndicator = (ImageView) containerView.findViewById(R.id.lv_right_indicator);
    }

    public void setLvClickEnable(boolean enable){
      if(enable){
        // Enabling shows the arrow and makes the bar open a BrowserActivity of type 8. Disabling
        // removes the listener and hides the arrow.
        levelBar.setOnClickListener(new OnClickListener(){
          @Override
          public void onClick(View v) {
            BrowserActivity.startForType(context, 8, null);
            EventTracker.trackPoint("", new String[0]);
            EventTracker.trackPoint("", new String[0]);
          }
        });
        levelIndicator.setVisibility(View.VISIBLE);
      }
      else {
        levelBar.setOnClickListener(null);
        levelIndicator.setVisibility(View.GONE);
      }
    }

    private final AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                long id) {
            // The dot follows the Gallery's selected position, so each selection change moves it.
            dotIndicator.setCurrentItem(gallery.getSelectedItemPosition());
            EventTracker.trackPoint("", new String[0]);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public boolean isFirstItemSelected() {
        // Also false before the gallery exists.
        return gallery != null
                && gallery.getSelectedItemPosition() == 0;
    }

    public void setBannerBackground(int resourceId) {
        backgroundView.setImageResource(resourceId);
    }

    public void setBannerImageBackground(Bitmap bitmap) {
        backgroundView.setImageBitmap(bitmap);
    }

    public void addBannerView(View view) {
        adapter.addView(view);
        // Dots are recounted after every addition, so three added pages leave three dots.
        dotIndicator.setTotalItems(adapter.getCount());
    }

    public void bindUserLevel(AppUserLevelInfo level) {
        // Does nothing while the layout is missing or the level is null. The level text reads as
        // the name, a space, then the description in brackets, e.g. "Lv3 (Reader)", and experience
        // is shown as a plain number.
        if(containerView != null) {
            if(level != null) {
                AppUserLevelInfo.Common info = level.getCommon();
                levelText.setText(info.getLevelName()+" ("+ info.getLevelDesc() + ")");
                expText.setText("" + info.getExperience());
            }
        }
    }
}
