/*
 * Builds the long-press menu for a comment row. It takes the comment from the adapter and stores
 * it in selectedComment for the menu item handler. It offers copy, plus delete when the comment's
 * user id equals the current display name.
 */
package com.netease.pris.activity;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.netease.juvpris.R;
import com.netease.service.task.ServiceFacade;

class SubsInfoActivity$13 implements View.OnCreateContextMenuListener {
    final SubsInfoActivity activity;

    SubsInfoActivity$13(SubsInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo contextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Position 0 is the detail header added in initViews, so list position 3 maps to comment
        // index 2; the header and any footer row fall outside the range and get no menu.
        int index = contextMenuInfo.position - 1;
        if (index >= 0 && index < activity.commentAdapter.getCount()) {
            activity.selectedComment = activity.commentAdapter.getComment(index);
            if (activity.selectedComment != null) {
                menu.setHeaderTitle(activity.context.getString(R.string.talk_item_operate));
                menu.add(0, 0, 0, activity.context.getString(R.string.operate_copy))
                        .setOnMenuItemClickListener(activity.menuItemListener);
                if (activity.selectedComment.getUserId().equals(ServiceFacade.getInstance().getDisplayName())) {
                    menu.add(0, 1, 0, activity.context.getString(R.string.operate_delete))
                            .setOnMenuItemClickListener(activity.menuItemListener);
                }
            }
        }
    }
}
