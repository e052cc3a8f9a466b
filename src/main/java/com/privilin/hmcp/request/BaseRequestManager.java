package com.privilin.hmcp.request;

import android.content.Context;

import com.privilin.hmcp.listeners.HmcpPlayerListener;

/**
 * What every request manager holds: its context and the listener that hears of the session.
 */
public class BaseRequestManager {
    protected final Context context;
    protected HmcpPlayerListener messageListener;

    public BaseRequestManager(Context context) {
        this.context = context;
    }

    public void setMessageListener(HmcpPlayerListener listener) {
        this.messageListener = listener;
    }
}
