// Stand-in for the Baidu TTS SDK (com.baidu.tts, not served by any registry): the synthesis mode.
package com.baidu.tts.client;

/**
 * 合成模式：在线
 */
public enum TtsMode {
    /**
     * The SDK also has MIX.
     */
    ONLINE
}
