package com.netease.ad.widget;

import android.widget.FrameLayout;

public class SpotAdView extends FrameLayout {
}
