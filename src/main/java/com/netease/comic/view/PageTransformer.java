/*
 * Callback that lets an implementation alter a page view according to a float position.
 */
package com.netease.comic.view;

import android.view.View;

public abstract interface PageTransformer
{
    public abstract void transformPage(View page, float position);
}
