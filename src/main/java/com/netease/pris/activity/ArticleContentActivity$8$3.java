/*
 * Handles a choice in the correction list. It closes the menu popup if it is still open, submits
 * the correction text found at the chosen position, and confirms with a toast.
 */
package com.netease.pris.activity;

import com.netease.b.subscribe.ToastUtils;
import com.netease.juvpris.R;
import com.netease.pris.activity.dialog.ListDialogListener;

class ArticleContentActivity$8$3 implements ListDialogListener {
    final ArticleContentActivity$8 this$1;

    ArticleContentActivity$8$3(ArticleContentActivity$8 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onItemSelected(int position) {
        if (this.this$1.this$0.mMoreButton.isSelected() && this.this$1.this$0.mMenuPopup != null) {
            this.this$1.this$0.mMenuPopup.dismiss();
        }
        // position indexes the same string array the list dialog was built from, so it stays
        // inside that array.
        this.this$1.this$0.submitCorrection(this.this$1.this$0.mContext.getResources().getStringArray(R.array.article_correction_selections)[position]);
        ToastUtils.showToast(this.this$1.this$0.mContext, R.string.article_correction_success);
    }
}
