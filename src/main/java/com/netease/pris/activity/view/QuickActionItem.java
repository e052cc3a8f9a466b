/*
 * One menu entry: the action id reported to the listener and the label, which toString also
 * returns.
 */
package com.netease.pris.activity.view;

class QuickActionItem {
    final QuickActionsPopup menu;

    int id;
    String label;

    public QuickActionItem(QuickActionsPopup menu, int id, String label) {
        this.menu = menu;
        this.id = id;
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
