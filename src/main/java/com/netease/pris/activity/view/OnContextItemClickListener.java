/*
 * Callback that receives the numeric command chosen in a context popup.
 */
package com.netease.pris.activity.view;

/**
 * @package com.netease.pris.activity.view
 */

public interface OnContextItemClickListener {

    public void onItemSelected(int type);
    
}
