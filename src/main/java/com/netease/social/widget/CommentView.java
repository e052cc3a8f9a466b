package com.netease.social.widget;

import android.widget.FrameLayout;

public class CommentView extends FrameLayout {
}
