/*
 * Callback that receives the old and the new PagerAdapter of an adapter change.
 */
package com.netease.comic.view;

import android.support.v4.view.PagerAdapter;

interface OnAdapterChangedListener
{
    void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter);
}
