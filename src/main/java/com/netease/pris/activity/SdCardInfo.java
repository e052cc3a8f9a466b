/*
 * Holds one storage volume's display name, its formatted total and free sizes, its path and
 * whether it is the selected one, for SdCardAdapter rows.
 */
package com.netease.pris.activity;

class SdCardInfo {
    public boolean selected;

    public String name;

    public String totalSizeText;

    public String freeSizeText;

    public String path;
}
