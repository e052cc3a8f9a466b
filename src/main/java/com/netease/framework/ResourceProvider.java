/*
 * A lookup contract that maps a base resource id to a skin's drawable, color, color list or id,
 * implemented by InternalResourceProvider and PackageSkin.
 */
package com.netease.framework;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public interface ResourceProvider {
    Drawable getDrawable(int id) throws Resources.NotFoundException;

    ColorStateList getColorStateList(int id) throws Resources.NotFoundException;

    int getColor(int id) throws Resources.NotFoundException;

    int getResourceId(int id);
}
