/*
 * Lists the ways ImageFitter can fit an image; FIT_HEAD is the only one.
 */
package com.netease.pris.activity.view.styleview;

public enum FitMode {
	FIT_HEAD
}
