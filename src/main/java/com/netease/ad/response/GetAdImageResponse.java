package com.netease.ad.response;

public class GetAdImageResponse {
}
