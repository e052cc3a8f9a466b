package com.privilin.hmcp.beans;

/**
 * A game recommended for download, shown in the prompt view.
 */
public class RecommendInfo {
    public String gameTitle;
    public String gameSize;
    public String downloadTips;
    public String downloadButtonTitle;
    public String downloadUrl;
    public android.graphics.Bitmap mImageIcon;
}
