/*
 * Acts on the comment context menu: item 0 copies the selected comment's text, and item 1 requests
 * its deletion and records the request id.
 */
package com.netease.pris.activity;

import android.text.ClipboardManager;
import android.view.MenuItem;

import com.netease.pris.social.SocialTaskManager;

class SubsInfoActivity$14 implements MenuItem.OnMenuItemClickListener {
    final SubsInfoActivity activity;

    SubsInfoActivity$14(SubsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 0:
                ClipboardManager clip = (ClipboardManager) activity.context.getSystemService("clipboard");
                clip.setText(activity.selectedComment.getComment());
                break;
            case 1:
                // The delete callbacks in the social handler act only if this id is in
                // pendingRequestIds.
                activity.requestId = SocialTaskManager.deleteCommentRequest(activity.subscribe.getId(), 1, activity.selectedComment.getCommentId());
                activity.pendingRequestIds.add(new Integer(activity.requestId));
                break;
            default:
                break;
        }
        return true;
    }
}
