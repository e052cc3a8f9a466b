/*
 * Callback that receives the keyword string of a clicked search suggestion.
 */
package com.netease.pris.mall.widget;

public interface OnItemClickListener
{
    public void onItemClick(String key);
}
