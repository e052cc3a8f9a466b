package com.netease.social.activity.action;

import android.widget.ImageView;
import android.widget.TextView;

/**
* 带图标和文本的组件
*/
class TitleIconHolder {
    ImageView icon;
    TextView title;
    final CacheTabUri parent;

    TitleIconHolder(CacheTabUri target){
        this.parent = target;
    }
}
