/*
 * Listens for message-center count changes and, when a change arrives with status 0 and type 1,
 * asks the message-center manager to schedule a refresh.
 */
package com.netease.social.widget;

import com.netease.pris.msgcenter.CountListener;
import com.netease.pris.msgcenter.MessageCenterData;
import com.netease.pris.msgcenter.MsgCenterManager;

class MsgEventHandler implements CountListener {
    private final SocialMessageView owner;

    MsgEventHandler(SocialMessageView owner) {
        this.owner = owner;
    }

    @Override
    public void onCountsChanged(MessageCenterData data) {
        if (data.status == 0 && data.type == 1) {
            MsgCenterManager.getInstance().scheduleRefreshWithSource(-1, 2);
        }
    }
}
