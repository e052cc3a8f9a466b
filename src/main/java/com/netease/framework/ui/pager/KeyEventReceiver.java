/*
 * Turns a broadcast into a KeyEvent for the page's onKeyEvent. Missing "action" or "code" extras
 * default to a key-up of BACK, so a bare broadcast acts like a back press.
 */
package com.netease.framework.ui.pager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

class KeyEventReceiver extends BroadcastReceiver
{
    final BasePage page;

    KeyEventReceiver(BasePage view)
    {
        super();
        this.page = view;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        int action = intent.getIntExtra("action", KeyEvent.ACTION_UP);
        int code = intent.getIntExtra("code", KeyEvent.KEYCODE_BACK);
        KeyEvent event = new KeyEvent(action, code);
        page.onKeyEvent(event);
    }
}
