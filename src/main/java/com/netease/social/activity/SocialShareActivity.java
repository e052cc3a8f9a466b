package com.netease.social.activity;

import com.netease.framework.BaseActivity;

public class SocialShareActivity extends BaseActivity {
}
