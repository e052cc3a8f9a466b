/*
 * Callback a row fires after its labels are measured, used to chain rows.
 */
package com.netease.pris.mall.widget;

interface OnLayoutDoneListener
{
    public void onLayoutDone();
}
