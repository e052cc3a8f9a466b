/*
 * Single-method hook that ContentViewFactory registers on AdAction to toggle a view's shadow.
 */
package com.netease.ad.document;

interface FirstClickCallBack {
    public void onFirstClick();
}
