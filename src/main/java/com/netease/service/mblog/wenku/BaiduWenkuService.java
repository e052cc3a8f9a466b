package com.netease.service.mblog.wenku;

public class BaiduWenkuService {
}
