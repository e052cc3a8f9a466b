/*
 * Makes the direct children of a linear layout act as a single-choice tab row. Each child's id is
 * set to its position, and a click selects that position. The selected child gets the selected
 * state, and a listener hears the new index. Clicking the child that is already selected reports
 * -1 instead.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.framework.ui.widget.OnTabSelectedListener;

public class SimpleRadioGroup extends LinearLayout implements View.OnClickListener {
   OnTabSelectedListener listener;
   private int checkedIndex = -1;

   public SimpleRadioGroup(Context context) {
      super(context);
   }

   public SimpleRadioGroup(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public SimpleRadioGroup(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      int childCount = this.getChildCount();

      // each child's id is its index in the group
      for(int index = 0; index < childCount; ++index) {
         View child = this.getChildAt(index);
         child.setId(index);
         child.setOnClickListener(this);
      }

   }

   /**
    * Example: with 1 selected, selectIndex(1) reports -1 and keeps the selection, while
    * selectIndex(2) deselects child 1, selects child 2 and reports 2. A negative index clears the
    * selection without a report.
    */
   public void selectIndex(int index) {
      if(index == this.checkedIndex) {
         if(this.listener != null && index >= 0) {
            this.listener.onTabSelected(-1);
         }
      } else {
         if(this.checkedIndex >= 0) {
            this.getChildAt(this.checkedIndex).setSelected(false);
         }

         if(index >= 0) {
            this.getChildAt(index).setSelected(true);
            if(this.listener != null) {
               this.listener.onTabSelected(index);
            }
         }

         this.checkedIndex = index;
      }
   }

   /**
    * Activation is separate from selection. A negative index is ignored.
    */
   public void setItemActivated(int index, boolean activated) {
      if(index >= 0) {
         this.getChildAt(index).setActivated(activated);
      }
   }

   public void setOnCheckedChangeListener(OnTabSelectedListener listener) {
      this.listener = listener;
   }

   @Override
   public void onClick(View view) {
      this.selectIndex(view.getId());
   }
}
