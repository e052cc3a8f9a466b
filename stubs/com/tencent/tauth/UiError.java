// Stand-in for the Tencent open SDK (com.tencent.tauth): an error reported to IUiListener.
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
