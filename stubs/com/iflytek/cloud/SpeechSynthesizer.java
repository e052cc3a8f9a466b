// Stand-in for the iFlytek speech SDK (not served): a speech engine, plain. No engine is installed on this machine, so
// initialisation reports ERROR_ENGINE_NOT_INSTALLED and speaking fails with that code.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class SpeechSynthesizer {
    public static final int ERROR_ENGINE_NOT_INSTALLED = 21001;

    private final Map<String, String> params = new HashMap<String, String>();

    private SpeechSynthesizer() {
    }

    public static SpeechSynthesizer createSynthesizer(Context context, final InitListener listener) {
        SpeechSynthesizer synthesizer = new SpeechSynthesizer();
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onInit(ERROR_ENGINE_NOT_INSTALLED);
                }
            });
        }
        return synthesizer;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
        } else {
            params.put(key, value);
        }
        return true;
    }

    public String getParameter(String key) {
        return params.get(key);
    }

    public int startSpeaking(String text, SynthesizerListener listener) {
        if (listener != null) {
            listener.onCompleted(new SpeechError(ERROR_ENGINE_NOT_INSTALLED, "speech engine not installed"));
        }
        return ERROR_ENGINE_NOT_INSTALLED;
    }

    public void pauseSpeaking() {
    }

    public void resumeSpeaking() {
    }

    public void stopSpeaking() {
    }

    public boolean isSpeaking() {
        return false;
    }

    public boolean destroy() {
        params.clear();
        return true;
    }
}
