// Stand-in for iFlytek's speech SDK (com.iflytek.cloud, not served): told when the synthesizer is ready.
package com.iflytek.cloud;

public interface InitListener {
    /** code 0 when the engine is ready, else an error code */
    void onInit(int code);
}
