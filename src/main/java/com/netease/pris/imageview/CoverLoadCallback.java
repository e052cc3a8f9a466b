package com.netease.pris.imageview;

public interface CoverLoadCallback {
}
