package com.netease.ad.net;

public interface IAdResponseListener {
}
