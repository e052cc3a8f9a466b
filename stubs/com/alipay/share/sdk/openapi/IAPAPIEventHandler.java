// Stand-in for the Alipay share SDK (com.alipay.share.sdk): receiver of requests and responses.
package com.alipay.share.sdk.openapi;

public interface IAPAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
