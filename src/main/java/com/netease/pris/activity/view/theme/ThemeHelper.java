package com.netease.pris.activity.view.theme;

import android.app.Activity;
import android.view.View;

import com.netease.framework.SkinManager;

/**
 * Applies the current skin to an activity's window: its views are reskinned once the window is
 * shown (an activity calls this again after the user switches skins).
 */
public class ThemeHelper {

    public static void applyTheme(final Activity activity, boolean apply) {
        if (!apply) {
            return;
        }
        final View decor = activity.getWindow().getDecorView();
        if (decor.getWindowToken() != null) {
            SkinManager.getInstance(activity).applyForWindow(decor.getWindowToken());
        } else {
            decor.post(new Runnable() {
                @Override
                public void run() {
                    if (decor.getWindowToken() != null) {
                        SkinManager.getInstance(activity).applyForWindow(decor.getWindowToken());
                    }
                }
            });
        }
    }
}
