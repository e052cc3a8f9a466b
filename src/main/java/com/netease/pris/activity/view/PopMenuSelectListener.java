package com.netease.pris.activity.view;

/**
 * 点击PopMenu中某一项之后的listener
 * 用于定义菜单项点击时需要处理的事情，通过switch进行不同的处理
 * 
 */
public interface PopMenuSelectListener
{
    /**
     * 菜单项的结果处理
     * 
     * @param which 所点击的菜单项
     */
    public void onItemSelected(int which);
}
