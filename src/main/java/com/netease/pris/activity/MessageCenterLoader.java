/*
 * Builds message center state from MsgCenterManager on a loader's background thread.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.netease.pris.msgcenter.MessageCenterData;
import com.netease.pris.msgcenter.MsgCenterManager;

class MessageCenterLoader extends AsyncTaskLoader<MessageCenterData> {
    /**
     * Called off the UI thread; each load returns whatever buildState gives at that moment.
     */
    @Override
    public MessageCenterData loadInBackground() {
        return loadMessageCenter();
    }
    
    public MessageCenterLoader(Context context) {
        super(context);
    }

    public MessageCenterData loadMessageCenter(){
        return MsgCenterManager.getInstance().buildState(); 
    }   

}
