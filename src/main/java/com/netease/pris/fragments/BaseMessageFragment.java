/*
 * Holds the state shared by message-list fragments: the notification data, a loading flag and the
 * message source. The constructor takes the source from the MsgCenterManager listener, and
 * setMessageSource can later replace it.
 */
package com.netease.pris.fragments;

import com.netease.pris.msgcenter.MessageCenterData;
import com.netease.pris.msgcenter.MsgCenterManager;
import com.netease.pris.social.data.UserNotificationInfo;

public class BaseMessageFragment extends RefreshableFragment
{
    public UserNotificationInfo data;
    public boolean loading = false;
    public void reset() {
    }
    
    public void setMessageSource(MessageCenterData data) {
        messageSource = data;
    }
    public MessageCenterData messageSource;
    
    public BaseMessageFragment() {
        messageSource = MsgCenterManager.getInstance().getListener();
    }

    
}
