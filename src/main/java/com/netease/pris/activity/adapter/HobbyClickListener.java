package com.netease.pris.activity.adapter;

/**
 * Receives taps on hobby labels from HobbyAdapter.
 */
public interface HobbyClickListener {

	/**
	 * 点击列表项
	 * @param position 点击的位置
	 * @param showClose 点击列表 我的爱好是true 猜你喜欢是false
	 */
	public void onHobbyClick(int position, Boolean showClose);
}
