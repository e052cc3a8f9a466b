/*
 * Callback that receives the index a slider settles on after release.
 */
package com.netease.library.ui.readbook.view;

public interface OnSelectListener {
    void onSelect(int position);
}
