// Stand-in for the Baidu TTS SDK (com.baidu.tts, not served by any registry): a synthesis error.
package com.baidu.tts.client;

/**
 * 合成出错时回调给 SpeechSynthesizerListener.onError 的错误
 */
public class SpeechError {
    public int code;
    public String description;

    public SpeechError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "(" + code + ")" + description;
    }
}
