/*
 * Holds, for one view, the resource ids of thirteen skinnable attributes together with the
 * SkinManager they belong to. Each field is a plain int with a getter and a setter and no lookups,
 * checks or side effects. An attribute that was never set keeps Java's default of 0, so a reader
 * can test each getter against 0 before resolving the id through the manager.
 */
package com.netease.framework;

/**
 * The skinnable resource ids one view was inflated with (0 where the attribute was not set), kept
 * so SkinManager can re-resolve them when the skin changes.
 */
public class ViewSkinAttrs {

    /**
     * Fixed at construction and never replaced; it has no getter, so only code in this package can
     * read it.
     */
    final SkinManager manager;

    /**
     * Each id field starts at 0 and changes only through its own setter.
     */
    private int background;
    private int textColor;
    private int hintColor;
    /**
     * Four ids for the top, bottom, left and right sides, stored separately so each side can be
     * set or left at 0 on its own.
     */
    private int topDrawable;
    private int bottomDrawable;
    private int leftDrawable;
    private int rightDrawable;
    private int divider;
    private int childDivider;
    private int imageSrc;
    private int button;
    private int cpbColor;
    private int chpColor;

    public ViewSkinAttrs(SkinManager manager) {
        this.manager = manager;
    }

    public int getBackground() {
        return background;
    }

    /**
     * Stores the id exactly as given; passing 0 returns the attribute to the not-set state, and
     * nothing is applied to any view here.
     */
    public void setBackground(int background) {
        this.background = background;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getHintColor() {
        return hintColor;
    }

    public void setHintColor(int hintColor) {
        this.hintColor = hintColor;
    }

    public int getTopDrawable() {
        return topDrawable;
    }

    public void setTopDrawable(int topDrawable) {
        this.topDrawable = topDrawable;
    }

    public int getBottomDrawable() {
        return bottomDrawable;
    }

    public void setBottomDrawable(int bottomDrawable) {
        this.bottomDrawable = bottomDrawable;
    }

    public int getLeftDrawable() {
        return leftDrawable;
    }

    public void setLeftDrawable(int leftDrawable) {
        this.leftDrawable = leftDrawable;
    }

    public int getRightDrawable() {
        return rightDrawable;
    }

    public void setRightDrawable(int rightDrawable) {
        this.rightDrawable = rightDrawable;
    }

    public int getDivider() {
        return divider;
    }

    public void setDivider(int divider) {
        this.divider = divider;
    }

    public int getChildDivider() {
        return childDivider;
    }

    public void setChildDivider(int childDivider) {
        this.childDivider = childDivider;
    }

    public int getImageSrc() {
        return imageSrc;
    }

    public void setImageSrc(int imageSrc) {
        this.imageSrc = imageSrc;
    }

    public int getButton() {
        return button;
    }

    public void setButton(int button) {
        this.button = button;
    }

    public int getCpbColor() {
        return cpbColor;
    }

    public void setCpbColor(int cpbColor) {
        this.cpbColor = cpbColor;
    }

    public int getChpColor() {
        return chpColor;
    }

    public void setChpColor(int chpColor) {
        this.chpColor = chpColor;
    }
}
