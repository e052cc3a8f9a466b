package com.netease.social.widget;

import android.text.style.ClickableSpan;

public class ContentSpan extends ClickableSpan {
}
