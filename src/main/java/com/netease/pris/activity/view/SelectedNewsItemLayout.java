/*
 * Shows one news item whose drop toggle expands or collapses a no-interest panel, and whose panel
 * click dislikes the article. The adapter holds the id of the single expanded article through
 * getQuery and setQuery. Checking this item's toggle collapses any other expanded item, records
 * this article's id and expands this panel, while unchecking clears the id. checkItem and
 * uncheckItem restore the toggle state without firing the listener and without animation.
 * setArticle and setAdapter must be called before the user taps the toggle.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.PrisTaskManager;
import com.netease.pris.activity.adapter.FeedArticleCursorAdapter;
import com.netease.pris.activity.adapter.FeedNewsItemHolder;
import com.netease.pris.atom.data.Article;

public class SelectedNewsItemLayout extends LinearLayout implements View.OnClickListener, OnViewStateListener {
   private ViewGroup noInterestLayout;
   private Article article;
   /**
    * Height of the panel in pixels when expanded, read from a dimension resource in the
    * constructor.
    */
   private int dimenSize = 0;
   private int position = -1;
   private FeedArticleCursorAdapter adapter;
   /**
    * Package-visible so the animation listener can block it while the panel animates.
    */
   CheckedDropView checkedDropView;


   public SelectedNewsItemLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.dimenSize = context.getResources().getDimensionPixelSize(R.dimen.no_interest_layout_dimen_size);
   }

   public SelectedNewsItemLayout(Context context) {
      this(context, (AttributeSet)null);
   }

   @Override
   protected void onFinishInflate() {
      super.onFinishInflate();
      this.noInterestLayout = (ViewGroup)this.findViewById(R.id.no_interest_layout);
      this.checkedDropView = (CheckedDropView)this.findViewById(R.id.more);
      this.checkedDropView.setOnCheckedChangeListener(this);
      this.noInterestLayout.setOnClickListener(this);
   }

   @Override
   public void onViewStateChanged(View view, boolean checked) {
      // Without an adapter the toggle change is ignored. With one, article must already be set,
      // because its id is read here.
      if(this.adapter != null) {
         if(checked) {
            // collapse the item that is currently expanded before expanding this one
            String expandedId = this.adapter.getQuery();
            FeedNewsItemHolder holder;
            if(expandedId != null) {
               holder = this.adapter.findHolderByArticleId(expandedId);
            } else {
               holder = null;
            }

            // The other item is collapsed and its toggle icon reset before this id is stored and
            // this panel expanded, so only this item stays recorded as expanded.
            if(holder != null) {
               this.animateVisibility(holder.noInterestLayout, false, true);
               this.adapter.setQuery(this.article.getId());
               holder.moreButton.setCheckedUpdateIcon(false);
               this.animateVisibility(this.noInterestLayout, true, true);
            } else {
               this.animateVisibility(this.noInterestLayout, true, true);
               this.adapter.setQuery(this.article.getId());
            }
         } else {
            this.adapter.setQuery((String)null);
            this.animateVisibility(this.noInterestLayout, false, true);
            return;
         }
      }

   }

   @Override
   public void onClick(View view) {
      switch(view.getId()) {
      case R.id.no_interest_layout:
         if(this.article != null) {
            ToastUtils.showToast(this.getContext(), R.string.delete_unlike_article_toast_text);
            PrisTaskManager.getInstance().dislikeHeadlineArticle(this.article.getId());
         }
      default:
      }
   }

   public void setArticle(Article article) {
      this.article = article;
   }

   public void setAdapter(FeedArticleCursorAdapter adapter) {
      this.adapter = adapter;
   }

   public void checkItem() {
      // The listener is detached around setChecked, so setting the state here does not run
      // onViewStateChanged and does not change the adapter's expanded id.
      this.checkedDropView.setOnCheckedChangeListener(null);
      this.checkedDropView.setChecked(true);
      this.checkedDropView.setOnCheckedChangeListener(this);
      this.animateVisibility(this.noInterestLayout, true, false);
   }

   public void uncheckItem() {
      this.checkedDropView.setOnCheckedChangeListener(null);
      this.checkedDropView.setChecked(false);
      this.checkedDropView.setOnCheckedChangeListener(this);
      this.animateVisibility(this.noInterestLayout, false, false);
   }

   private void animateVisibility(View view, boolean show, boolean animate) {
      int visibility = View.VISIBLE;
      if(animate) {
         // The animation gets 0 and dimenSize as its height bounds, together with the show flag.
         HeightAnimation animation = new HeightAnimation(this, view, 0, this.dimenSize, show);
         animation.setAnimationListener(new SelectedNewsItemLayout$1(this, show, view));
         if(show) {
            // A panel being shown is set to zero height and made visible first, so it is visible
            // and starts from zero height when the animation begins.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = 0;
            view.setVisibility(View.VISIBLE);
         }

         view.startAnimation(animation);
      } else {
         if(!show) {
            visibility = View.GONE;
         }

         view.setVisibility(visibility);
      }
   }
}
