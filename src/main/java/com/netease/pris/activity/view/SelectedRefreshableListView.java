/*
 * A refreshable list with pulling switched on. It remembers the last touch action, so callers can
 * ask through initAnimations whether a drag is in progress.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SelectedRefreshableListView extends RefreshableListView {
   private int lastAction = 0;

   public SelectedRefreshableListView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      super.pullEnabled = true;
   }

   public SelectedRefreshableListView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public SelectedRefreshableListView(Context context) {
      this(context, (AttributeSet)null, 0);
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // The action is stored before the parent handles the event, so it reflects the event being
      // processed right now.
      this.lastAction = event.getAction();
      return super.onTouchEvent(event);
   }

   // true while the last touch action was ACTION_MOVE
   public boolean initAnimations() {
      return this.lastAction == 2;
   }
}
