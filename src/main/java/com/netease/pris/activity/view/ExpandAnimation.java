/*
 * Animates a view's height between two values while keeping an ExpandableTextView's text clipped
 * to match and fading it toward full opacity. Each frame sets the target's layout height, requests
 * layout, and gives the text a max height reduced by the text view's shrinkDistance.
 */
package com.netease.pris.activity.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandAnimation extends Animation {

    private final View target;
    private final int startHeight;
    private final int endHeight;
    final ExpandableTextView textView;

    public ExpandAnimation(ExpandableTextView textview, View target, int startHeight, int endHeight) {
        this.textView = textview;
        this.target = target;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
        this.setDuration(textview.animDuration);
    }

    @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {

        // Linear blend: start 100, end 300 at interpolatedTime 0.5 gives 200, so the text max
        // height becomes 200 minus shrinkDistance.
        int newHeight = (int) (startHeight + (endHeight - startHeight)
                * interpolatedTime);
        textView.expandableText.setMaxHeight(newHeight - textView.shrinkDistance);

        // The fade is skipped when animAlpha is already 1, because the blend would stay at 1.
        if(Float.compare(textView.animAlpha, 1f) !=0) {
            ExpandableTextView.setViewAlpha(textView.expandableText, textView.animAlpha + ((1f - textView.animAlpha)* interpolatedTime));
        }
        target.getLayoutParams().height = newHeight;
        target.requestLayout();

  }

  @Override
  public void initialize(int width, int height, int parentWidth, int parentHeight) {
    super.initialize(width, height, parentWidth, parentHeight);

  }

  @Override
  public boolean willChangeBounds() {
    // Returning true tells the framework that this animation changes the target's bounds.
    return true;
  }

}
