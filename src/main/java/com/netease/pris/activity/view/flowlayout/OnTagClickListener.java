package com.netease.pris.activity.view.flowlayout;

import android.view.View;

/**
 * Told which tag of a TagFlowLayout was clicked.
 */
public interface OnTagClickListener {
    boolean onTagClick(View view, int position, FlowLayout parent);
}
