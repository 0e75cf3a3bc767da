// Stand-in for the Baidu TTS SDK (com.baidu.tts, not served by any registry): the synthesis callbacks.
package com.baidu.tts.client;

/**
 * 合成回调，均在SDK的工作线程里调用。
 * 每次 synthesize 依次回调 onSynthesizeStart、若干次 onSynthesizeDataArrived、onSynthesizeFinish；
 * 出错时回调 onError，不再回调 onSynthesizeFinish。
 */
public interface SpeechSynthesizerListener {
    /**
     * 开始合成
     */
    void onSynthesizeStart(String utteranceId);

    /**
     * 合成数据，16K采样率、16bit、单声道的PCM；progress 为已合成到的文字位置
     */
    void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress);

    /**
     * 合成结束，本句的数据都已回调
     */
    void onSynthesizeFinish(String utteranceId);

    /**
     * 合成出错
     */
    void onError(String utteranceId, SpeechError speechError);
}
