/*
 * Builds the clickable content views shown inside an AdView and swaps them with paired exit and
 * entry animations. ChangeView is the entry point. It hides the AdView when there is no item.
 * Otherwise it starts an exit animation on the current child, whose end posts freeAdView, appends
 * a fresh view from getView and starts the matching entry animation, so the old view (at index 0)
 * and the new view briefly coexist. getView reads the AdView's current AdItem, its text and
 * background colours, and the shared AdSize dimensions. The random generator and the two cached
 * scale animations are static and shared by every caller.
 */
package com.netease.ad.document;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.NinePatch;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.netease.ad.AdView;
import com.netease.ad.widget.ContentView;
import com.netease.ad.widget.GImageView;
import com.netease.ad.widget.HScrollTextView;
import com.netease.ad.widget.ShadowView;

import java.util.Random;
import java.util.Vector;

/**
 * 供AdView使用的View工厂，内部包含很多的动画
 */
public class ContentViewFactory {

    /**
     * Shared generator, used only to pick a random transition when ChangeView receives -1.
     */
    static Random r = new Random();

    /**
     * 回收adView对子View的引用
     * @param adView
     */
    public static void freeAdView(AdView adView) {
        // Removes only the child at index 0, which is the oldest content view because new ones are
        // appended; with no children it does nothing.
        if (adView.getChildCount() > 0) {
            adView.removeViewAt(0);
        }
    }

    /**
     * 根据不同的animState来切换widget
     * @param adView
     * @param adData
     * @param animState 如果不是 -1 ，那么就使用指定的动画，如果是-1，那么随机生成动画；
     *  如果小于0，回收前一个ContentView并且直接加载下一个ContentView，不使用任何动画
     */
    public static void ChangeView(final AdView adView, final AdViewData adData, int animState) {
    	//如果animState是-1，那么随机生成animState
        if (animState == -1) {
            // Yields 0, 1 or 2, which select the vertical slide, horizontal slide or fade pair
            // below; for example a draw of -7 gives abs 7, and 7 % 3 is 1, the horizontal pair.
            animState = Math.abs(r.nextInt()) % 3;
        }

        //如果当前没有可显示的广告内容，那么隐藏当前AdView，并且回收子View
        if (adData == null || adData.item == null) {
            freeAdView(adView);

            //如果当前adView还能显示，那么将adView设置为隐藏
            if (adView.getVisibility() != View.GONE) {
                adView.setVisibility(View.GONE);
            }
        }
        else {
            // Made visible again here because an earlier call with empty data may have set it to
            // GONE.
            adView.setVisibility(View.VISIBLE);
            // Captured before the new view is added, so it refers to the view being replaced; it
            // is null when the AdView is empty.
            final View childView = adView.getChildAt(0);
            //如果animState < 0 ，表示不使用动画方式切换
            if(animState < 0) {
            	//只在animState < 0 的情况下回收前一个ContentView
            	freeAdView(adView);
            } else {
                //如果childView不为null，那么为其添加一个Animation
            	//如果childView的动画没有结束，那么不为其动画
                if (childView != null && (childView.getAnimation() == null || childView.getAnimation().hasEnded())) {
                    // Vertical slide-out is the default, so state 0 and any non-negative value
                    // other than 1 and 2 use it.
                    Animation out1 = GetTranseYOutAnimation();

                    if (animState == 1) {
                        out1 = GetTranseXOutAnimation();
                    }
                    else if (animState == 2) {
                        out1 = GetAlphaOutAnimation();
                    }
                    // When the previous exit animation is still running this whole block is
                    // skipped, and the listener from that earlier switch is what later removes the
                    // old view.
                    childView.setAnimation(out1);
                    out1.setAnimationListener(new Animation.AnimationListener() {            
                        final private View childView1 = childView;
                        final private AdView adView1 = adView;
                         
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                         
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                             
                        }
                         
                        // Removal is posted to the view's queue rather than done inside the
                        // callback, deferring the hierarchy change until the callback returns;
                        // freeAdView then removes index 0, which holds this old view while the new
                        // one sits after it.
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            //回收adView对childView的引用,即移除子View
                            childView1.post(new Runnable() {
                                 
                                @Override
                                public void run() {
                                    freeAdView(adView1);
                                     
                                }
                            });
                        }
                    });

                    // Together with setAnimation, this makes the animation begin on the view's
                    // next drawn frame.
                    out1.start();
                }
            }

            //新的被添加的View
            View newContentView = getView(adView);

            //获取一个View，并将其添加到adView中
            adView.addView(newContentView);

            // The entry animation uses the same state as the exit so the pair matches: in state 1
            // the new view slides in from the right while the old leaves to the left, in state 2
            // it fades in while the old fades out, and otherwise it drops in from above while the
            // old slides down.
            if(animState >= 0) {
            	//如果新的childView存在，那么执行其入场动画
                Animation in = GetTranseYInAnimation();

                if (animState == 1) {
                    in = GetTranseXInAnimation();
                }
                else if (animState == 2) {
                    in = GetAlphaInAnimation();
                }
    
                newContentView.setAnimation(in);
                in.start();
            } 
        }
    }

    /**
     * 生成View并且根据adView设置一些Click监视器等
     * @param adView
     * @return
     */
    public static View getView(AdView adView) {
          final Context context = adView.getContext();
          // The style of the AdView's current item selects the layout; values other than 0 and 1
          // produce a ContentView with no children that is still clickable.
          final int style = adView.getAdItem().getStyle();
          final AdItem item = adView.getAdItem();
          final ContentView contentView = new ContentView(context);

          // The item is attached as the view's tag; the inner layout gets the same tag below.
          contentView.setTag(item);
          // One AdAction serves as the click listener for both the content view and its shadow
          // overlay, and it carries the first-click callback set at the end.
          AdAction adAction = new AdAction(item);
          contentView.setOnClickListener(adAction);
          //创建了一个水平的条型广告：左侧图片，右侧主标题和副标题
          if (style == 0) {
              LinearLayout ll = new LinearLayout(context);
              // Height is the ad height plus 6 pixels, which leaves 3 pixels above and below the
              // vertically centred square icon of side AdSize.heigh.
              LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AdSize.heigh + 6);
              ll.setLayoutParams(layoutParams);
              ll.setGravity(Gravity.CENTER_VERTICAL);
              ll.setMinimumHeight(AdSize.heigh);
              ImageView iv = new ImageView(context);
              LinearLayout.LayoutParams liParams = new LinearLayout.LayoutParams(AdSize.heigh, AdSize.heigh);
              liParams.leftMargin = 3;
              iv.setLayoutParams(liParams);

              LinearLayout vl = new LinearLayout(context);
              vl.setOrientation(LinearLayout.VERTICAL);
              HScrollTextView tv1 = new HScrollTextView(context);
              // Main title at 20sp above the subtitle at 16sp, both in the AdView's text colour.
              tv1.setTextSize(20);
              tv1.setTextColor(adView.getTextColor());
              HScrollTextView tv2 = new HScrollTextView(context);
              tv2.setTextSize(16);
              tv2.setTextColor(adView.getTextColor());
              vl.addView(tv1);
              vl.addView(tv2);
              LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
              vlp.leftMargin = 10;
              vl.setLayoutParams(vlp);

              ll.addView(iv);
              ll.addView(vl);
  	
              // With no frame the icon is explicitly set to no bitmap rather than left unset.
              if (item.getGifFrame() != null) {
                  iv.setImageBitmap(item.getGifFrame().image);    
              }    
              else {
                  iv.setImageBitmap(null);
              }
              tv1.setText(item.getMainTitle()); 
              tv2.setText(item.getSubTitle());   

              float[] outerR = new float[] {8, 8, 8, 8, 8, 8, 8, 8};
              float[] innerR = new float[] {8, 8, 8, 8, 8, 8, 8, 8};          
              ShapeDrawable drawable = new ShapeDrawable(new RectShape());            
              // Each channel is the integer average of light grey and the background, and alpha is
              // forced opaque; for a white background the red channel is 204/2 + 255/2 = 102 + 127
              // = 229.
              int color0 = 0xff000000 | ((Color.red(Color.LTGRAY) / 2 + Color.red(adView.getBgColor()) / 2) << 16) |
                      ((Color.green(Color.LTGRAY) / 2 + Color.green(adView.getBgColor()) / 2) << 8) |
                      ((Color.blue(Color.LTGRAY) / 2 + Color.blue(adView.getBgColor()) / 2));

              // Same average against dark grey, so with a white background each channel is 68/2 +
              // 255/2 = 34 + 127 = 161, the darker bottom colour.
              int color1 = 0xff000000 | ((Color.red(Color.DKGRAY) / 2 + Color.red(adView.getBgColor())  / 2) << 16) |
                      ((Color.green(Color.DKGRAY) / 2 + Color.green(adView.getBgColor()) / 2) << 8) |
                      ((Color.blue(Color.DKGRAY) / 2 + Color.blue(adView.getBgColor()) / 2));
              
              // Vertical gradient from color0 at the top to color1 at AdSize.heigh, with CLAMP
              // holding the end colours beyond that span.
              LinearGradient linearGradient = new LinearGradient(0, 0, 0, AdSize.heigh, color0, color1, Shader.TileMode.CLAMP);
              drawable.getPaint().setShader(linearGradient);  
              // The row itself is painted with the plain AdView background colour.
              ll.setBackgroundColor(adView.getBgColor());
              ll.setTag(item);
              contentView.addView(ll);
      	    
              // A hidden overlay the same size as the row, tagged "shadow"; it gets the same click
              // action, so taps on it behave like taps on the ad.
              ShadowView sdView = new ShadowView(context);
              sdView.setLayoutParams(layoutParams);
              sdView.setTag("shadow");
              sdView.setVisibility(View.GONE);
              sdView.setOnClickListener(adAction);
              contentView.addView(sdView);
	   
              // The frame is added last, so it is drawn above both the row and the shadow.
              View kuang = getKuang(context);       
              FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, AdSize.heigh + 6);
              kuang.setLayoutParams(frameLp);
              contentView.addView(kuang);
          } 
          //创建了一个图片广告，宽度填充满，高度动态计算
          else if (style == 1) {
              LinearLayout ll = new LinearLayout(context);
              ll.setGravity(Gravity.CENTER_VERTICAL);
              LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, AdSize.heigh + 6);
              ll.setLayoutParams(layoutParams);
              ll.setPadding(0, 3, 0, 3);
              ll.setOrientation(LinearLayout.VERTICAL);
              // GImageView receives the GifFrame itself rather than a bitmap, and FIT_CENTER
              // scales it inside the padded row while keeping its aspect ratio.
              GImageView iv = new GImageView(context);
              LinearLayout.LayoutParams liParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                  
              iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
              iv.setLayoutParams(liParams);
              iv.setImageResource(item.getGifFrame());
          
              ll.addView(iv);
              ll.setTag(item);
              contentView.addView(ll);
      	
              ShadowView sdView = new ShadowView(context);
              sdView.setLayoutParams(layoutParams);
              sdView.setTag("shadow");
              sdView.setVisibility(View.GONE);
              sdView.setOnClickListener(adAction);
              contentView.addView(sdView);
      	
              View kuang = getKuang(context);

              // The frame is narrowed to the image's drawn width, which is its width scaled by
              // AdSize.heigh over its height; for example a 640x100 image with a height of 50
              // gives 640*50/100 = 320, centred at the top. Without a bitmap it is added with
              // default layout params.
              if (item.getGifFrame() != null && item.getGifFrame().image != null) {	
                  int kuangWidth = item.getGifFrame().image.getWidth() * AdSize.heigh / item.getGifFrame().image.getHeight();
                  FrameLayout.LayoutParams frameLp = new FrameLayout.LayoutParams(kuangWidth, AdSize.heigh + 6);
                  frameLp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                  contentView.addView(kuang, frameLp);
              }
              else {
                  contentView.addView(kuang);
              }
          }
              // Each first click reported by AdAction flips the ContentView's shadow state.
              adAction.setFirstClickCallBack(new FirstClickCallBack() {
			
			@Override
			public void onFirstClick() {
				if (!contentView.isShadowed) {
                                  contentView.setShadow(true);
		        } else {
		          contentView.setShadow(false);
		 	}
			}
		});
              return contentView;
    }
  
    static private View getKuang(final Context context) {
    	LinearLayout kuang = new LinearLayout(context);
        // The drawable is looked up by the name ad_frame in the host app's package at run time; if
        // the app has no such drawable the id is 0 and the frame gets no background.
        kuang.setBackgroundResource(context.getResources().getIdentifier("ad_frame", "drawable", context.getPackageName()));
        return kuang;
    }

    /**
     * 渐显动画
     * @return
     */
    public static AlphaAnimation GetAlphaInAnimation() {
        // The fade and vertical transitions last 1000 ms; the horizontal pair lasts 1500 ms.
        AlphaAnimation in = new AlphaAnimation(0, 1);
        in.setDuration(1000);
        return in;
    }

    /**
     * 渐隐动画
     * @return
     */
    public static AlphaAnimation GetAlphaOutAnimation() {
        AlphaAnimation out1 = new AlphaAnimation(1, 0);
        out1.setDuration(1000);
        return out1;
    }

    /**
     * 从上方进入动画
     * @return
     */
    public static TranslateAnimation GetTranseYInAnimation() {
        // Starts one ad height above its place, so the view drops in while the old one leaves
        // downward by the same distance.
        TranslateAnimation in = new TranslateAnimation(0, 0, -AdSize.heigh, 0);
        in.setDuration(1000);
        return in;
    }

    /**
     * 向下方退出动画
     * @return
     */
    public static TranslateAnimation GetTranseYOutAnimation() {
        TranslateAnimation out = new TranslateAnimation(0, 0, 0, AdSize.heigh);
        out.setDuration(1000);
        return out;
    }

    /**
     * 从右方进入动画
     * @return 
     */
    public static TranslateAnimation GetTranseXInAnimation() {
        // Starts a full AdSize.width to the right and slides to 0 while the old view moves the
        // same width to the left, so the two travel side by side.
        TranslateAnimation in = new TranslateAnimation(AdSize.width, 0, 0, 0);
        in.setDuration(1500);
        return in;
    }

    /**
     * 向左方退出动画
     * @return
     */
    public static TranslateAnimation GetTranseXOutAnimation() {
        TranslateAnimation out = new TranslateAnimation(0, -AdSize.width, 0, 0);
        out.setDuration(1500);
        return out;
    }

    /**
     * 放大动画
     * @return
     */
    public static ScaleAnimation GetScaleAnimation() {
        // Builds a new 150 ms grow to 115% about the view's centre on each call, unlike the cached
        // pair below.
        ScaleAnimation s = new ScaleAnimation(1, 1.15f, 1, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        s.setDuration(150);
        return s;
    }

    /**
     * Created lazily once and then returned to every caller, so all views share this instance and
     * its timing state.
     */
    static ScaleAnimation extendScaleAm = null;
    /**
     * 放大动画
     * @return
     */
    public static ScaleAnimation GetExtendScaleAnimation() {
        if (extendScaleAm == null) {
            extendScaleAm = new ScaleAnimation(1, 1.1f, 1, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            extendScaleAm.setDuration(150);
            extendScaleAm.setInterpolator(new AccelerateInterpolator());
        }
        return extendScaleAm;
    }
    static ScaleAnimation reduceScaleAm = null;

    /**
     * 缩小动画
     * @return
     */
    public static ScaleAnimation GetReduceScaleAnimation() {
        if (reduceScaleAm == null) {
            // Mirrors the extend animation, shrinking from 110% back to 100% about the centre with
            // the same 150 ms accelerating curve.
            reduceScaleAm = new ScaleAnimation(1.1f, 1, 1.1f, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            reduceScaleAm.setDuration(150);
            reduceScaleAm.setInterpolator(new AccelerateInterpolator());
        }
        return reduceScaleAm;
    }

    private static Vector<NinePatch> borders = new Vector<NinePatch>(5, 2);
}
