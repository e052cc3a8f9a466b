/*
 * Pairs a share text with its id; in the update guide, PRISGuideAdapter reports each pair as a
 * share when the share box is checked.
 */
package com.netease.pris.activity;

class GuideShareItem {
    final PRISActivityGuide guide;
    private String text;
    private int id;

    public GuideShareItem(PRISActivityGuide guide, String text, int id) {
        this.guide = guide;
        this.text = text;
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public int getId() {
        return id;
    }

}
