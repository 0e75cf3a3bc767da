package com.yc.meetingrecord.baidu.util;

import com.baidu.tts.client.TtsMode;

/**
 * 合成的常量
 */
public interface IOfflineResourceConst {
    /**
     * 默认在线合成
     */
    TtsMode DEFAULT_SDK_TTS_MODE = TtsMode.ONLINE;
}
