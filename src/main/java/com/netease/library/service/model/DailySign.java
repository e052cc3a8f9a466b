/*
 * Copies the result code and sign state out of the JSON reply; fastjson's getIntValue gives 0 for
 * a missing key.
 */
package com.netease.library.service.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 签到结果
 */
public class DailySign {

    //结果码，0 为成功
    private int resCode;
    //签到状态，1 为已签到
    private int signState;

    public DailySign(JSONObject json) {
        resCode = json.getIntValue("resCode");
        signState = json.getIntValue("signState");
    }
}
