package com.netease.pris.image;

public class GuideShareTracker {
}
