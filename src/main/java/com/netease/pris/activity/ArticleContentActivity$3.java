/*
 * Touch listener that hides the captured sub-layout as soon as the view it is attached to is
 * touched.
 */
package com.netease.pris.activity;

import android.view.MotionEvent;
import android.view.View;

class ArticleContentActivity$3 implements View.OnTouchListener {
    final ArticleContentActivity this$0;
    final View val$articleSubLayout;

    ArticleContentActivity$3(ArticleContentActivity this$0, View view) {
        this.this$0 = this$0;
        this.val$articleSubLayout = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.val$articleSubLayout.setVisibility(View.GONE);
        // Returning false leaves the event unconsumed, so the touched view still handles it
        // normally.
        return false;
    }
}
