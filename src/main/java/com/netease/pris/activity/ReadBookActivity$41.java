/*
 * Handles a failed cloud sync. When the first id in the pipe-separated string is the open book, it
 * shows the failure view and toast and stops listening for social responses; other ids are
 * ignored.
 */
package com.netease.pris.activity;

import android.view.View;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.social.SocialTaskManager;

class ReadBookActivity$41 implements Runnable {
   final ReadBookActivity activity;
   final String ids;

   ReadBookActivity$41(ReadBookActivity activity, String ids) {
      this.activity = activity;
      this.ids = ids;
   }

   @Override
   public void run() {
      if(this.ids.split("\\|")[0].equals(this.activity.book.getId())) {
         this.activity.syncFailView.setVisibility(View.VISIBLE);
         ToastUtils.showToast(this.activity, R.string.book_read_start_synchronize_book_fail);
         SocialTaskManager.getInstance().unregisterObserver(this.activity.socialHandler);
      }
   }
}
