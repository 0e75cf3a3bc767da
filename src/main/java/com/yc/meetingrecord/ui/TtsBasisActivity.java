/*
 * Abstract base for screens that synthesize speech with the Baidu TTS SDK and need one callback
 * when a batch of utterances has finished. initView builds the synthesizer off the main thread
 * through initialTtsKx, whose listener counts finished utterances in number and calls the
 * subclass's onSaveFinish when number reaches count. speak merges the base volume, speed and pitch
 * from getTtsParams with the chosen speaker before each synthesis, while pause, resume and stop
 * forward to the synthesizer and onDestroy releases it. count starts at 0 and is not changed here,
 * so a subclass must set it for onSaveFinish to fire.
 */
package com.yc.meetingrecord.ui;

import android.view.View;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.yc.basis.base.BasisBaseActivity;
import com.yc.basis.utils.MyLog;
import com.yc.basis.utils.Toaster;
import com.yc.meetingrecord.R;
import com.yc.meetingrecord.baidu.control.InitConfigKx;
import com.yc.meetingrecord.baidu.control.MyKxSyntherizer;
import com.yc.meetingrecord.baidu.listener.SaveFileListener;
import com.yc.meetingrecord.baidu.util.IOfflineResourceConst;
import com.yc.meetingrecord.entity.IconType;
import com.yc.meetingrecord.util.PcmToWavUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class TtsBasisActivity extends BasisBaseActivity {
    protected String appId = "YOUR_APP_ID";
    protected String appKey = "YOUR_APP_KEY";
    protected String secretKey = "YOUR_SECRET_KEY";
    protected TtsMode ttsMode = IOfflineResourceConst.DEFAULT_SDK_TTS_MODE;

    protected MyKxSyntherizer synthesizer;
    protected PcmToWavUtil pcmToWavUtil;
    protected SaveFileListener saveListener;
    /**
     * Default voice, id "0"; speak uses its id and falls back to zbId only when a subclass sets
     * iconType to null.
     */
    protected IconType iconType = new IconType("普通女生", R.drawable.ptnvs, "0");
    protected String zbId = "0";
    /**
     * count is the number of utterances expected in a batch, and number is how many have finished
     * so far.
     */
    protected int count = 0;
    protected int speakingRate = 5;//语速
    protected int number = 0;
    @Override
    protected void initView() {
        pcmToWavUtil = new PcmToWavUtil();
        // The synthesizer is built on a background thread, so synthesizer stays null for a short
        // time after initView, and speak, pause, resume or stop called in that window would throw
        // a NullPointerException.
        new Thread() {
            @Override
            public void run() {
                initialTtsKx();
            }
        }.start();
    }
    /**
     * 初始化在线合成语音
     */
    protected void initialTtsKx() {
        LoggerProxy.printable(true);
        saveListener = new SaveFileListener() {
            @Override
            public void onSynthesizeFinish(String utteranceId) {
                MyLog.i("number  " + number+ "    " + count);
                // number is not reset here. With count 3, the third finish calls onSaveFinish, and
                // a fourth finish makes number 4, so nothing fires again until a subclass resets
                // it.
                number++;
                // The count != 0 check stops the callback from firing before a subclass has set
                // the batch size.
                if (count == number && count != 0) {
                    onSaveFinish();
                }
            }

            @Override
            public void onError(String s, SpeechError speechError) {
                super.onError(s, speechError);
                // On a synthesis error the loading layout is removed and a toast is shown, but
                // number and count are left unchanged.
                removeLoadLayout();
                Toaster.toast( "合成音频失败");
            }
        };
        // getInitConfig reads getTtsParams now, so the init config holds the speakingRate in
        // effect when the background thread runs.
        synthesizer = new MyKxSyntherizer(this, getInitConfig(saveListener));
    }
    /**
     * 合成的参数，可以初始化时填写，也可以在合成前设置。
     */
    protected Map<String, String> getTtsParams() {
        Map<String, String> params = new HashMap<>();
        params.put(SpeechSynthesizer.PARAM_VOLUME, "15");
        // The SDK takes every parameter as a string, so the rate is concatenated with "".
        params.put(SpeechSynthesizer.PARAM_SPEED, speakingRate + "");
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");
        return params;
    }
    /**
     * 获取合成器的配置
     */
    protected InitConfigKx getInitConfig(SpeechSynthesizerListener listener) {
        return new InitConfigKx(appId, appKey, secretKey, ttsMode, getTtsParams(), listener);
    }
    /**
     * 完成合成后操作
     */
    protected abstract void onSaveFinish();
    @Override
    public void baseClick(View view) {

    }

    /**
     * 发音
     */
    protected int speak(String txt) {
        //动态设置合成参数
        Map<String, String> params = getTtsParams();
        if (iconType == null) {
            params.put(SpeechSynthesizer.PARAM_SPEAKER, zbId);
        } else {
            params.put(SpeechSynthesizer.PARAM_SPEAKER, iconType.id);
        }
        // Setting the speed again is redundant after getTtsParams, yet it keeps a speakingRate
        // changed by a subclass in this call.
        params.put(SpeechSynthesizer.PARAM_SPEED, speakingRate + "");
        synthesizer.setParams(params);
        // The SDK's return code is logged and passed back to the caller unchanged.
        int res = synthesizer.synthesize(txt);
        MyLog.e("合成结果   " + res);
        return res;
    }
    /**
     * 暂停
     */
    protected void pause() {
        synthesizer.pause();
    }


    /**
     * 恢复
     */

    protected void resume() {
        synthesizer.resume();
    }
    /**
     * 停止
     */
    protected void stop() {
        synthesizer.stop();
    }
    @Override
    protected void onDestroy() {
        //在线合成正式注销
        if (synthesizer != null) {
            synthesizer.release();
        }
        super.onDestroy();
    }
}
