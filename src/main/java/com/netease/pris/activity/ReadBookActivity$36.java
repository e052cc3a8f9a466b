/*
 * Switches the page-turn animation from a row of three tab buttons. It reads the stored mode to
 * reset the previously selected tab to its normal background and text colour. It then marks the
 * clicked tab pressed, passes the matching mode to the book view, saves it and logs the choice.
 * Mode 3 goes with the simulation (left) tab, 2 with translation (middle) and 0 with none (right),
 * and in each case the stored mode and the animation value are the same number.
 */
package com.netease.pris.activity;

import android.view.View;
import android.widget.Button;

import com.netease.framework.SkinManager;
import com.netease.juvpris.R;
import com.netease.pris.stat.ActionTracker;
import com.netease.pris.stat.EventTracker;
import com.netease.settings.AppPrefs;

class ReadBookActivity$36 implements View.OnClickListener {
   final ReadBookActivity activity;

   ReadBookActivity$36(ReadBookActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      // reset the button of the previously selected mode
      switch(PRISActivityBookSetting.getTurnPageMode(this.activity)) {
      case 0: {
         Button button = this.activity.rightTabButton;
         button.setBackgroundDrawable(SkinManager.getInstance(this.activity).getSkinDrawable(R.drawable.book_tab_btn_right_bg));
         button.setTextColor(SkinManager.getInstance(this.activity).getSkinColor(R.color.book_sub_menu_txt_color));
         break;
      }
      case 2: {
         Button button = this.activity.middleTabButton;
         button.setBackgroundDrawable(SkinManager.getInstance(this.activity).getSkinDrawable(R.drawable.book_tab_btn_middle_bg));
         button.setTextColor(SkinManager.getInstance(this.activity).getSkinColor(R.color.book_sub_menu_txt_color));
         break;
      }
      case 3: {
         Button button = this.activity.leftTabButton;
         button.setBackgroundDrawable(SkinManager.getInstance(this.activity).getSkinDrawable(R.drawable.book_tab_btn_left_bg));
         button.setTextColor(SkinManager.getInstance(this.activity).getSkinColor(R.color.book_sub_menu_txt_color));
         break;
      }
      default:
         break;
      }

      switch(view.getId()) {
      case R.id.book_page_turn_simulation:
         view.setBackgroundDrawable(SkinManager.getInstance(this.activity).getSkinDrawable(R.drawable.book_catalog_top_left_press));
         this.activity.bookView.setPageAnimation(3);
         // The left/right tap behaviour is reapplied from preferences with every mode change.
         this.activity.bookView.setLeftRightAllNextPageClick(AppPrefs.isBookLeftRightAllNextPage());
         PRISActivityBookSetting.setTurnPageMode(this.activity, 3);
         ActionTracker.logEvent(4124, this.activity.book.getId(), 1);
         EventTracker.trackPoint("", new String[0]);
         break;
      case R.id.book_page_turn_translation:
         view.setBackgroundDrawable(SkinManager.getInstance(this.activity).getSkinDrawable(R.drawable.book_catalog_top_middle_press));
         this.activity.bookView.setPageAnimation(2);
         this.activity.bookView.setLeftRightAllNextPageClick(AppPrefs.isBookLeftRightAllNextPage());
         PRISActivityBookSetting.setTurnPageMode(this.activity, 2);
         ActionTracker.logEvent(4124, this.activity.book.getId(), 2);
         EventTracker.trackPoint("", new String[0]);
         break;
      case R.id.book_page_turn_none:
         view.setBackgroundDrawable(SkinManager.getInstance(this.activity).getSkinDrawable(R.drawable.book_catalog_top_right_press));
         this.activity.bookView.setPageAnimation(0);
         this.activity.bookView.setLeftRightAllNextPageClick(AppPrefs.isBookLeftRightAllNextPage());
         PRISActivityBookSetting.setTurnPageMode(this.activity, 0);
         ActionTracker.logEvent(4124, this.activity.book.getId(), 0);
         EventTracker.trackPoint("", new String[0]);
         break;
      default:
         break;
      }

      ((Button)view).setTextColor(SkinManager.getInstance(this.activity).getSkinColor(R.color.book_sub_menu_turn_page_selected_txt));
   }
}
