package com.netease.ad.net;

public class SecretJson {
}
