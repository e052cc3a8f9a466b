/*
 * Shows a comic's table of contents as a translucent, full-screen overlay. start packs a
 * subscription and chapter id into the intent, and onCreate hands them to the ComicTocView after
 * fitting the panel's width to the current orientation. initBackground tiles a day or night bitmap
 * behind the panel and hooks the root layout's fling gesture. Every close path ends in the
 * overridden finish.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.netease.framework.BaseActivity;
import com.netease.juvpris.R;
import com.netease.pris.activity.view.ComicTocView;
import com.netease.pris.activity.view.FinishListener;
import com.netease.pris.activity.view.FlingRelativeLayout;
import com.netease.pris.atom.data.Subscribe;

public class ComicTocActivity extends BaseActivity {

    private final String tag = "ComicTocActivity";
    
    public static void start(Context context, Subscribe subscribe, String chapterId, int orient){
        Intent intent = new Intent(context, ComicTocActivity.class);
        intent.putExtra("extra_data", subscribe);
        intent.putExtra("extra_chapterid", chapterId);
        intent.putExtra("extra_orient", orient);
        context.startActivity(intent);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		findViewById(R.id.base_header).setVisibility(View.GONE);
		setContentView(R.layout.ui_comic_toc_container);
        findViewById(R.id.activity_base_framelayout).setBackgroundColor(getResources().getColor(R.color.translucent)); //半透明
        // Must run after setContentView, because it looks up the panel and the root layout in the
        // inflated tree.
        initBackground();
        ComicTocView comicTocView = (ComicTocView) findViewById(R.id.comicview);        
        ViewGroup.LayoutParams lp;
        // In landscape the panel takes the screen height, the shorter side, as its width, so it
        // does not span the whole landscape width.
        if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        	lp = comicTocView.getLayoutParams();
            lp.width = this.getResources().getDisplayMetrics().heightPixels;
        	comicTocView.setLayoutParams(lp);
        }else{
        	lp = comicTocView.getLayoutParams();
            // Portrait leaves a 48 dp strip uncovered, with the dp product truncated to int; e.g.
            // 1080 px wide at density 3.0 gives 1080 - 144 = 936 px.
            lp.width = this.getResources().getDisplayMetrics().widthPixels - (int)(48 * this.getResources().getDisplayMetrics().density);
        	comicTocView.setLayoutParams(lp);
        }
        // A tap on the view with id right closes the overlay.
        findViewById(R.id.right).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        String chapterId = getIntent().getStringExtra("extra_chapterid");
		final Parcelable parcel = getIntent().getParcelableExtra("extra_data");
	    // Without a subscription extra the view gets no data at all; the chapter id alone is not
	    // passed on.
	    if (parcel != null){
	    	Subscribe subscribe = (Subscribe) parcel;
	    	comicTocView.setData(subscribe, chapterId);
	    }
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Set on each resume, so fullscreen is applied again whenever the activity returns to the
		// foreground.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
    }
    
    /**
     * Night mode selects book_bg, otherwise book_catalog_bg, for the panel background.
     */
    private void initBackground() {
        BitmapDrawable drawable;
        int backgroundResource;
        if (PRISActivitySetting.isNightMode(this)) {
            backgroundResource = R.drawable.book_bg;
            
        } else {
            backgroundResource = R.drawable.book_catalog_bg;
        }
        ComicTocView comicTocView = (ComicTocView) findViewById(R.id.comicview);
        Drawable tempDrawable = getResources().getDrawable(backgroundResource);
        // The cast requires both resources to be bitmaps; REPEAT on both axes tiles the image
        // instead of stretching it.
        drawable = (BitmapDrawable) tempDrawable;
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        comicTocView.setBackgroundDrawable(tempDrawable);
        
        FlingRelativeLayout frameLayout = (FlingRelativeLayout)this.findViewById(R.id.toc_root);
        // A leftward fling on the root layout closes the overlay the same way the tap does.
        frameLayout.setLeftDirectionListener(new FinishListener() {
            
            @Override
            public void onFinish() {
                finish();
            }
        });
    }

    @Override
	public void finish() {
		super.finish();
		// Both the tap and the fling reach this override, so each close plays the slide-right-in /
		// slide-left-out transition.
		this.overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
	}
}
