/*
 * Holds, unchanged after construction, the values MyKxSyntherizer needs to start the speech
 * engine: the app id, the key pair, the synthesis mode, the initial parameters and the listener
 * that receives synthesized audio. It only stores and returns them, and checks none of them.
 */
package com.yc.meetingrecord.baidu.control;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

/**
 * 合成引擎的初始化参数
 */
public class InitConfigKx {
    private String appId;
    private String appKey;
    private String secretKey;
    private TtsMode ttsMode;
    /**
     * 初始化时的合成参数，如音量、语速、音调
     */
    private Map<String, String> params;
    private SpeechSynthesizerListener listener;

    /**
     * params may be null, in which case MyKxSyntherizer.setParams applies nothing.
     */
    public InitConfigKx(String appId, String appKey, String secretKey, TtsMode ttsMode,
                        Map<String, String> params, SpeechSynthesizerListener listener) {
        this.appId = appId;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.ttsMode = ttsMode;
        this.params = params;
        this.listener = listener;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public TtsMode getTtsMode() {
        return ttsMode;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public SpeechSynthesizerListener getListener() {
        return listener;
    }
}
