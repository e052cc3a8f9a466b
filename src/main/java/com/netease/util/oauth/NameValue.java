package com.netease.util.oauth;

import org.apache.http.message.BasicNameValuePair;

/**
 * One OAuth or request parameter.
 */
public class NameValue extends BasicNameValuePair {

    public NameValue(String name, String value) {
        super(name, value);
    }
}
