package com.netease.ad.widget;

import android.widget.FrameLayout;

public class ShadowView extends FrameLayout {
}
