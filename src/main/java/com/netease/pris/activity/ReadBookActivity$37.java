/*
 * Forwards an image selection in the book view to the selection view: makes it visible, then hands
 * over the rectangle, both strings and the flag unchanged.
 */
package com.netease.pris.activity;

import android.graphics.Rect;
import android.view.View;

import com.netease.pris.activity.view.BookImageClickListener;

class ReadBookActivity$37 implements BookImageClickListener {
   final ReadBookActivity activity;

   ReadBookActivity$37(ReadBookActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onSelection(Rect rect, String first, String second, boolean flag) {
      this.activity.selectionView.setVisibility(View.VISIBLE);
      this.activity.selectionView.showImage(rect, first, second, flag);
   }
}
