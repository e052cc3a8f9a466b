package com.netease.pris.activity.view;

import android.view.View;

/**
 * 自定义PopMenu的一些事件监听的interface
 * 
 * 
 */
public interface PopMenuRemoveListener
{
    /**
     * 当pop menu被移除时需要执行的操作，类似于Dismiss时调用
     * 
     * @param popMenu
     */
    public void onRemoved(View popMenu);
}
