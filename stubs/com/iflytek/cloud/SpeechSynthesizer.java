// Stand-in for iFlytek's speech SDK (com.iflytek.cloud, not served): its text-to-speech synthesizer,
// here spoken through the platform's android.speech.tts.TextToSpeech; with no engine it reports 21001.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SpeechSynthesizer {
    /** no engine (or voice) is installed for local synthesis */
    public static final int ERROR_ENGINE_NOT_INSTALLED = 21001;

    private final TextToSpeech tts;
    private final Map<String, String> params = new HashMap<String, String>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ready;
    private int utteranceSeq;
    private String currentUtterance;
    private SynthesizerListener currentListener;

    private SpeechSynthesizer(Context context, final InitListener initListener) {
        tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ready = status == TextToSpeech.SUCCESS;
                if (initListener != null) {
                    initListener.onInit(ready ? 0 : ERROR_ENGINE_NOT_INSTALLED);
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(final String utteranceId) {
                post(utteranceId, new Runnable() {
                    public void run() {
                        currentListener.onSpeakBegin();
                    }
                });
            }

            @Override
            public void onRangeStart(final String utteranceId, final int start, final int end, int frame) {
                post(utteranceId, new Runnable() {
                    public void run() {
                        // Percent stays 0 while the platform engine reports word ranges and
                        // becomes 100 only in onDone, unlike iFlytek's synthesizer, which reports
                        // the spoken share of the text as playback goes on.
                        currentListener.onSpeakProgress(0, start, end);
                    }
                });
            }

            @Override
            public void onDone(final String utteranceId) {
                post(utteranceId, new Runnable() {
                    public void run() {
                        SynthesizerListener listener = currentListener;
                        currentListener = null;
                        listener.onSpeakProgress(100, 0, 0);
                        listener.onCompleted(null);
                    }
                });
            }

            @Override
            public void onError(final String utteranceId) {
                post(utteranceId, new Runnable() {
                    public void run() {
                        SynthesizerListener listener = currentListener;
                        currentListener = null;
                        listener.onCompleted(new SpeechError(20001, "synthesis failed"));
                    }
                });
            }
        });
    }

    private void post(final String utteranceId, final Runnable r) {
        handler.post(new Runnable() {
            public void run() {
                if (utteranceId.equals(currentUtterance) && currentListener != null) {
                    r.run();
                }
            }
        });
    }

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    /** @return 0 when speaking started, else an error code */
    public int startSpeaking(String text, SynthesizerListener listener) {
        if (!ready) {
            return ERROR_ENGINE_NOT_INSTALLED;
        }
        currentUtterance = "u" + (++utteranceSeq);
        currentListener = listener;
        Bundle bundle = new Bundle();
        String stream = params.get("stream_type");
        if (stream != null) {
            bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, Integer.parseInt(stream));
        }
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, bundle, currentUtterance) != TextToSpeech.SUCCESS) {
            currentListener = null;
            return ERROR_ENGINE_NOT_INSTALLED;
        }
        return 0;
    }

    public void stopSpeaking() {
        currentListener = null;
        currentUtterance = null;
        tts.stop();
    }

    public boolean destroy() {
        stopSpeaking();
        tts.shutdown();
        return true;
    }

    public boolean setParameter(String key, String value) {
        if ("params".equals(key) && value == null) {
            params.clear();
            return true;
        }
        params.put(key, value);
        // Before the platform engine finishes initialising, speed and voice_name are only stored
        // in params and are never applied afterwards, because onInit does not read params and
        // startSpeaking reads back only stream_type; iFlytek's synthesizer honours parameters set
        // before it speaks.
        if (!ready) {
            return true;
        }
        if ("speed".equals(key) && value != null) {
            // 0..100 with 50 the normal rate
            tts.setSpeechRate(Integer.parseInt(value) / 50f);
        } else if ("voice_name".equals(key) && value != null) {
            Set<Voice> voices = tts.getVoices();
            if (voices != null) {
                for (Voice voice : voices) {
                    if (voice.getName().equals(value)) {
                        tts.setVoice(voice);
                    }
                }
            }
        }
        return true;
    }

    public String getParameter(String key) {
        if ("local_speakers".equals(key)) {
            StringBuilder sb = new StringBuilder();
            Set<Voice> voices = ready ? tts.getVoices() : null;
            if (voices != null) {
                for (Voice voice : voices) {
                    if (sb.length() > 0) {
                        sb.append(';');
                    }
                    sb.append(voice.getName());
                }
            }
            return sb.toString();
        }
        return params.get(key);
    }
}
