package com.netease.pris.activity.view;

/**
 * Told which item of the reader's selection menu was picked (0 copy, 1 note, ...).
 */
public interface SelectMenuListener {
    void onSelectMenuItemClick(int id);
}
