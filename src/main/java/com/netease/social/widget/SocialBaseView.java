/*
 * Abstract LinearLayout base for social screens, declaring refresh, intent binding and handling,
 * state restore, show and hide, release and destroy hooks that each concrete subclass must
 * implement.
 */
package com.netease.social.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

public abstract class SocialBaseView extends LinearLayout {

    public SocialBaseView(Context context) {
        super(context);
    }

    public abstract void refresh();
    public abstract void bindIntent(Intent intent);
    public abstract void restoreState(Bundle savedInstanceState);
    public abstract void release();
    public abstract void handleIntent(Intent intent);
    public abstract void onShow();
    public abstract void onHide();
    public abstract void onDestroy();
}
