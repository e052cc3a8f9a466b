package com.netease.ad.widget;

import android.widget.TextView;

public class HScrollTextView extends TextView {
}
