/*
 * Receives one Alipay share outcome, keyed by the transaction that send returned.
 */
package com.netease.pris.apshare;

/**
 * 支付宝分享结果，参数为分享时返回的 transaction。
 */
public interface ShareResultListener {

    void onSuccess(String transaction);

    void onFailure(String transaction, String errorMessage);
}
