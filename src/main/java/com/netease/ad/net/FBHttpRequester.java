package com.netease.ad.net;

public abstract class FBHttpRequester {
}
