package com.netease.ad;

import android.widget.FrameLayout;

public class AdView extends FrameLayout {
}
