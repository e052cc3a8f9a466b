/*
 * Callback for a category choice, passing its index, the RecomCategory and whether the user
 * triggered it.
 */
package com.netease.pris.activity.view;

import com.netease.pris.atom.data.RecomCategory;

public interface OnCategorySelectedListener {
    void onCategorySelected(int index, RecomCategory type, boolean userTriggered);
}
