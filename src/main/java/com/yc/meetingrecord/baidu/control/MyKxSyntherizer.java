/*
 * Wraps the engine returned by SpeechSynthesizer.getInstance. The constructor runs init, which
 * sets the context, the listener and the credentials, applies the initial parameters and then
 * starts the engine in the configured mode. After that, synthesize, pause, resume and stop pass
 * straight to the engine, and release stops it and frees it. Non-zero result codes are only logged
 * through checkResult and are never thrown.
 */
package com.yc.meetingrecord.baidu.control;

import android.content.Context;

import com.baidu.tts.client.SpeechSynthesizer;
import com.yc.basis.utils.MyLog;

import java.util.Map;

/**
 * 合成器的封装。构造时同步初始化引擎，可以在没有 Looper 的工作线程里调用（不建 Handler）；
 * 合成结果由 InitConfigKx 里的 listener 在引擎的工作线程回调。
 */
public class MyKxSyntherizer {
    protected SpeechSynthesizer mSpeechSynthesizer;
    protected Context context;

    public MyKxSyntherizer(Context context, InitConfigKx initConfig) {
        this.context = context;
        init(initConfig);
    }

    /**
     * 初始化引擎，返回是否成功
     */
    protected boolean init(InitConfigKx config) {
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(context);
        mSpeechSynthesizer.setSpeechSynthesizerListener(config.getListener());
        checkResult(mSpeechSynthesizer.setAppId(config.getAppId()), "setAppId");
        checkResult(mSpeechSynthesizer.setApiKey(config.getAppKey(), config.getSecretKey()), "setApiKey");
        // Parameters are set before initTts so they are already in place when the engine starts;
        // with null params nothing is set.
        setParams(config.getParams());
        int result = mSpeechSynthesizer.initTts(config.getTtsMode());
        checkResult(result, "initTts");
        // Only a zero code from initTts counts as success. The constructor ignores this flag, so a
        // failed start shows up only in the log.
        return result == 0;
    }

    /**
     * 设置合成参数，下一次 synthesize 起生效
     */
    public void setParams(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                mSpeechSynthesizer.setParam(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * 合成文字（不播放），0 表示成功
     */
    public int synthesize(String text) {
        int result = mSpeechSynthesizer.synthesize(text);
        checkResult(result, "synthesize");
        return result;
    }

    public int pause() {
        return mSpeechSynthesizer.pause();
    }

    public int resume() {
        return mSpeechSynthesizer.resume();
    }

    public int stop() {
        return mSpeechSynthesizer.stop();
    }

    /**
     * 释放引擎
     */
    public void release() {
        mSpeechSynthesizer.stop();
        mSpeechSynthesizer.release();
    }

    private void checkResult(int result, String method) {
        // Zero is the success code for every engine call checked here. Any other code is logged
        // with the call's name, and the caller still gets the raw code.
        if (result != 0) {
            MyLog.e("合成引擎 " + method + " 出错，错误码：" + result);
        }
    }
}
