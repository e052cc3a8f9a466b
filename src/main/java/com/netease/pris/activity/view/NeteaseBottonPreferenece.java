package com.netease.pris.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.preference.Preference;

/**
 * A settings row that acts as a button (switching off the account): it holds no value and only
 * reports clicks.
 */
public class NeteaseBottonPreferenece extends Preference {

    public NeteaseBottonPreferenece(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setPersistent(false);
    }

    public NeteaseBottonPreferenece(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPersistent(false);
    }

    public NeteaseBottonPreferenece(Context context) {
        super(context);
        setPersistent(false);
    }
}
