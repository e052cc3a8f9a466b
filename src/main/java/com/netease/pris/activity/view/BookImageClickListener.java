/*
 * Callback that reports a selection's screen rectangle, text, xpath and whether it came from an
 * image menu.
 */
package com.netease.pris.activity.view;

import android.graphics.Rect;

public interface BookImageClickListener {

    void onSelection(Rect screenRect, String text, String xpath, boolean fromImageMenu);
}
