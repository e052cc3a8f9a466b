/*
 * Toggles whether the reader follows the system brightness, then restyles the brightness controls.
 * While following, the label takes the selected colour and the seek bar gets its disabled
 * drawable; otherwise both return to normal, and the activity refreshes its brightness menu.
 */
package com.netease.pris.activity;

import android.graphics.Rect;
import android.view.View;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;

class ReadBookActivity$33 implements View.OnClickListener {
   final ReadBookActivity activity;

   ReadBookActivity$33(ReadBookActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      // The new state is the inverse of the activity's cached flag, and the cache is then reloaded
      // from storage.
      PRISActivityBookSetting.setSystemLight(this.activity, !this.activity.systemLight);
      this.activity.systemLight = PRISActivityBookSetting.isSystemLight(this.activity);
      // keep the seek bar's bounds across the drawable swap
      Rect bounds = this.activity.brightnessSeekBar.getProgressDrawable().getBounds();
      if(this.activity.systemLight) {
         this.activity.brightnessLabel.setTextColor(SkinManager.getInstance(this.activity).getSkinColor(R.color.book_sub_menu_txt_select_color));
         this.activity.brightnessSeekBar.setProgressDrawable(SkinManager.getInstance(this.activity).getSkinDrawable(R.drawable.book_setting_brightness_seek_bar_disable));
      } else {
         this.activity.brightnessLabel.setTextColor(SkinManager.getInstance(this.activity).getSkinColor(R.color.book_sub_menu_txt_color));
         this.activity.brightnessSeekBar.setProgressDrawable(SkinManager.getInstance(this.activity).getSkinDrawable(R.drawable.book_setting_brightness_seek_bar));
      }

      // The replacement drawable is given the old bounds so it draws where the previous one did.
      this.activity.brightnessSeekBar.getProgressDrawable().setBounds(bounds);
      this.activity.updateBrightnessMenu();
   }
}
