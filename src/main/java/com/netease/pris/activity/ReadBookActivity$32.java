/*
 * Drives the reader's brightness seek bar. Touching it switches off following the system
 * brightness. Each progress change writes the window's screen brightness and saves the level, and
 * releasing it applies the final value again and logs usage.
 */
package com.netease.pris.activity;

import android.view.WindowManager;
import android.widget.SeekBar;

import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;

class ReadBookActivity$32 implements SeekBar.OnSeekBarChangeListener {
   final ReadBookActivity activity;

   ReadBookActivity$32(ReadBookActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {
      ActionTracker.logEvent(4224, this.activity.book.getId(), this.activity.book.isBookOriginal() ? "" : "");
      int progress = seekBar.getProgress();
      WindowManager.LayoutParams attributes = this.activity.getWindow().getAttributes();
      // progress 0..100 maps onto a brightness of 25..255 out of 255
      attributes.screenBrightness = (25.0F + progress / 100.0F * 230.0F) / 255.0F;
      this.activity.getWindow().setAttributes(attributes);
      PRISActivityBookSetting.setHighLight(this.activity, progress);
      EventTracker.trackPoint("", new String[0]);
   }

   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {
      PRISActivityBookSetting.setSystemLight(this.activity, false);
      this.activity.systemLight = PRISActivityBookSetting.isSystemLight(this.activity);
      this.activity.beginBrightnessDrag();
   }

   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      WindowManager.LayoutParams attributes = this.activity.getWindow().getAttributes();
      // Example: progress 50 gives (25 + 0.5 × 230) / 255 = 140/255, about 0.55, and progress 0
      // gives about 0.10, so the screen never goes fully dark.
      attributes.screenBrightness = (25.0F + progress / 100.0F * 230.0F) / 255.0F;
      this.activity.getWindow().setAttributes(attributes);
      PRISActivityBookSetting.setHighLight(this.activity, progress);
   }
}
