/*
 * Does the same steps for DialogHelper's generic picker. The index which becomes a mode name, and
 * that name is shown under the picture-mode item and sent to tracking before onPicModeChanged
 * runs.
 */
package com.netease.pris.activity;

import android.content.DialogInterface;
import android.widget.TextView;

import com.netease.b.subscribe.DialogHelper;
import com.netease.juvpris.R;
import com.netease.pris.stat.EventTracker;

class ArticleContentActivity$8$2 implements DialogInterface.OnClickListener {
    final ArticleContentActivity$8 this$1;

    ArticleContentActivity$8$2(ArticleContentActivity$8 this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((TextView) this.this$1.this$0.mPicModeItem.findViewById(R.id.text_pic_mode_desc)).setText(DialogHelper.getPicDownloadModeName(this.this$1.this$0.mContext, which));
        EventTracker.trackArdGprsMode(DialogHelper.getPicDownloadModeName(this.this$1.this$0.mContext, which));
        this.this$1.this$0.onPicModeChanged();
    }
}
