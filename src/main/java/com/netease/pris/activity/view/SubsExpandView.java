/*
 * Drops down a panel that lists subscriptions in a grid inside a scroll view. initViews inflates
 * the panel into this layout and creates one adapter bound to this view. setSubs stores the list,
 * and each show hands that list to the adapter, sets the adapter on the grid, scrolls back to the
 * top and plays the drop-down animation. dismiss plays the up animation, hides the view and calls
 * the dismiss listener.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.netease.juvpris.R;
import com.netease.pris.activity.adapter.SubsGridAdapter;
import com.netease.pris.activity.view.flowlayout.TagFlowLayout;
import com.netease.pris.atom.data.IGroupable;

import java.util.List;

public class SubsExpandView extends RelativeLayout {
   private ExpGridView gridView;
   private List<IGroupable> subs;
   SubsGridAdapter adapter;
   private ScrollView scrollView;
   private TagFlowLayout tagFlowLayout;
   private SimpleCallback dismissListener;
   private LayoutInflater inflater;
   private Context context;


   public SubsExpandView(Context context) {
      super(context);
      this.context = context;
      this.initViews();
   }

   public SubsExpandView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      this.initViews();
   }

   public SubsExpandView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.context = context;
      this.initViews();
   }

   public void setSubs(List<IGroupable> subs) {
      this.subs = subs;
   }

   private void initViews() {
      this.inflater = LayoutInflater.from(this.context);
      View content = this.inflater.inflate(R.layout.view_subs_expand, (ViewGroup)null);
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
      this.addView(content, layoutParams);
      this.tagFlowLayout = (TagFlowLayout)this.findViewById(R.id.id_flowlayout);
      this.scrollView = (ScrollView)this.findViewById(R.id.scroll_view);
      this.gridView = (ExpGridView)this.findViewById(R.id.gridview);
      this.gridView.setFocusable(false);
      this.adapter = new SubsGridAdapter(this.context, this);
   }

   public void show() {
      this.setVisibility(View.VISIBLE);
      // setSubs must come before show. The adapter reads the list only here, so a later setSubs
      // takes effect at the next show.
      this.adapter.setSubs(this.subs);
      this.gridView.setAdapter(this.adapter);
      this.scrollView.smoothScrollTo(0, 0);
      Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.menu_animation_down);
      this.startAnimation(animation);
   }

   public void dismiss() {
      Animation animation = AnimationUtils.loadAnimation(this.context, R.anim.menu_animation_up);
      // The view becomes GONE right after the animation starts, and the listener is called at once
      // rather than when the animation ends.
      this.startAnimation(animation);
      this.setVisibility(View.GONE);
      if(this.dismissListener != null) {
         this.dismissListener.onDone();
      }

   }

   /**
    * Replaces any earlier listener, and null stops the callback.
    */
   public void setOnDismisListener(SimpleCallback listener) {
      this.dismissListener = listener;
   }
}
