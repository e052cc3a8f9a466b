package com.netease.ad.net;

/**
 * Body of a post to the ad server. The stand-in sends the JSON as it is.
 */
public class SecretJson {

    public static String getPostDataEx(String json, boolean compress) {
        return json;
    }
}
