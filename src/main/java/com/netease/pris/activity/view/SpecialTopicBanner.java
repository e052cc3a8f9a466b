/*
 * Lays out a topic banner with an optional full-width image and a description. bindBanner sizes
 * the image area to the screen width at the image's aspect ratio and picks which of the
 * description and divider show. onAttachedToWindow then shows a skin placeholder and requests the
 * image at that size. In text mode, or with no image, the image area is hidden and only the text
 * parts are shown.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.activity.PRISActivitySetting;
import com.netease.pris.atom.data.ImageInfo;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.template.ImageUrls;

public class SpecialTopicBanner extends RepeatBgLinearLayout {
   private int screenWidth;
   private TextView descView;
   private UrlImageView bannerImage;
   private View divider;
   private LinearLayout container;
   private ImageInfo imageInfo;
   private String desc;
   private String title;
   private int bannerHeight;


   public SpecialTopicBanner(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public SpecialTopicBanner(Context context) {
      super(context);
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      this.bannerImage = (UrlImageView)this.findViewById(R.id.bannerimage);
      this.descView = (TextView)this.findViewById(R.id.banner_des);
      this.divider = this.findViewById(R.id.line);
      this.container = (LinearLayout)this.findViewById(R.id.banner_image_layout);
   }

   public void bindBanner(ImageInfo imageInfo, String title, String desc) {
      this.title = title;
      this.desc = desc;
      // The image branch shows the divider only with a description. The text branch also shows it
      // when only a title is present.
      if(imageInfo != null && !PRISActivitySetting.isTextMode(this.getContext())) {
         this.imageInfo = imageInfo;
         int imageWidth = this.imageInfo.getWidth();
         int imageHeight = this.imageInfo.getHeight();
         this.screenWidth = ScreenUtils.getScreenWidth(this.getContext());
         int width = this.screenWidth;
         // keep the image's aspect ratio at full screen width
         this.bannerHeight = width * imageHeight / imageWidth;
         android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams)this.container.getLayoutParams();
         layoutParams.height = this.bannerHeight;
         this.container.setLayoutParams(layoutParams);
         if(!TextUtils.isEmpty(this.desc)) {
            this.descView.setVisibility(View.VISIBLE);
            this.descView.setText(this.desc);
            this.divider.setVisibility(View.VISIBLE);
         } else {
            this.descView.setVisibility(View.GONE);
            this.divider.setVisibility(View.GONE);
         }
      } else {
         this.container.setVisibility(View.GONE);
         if(!TextUtils.isEmpty(this.desc)) {
            this.descView.setVisibility(View.VISIBLE);
            this.descView.setText(this.desc);
         } else {
            this.descView.setVisibility(View.GONE);
         }

         if(TextUtils.isEmpty(this.desc) && TextUtils.isEmpty(this.title)) {
            this.divider.setVisibility(View.GONE);
         } else {
            this.divider.setVisibility(View.VISIBLE);
         }
      }

   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // The image is requested only here, using the width and height stored by bindBanner.
      // bindBanner therefore has to run before the view is attached for the image to load.
      if(this.imageInfo != null && !PRISActivitySetting.isTextMode(this.getContext())) {
         Drawable placeholder = SkinManager.getInstance(this.getContext()).getSkinDrawable(R.drawable.zixun_banner_logo_default);
         this.bannerImage.setImageDrawable(placeholder);
         // The url comes from ImageUrls.cutText, sized to the screen width and the computed banner
         // height.
         String url = ImageUrls.cutText(this.imageInfo.getUrl(), this.screenWidth, this.bannerHeight);
         this.bannerImage.setProperty(2, -1, -1, 2, 0);
         this.bannerImage.setIconUrlWithMode(url, true);
      }

   }
}
