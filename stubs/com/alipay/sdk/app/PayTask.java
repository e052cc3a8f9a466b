// Stand-in for the Alipay payment SDK (com.alipay.sdk), which no registry serves. No payment can be
// made here: every order answers unpaid, with the SDK's "cancelled by user" status 6001.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={};result={}";
    }
}
