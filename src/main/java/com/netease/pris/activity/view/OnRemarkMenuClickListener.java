/*
 * Callback that receives the numeric command of a tapped remark menu item.
 */
package com.netease.pris.activity.view;

/**
 * @package com.netease.pris.activity.view
 */

public interface OnRemarkMenuClickListener {

    public void onMenuItemClick(int type);

}
