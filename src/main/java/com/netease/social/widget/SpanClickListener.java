package com.netease.social.widget;

public interface SpanClickListener {
}
