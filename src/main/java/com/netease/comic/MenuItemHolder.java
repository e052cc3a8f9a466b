/*
 * Holds one menu cell's icon and label views; it is stored as the cell's tag so a recycled view
 * can be rebound without lookups.
 */
package com.netease.comic;

import android.widget.ImageView;
import android.widget.TextView;

class MenuItemHolder {
    public ImageView icon;

    public TextView label;
}
