package com.netease.ad.response;

public class AdResponse {
}
