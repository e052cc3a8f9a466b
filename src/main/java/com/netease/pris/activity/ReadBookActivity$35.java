/*
 * Handles the smaller and bigger font buttons by stepping a stored font level within -4..7, where
 * a higher level is a smaller font, and starting a FontSizeTask for the new level.
 */
package com.netease.pris.activity;

import android.view.View;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.stat.EventTracker;

class ReadBookActivity$35 implements View.OnClickListener {
   final ReadBookActivity activity;

   ReadBookActivity$35(ReadBookActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      switch(view.getId()) {
      case R.id.button_word_size_smaller:
         // fontSizeLoading blocks further taps while a change runs; this listener clears it only
         // when the limit is reached, and once a task starts it stays set here.
         if(!this.activity.fontSizeLoading) {
            this.activity.fontSizeLoading = true;
            // a higher level means a smaller font
            int level = PRISActivityBookSetting.getFontSize(this.activity);
            // Example: level 6 becomes 7, is saved, and a task runs with 7, while at 7 the toast
            // says the font is already smallest and nothing changes.
            if(level < 7) {
               level++;
               PRISActivityBookSetting.setFontSize(this.activity, level);
               new FontSizeTask(this.activity, level).execute(new Void[0]);
            } else {
               ToastUtils.showToast(this.activity, R.string.book_font_size_already_smallest);
               this.activity.fontSizeLoading = false;
            }
            EventTracker.trackPoint("", new String[0]);
         }
         break;
      case R.id.button_word_size_bigger:
         if(!this.activity.fontSizeLoading) {
            this.activity.fontSizeLoading = true;
            int level = PRISActivityBookSetting.getFontSize(this.activity);
            // Mirrors the smaller case with a floor of -4: level -3 steps to -4, and at -4 only
            // the biggest-font toast appears.
            if(level > -4) {
               level--;
               PRISActivityBookSetting.setFontSize(this.activity, level);
               new FontSizeTask(this.activity, level).execute(new Void[0]);
            } else {
               ToastUtils.showToast(this.activity, R.string.book_font_size_already_biggest);
               this.activity.fontSizeLoading = false;
            }
            EventTracker.trackPoint("", new String[0]);
         }
         break;
      default:
         break;
      }
   }
}
