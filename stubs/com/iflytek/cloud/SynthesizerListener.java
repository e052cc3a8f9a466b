// Stand-in for iFlytek's speech SDK (com.iflytek.cloud, not served): progress of one spoken text.
package com.iflytek.cloud;

public interface SynthesizerListener {
    void onSpeakBegin();

    /** beginPos and endPos: the characters of the text being spoken */
    void onSpeakProgress(int percent, int beginPos, int endPos);

    /** error is null when the whole text was spoken */
    void onCompleted(SpeechError error);
}
