// Stand-in for the Baidu TTS SDK (com.baidu.tts, not served by any registry): the synthesizer.
// Synthesis is real: the text goes to espeak-ng (Mandarin voice "cmn") and sox turns the result into
// 16 kHz 16-bit mono raw PCM, delivered through SpeechSynthesizerListener like the SDK does.
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 语音合成器（单例）。synthesize 只合成不播放：每次调用排进一个工作线程的队列，按调用顺序一句一句合成，
 * 依次回调 onSynthesizeStart、onSynthesizeDataArrived（分段）、onSynthesizeFinish，出错时回调 onError。
 */
public class SpeechSynthesizer {
    private static final String TAG = "SpeechSynthesizer";

    /** 发音人，如 "0" 普通女声、"1" 普通男声 */
    public static final String PARAM_SPEAKER = "per";
    /** 音量 0-15，默认 5 */
    public static final String PARAM_VOLUME = "vol";
    /** 语速 0-15，默认 5 */
    public static final String PARAM_SPEED = "spd";
    /** 音调 0-15，默认 5 */
    public static final String PARAM_PITCH = "pit";

    /** synthesize 的返回值：未初始化或已释放 */
    private static final int ERROR_NOT_INIT = -1;
    /** synthesize 的返回值：文字为空 */
    private static final int ERROR_TEXT_EMPTY = -2;
    /** onError 的错误码：合成引擎无法运行（没有安装） */
    private static final int ERROR_ENGINE_MISSING = -101;
    /** onError 的错误码：合成失败 */
    private static final int ERROR_SYNTHESIZE = -102;

    /** 每次 onSynthesizeDataArrived 的数据大小，0.2秒的16K 16bit 单声道PCM */
    private static final int CHUNK_SIZE = 6400;

    private static SpeechSynthesizer instance;

    private Context context;
    private volatile SpeechSynthesizerListener listener;
    private String appId;
    private final Map<String, String> params = new HashMap<>();
    private ExecutorService worker;
    private boolean initied = false;
    private int nextUtteranceId = 0;
    /** stop/release 时加一，之前排队的句子不再回调 */
    private int generation = 0;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        // The keys are ignored and 0 is returned, whereas the Baidu SDK uses the app id, API key
        // and secret key to authorize synthesis, so wrong keys never cause an error here.
        return 0;
    }

    public synchronized int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    /**
     * 初始化引擎，所有模式都在本机合成
     */
    public synchronized int initTts(TtsMode ttsMode) {
        LoggerProxy.d(TAG, "initTts " + ttsMode + " appId=" + appId);
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(r -> {
                Thread thread = new Thread(r, "TtsSynthesize");
                thread.setDaemon(true);
                return thread;
            });
        }
        initied = true;
        return 0;
    }

    /**
     * 合成一句文字（不播放），返回 0 表示已加入合成队列
     */
    public synchronized int synthesize(String text) {
        if (!initied) {
            return ERROR_NOT_INIT;
        }
        if (text == null || text.length() == 0) {
            return ERROR_TEXT_EMPTY;
        }
        final String utteranceId = String.valueOf(nextUtteranceId++);
        final Map<String, String> current = new HashMap<>(params);
        final int gen = generation;
        worker.execute(() -> runSynthesize(utteranceId, text, current, gen));
        return 0;
    }

    /**
     * 暂停、继续：应用不调用，替身什么也不做
     */
    public int pause() {
        return 0;
    }

    public int resume() {
        return 0;
    }

    /**
     * 停止：正在合成和排队中的句子都不再回调
     */
    public synchronized int stop() {
        generation++;
        return 0;
    }

    /**
     * 释放引擎，之后需要重新 getInstance、initTts
     */
    public int release() {
        stop();
        synchronized (this) {
            if (worker != null) {
                worker.shutdown();
                worker = null;
            }
            initied = false;
            listener = null;
            context = null;
        }
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return 0;
    }

    private synchronized boolean isCurrent(int gen) {
        return gen == generation;
    }

    private void runSynthesize(String utteranceId, String text, Map<String, String> p, int gen) {
        SpeechSynthesizerListener l = listener;
        if (!isCurrent(gen) || l == null) {
            return;
        }
        LoggerProxy.d(TAG, "synthesize " + utteranceId + " " + text);
        l.onSynthesizeStart(utteranceId);
        byte[] pcm;
        try {
            pcm = toPcm(text, p);
        } catch (SynthesizeException e) {
            LoggerProxy.d(TAG, "error " + utteranceId + " " + e.getMessage());
            if (isCurrent(gen)) {
                l.onError(utteranceId, new SpeechError(e.code, e.getMessage()));
            }
            return;
        }
        for (int off = 0; off < pcm.length; off += CHUNK_SIZE) {
            if (!isCurrent(gen)) {
                return;
            }
            int end = Math.min(pcm.length, off + CHUNK_SIZE);
            byte[] data = new byte[end - off];
            System.arraycopy(pcm, off, data, 0, data.length);
            l.onSynthesizeDataArrived(utteranceId, data, (int) ((long) text.length() * end / pcm.length));
        }
        if (isCurrent(gen)) {
            l.onSynthesizeFinish(utteranceId);
        }
    }

    /**
     * espeak-ng 合成 wav，sox 转成 16K 16bit 单声道小端 PCM
     */
    private static byte[] toPcm(String text, Map<String, String> p) throws SynthesizeException {
        File txt = null;
        File wav = null;
        File pcm = null;
        try {
            txt = File.createTempFile("tts", ".txt");
            wav = File.createTempFile("tts", ".wav");
            pcm = File.createTempFile("tts", ".pcm");
            try (OutputStream out = new FileOutputStream(txt)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            int speed = level(p.get(PARAM_SPEED));
            int pitch = level(p.get(PARAM_PITCH));
            int volume = level(p.get(PARAM_VOLUME));
            String speaker = p.get(PARAM_SPEAKER);
            exec("espeak-ng",
                    "-v", "cmn+" + variant(speaker == null ? "0" : speaker),
                    // 语速 0-15 对应 80-365 字/分钟，5 为 espeak-ng 默认的 175
                    "-s", String.valueOf(80 + 19 * speed),
                    // 音调 0-15 对应 0-99，5 为默认的 50
                    "-p", String.valueOf(pitch <= 5 ? pitch * 10 : 50 + (pitch - 5) * 49 / 10),
                    // 音量 0-15 对应 0-100，5 为 80，15 为 espeak-ng 默认的 100，再大会削波
                    "-a", String.valueOf(volume <= 5 ? volume * 16 : 80 + (volume - 5) * 2),
                    "-f", txt.getAbsolutePath(), "-w", wav.getAbsolutePath());
            // -G 重采样时防止削波
            exec("sox", "-G", wav.getAbsolutePath(),
                    "-r", "16000", "-b", "16", "-c", "1", "-e", "signed-integer", "-L",
                    "-t", "raw", pcm.getAbsolutePath());
            byte[] data = readAll(new FileInputStream(pcm));
            if (data.length == 0) {
                throw new SynthesizeException(ERROR_SYNTHESIZE, "没有合成出音频");
            }
            return data;
        } catch (IOException e) {
            throw new SynthesizeException(ERROR_SYNTHESIZE, "合成失败: " + e.getMessage());
        } finally {
            if (txt != null) txt.delete();
            if (wav != null) wav.delete();
            if (pcm != null) pcm.delete();
        }
    }

    private static void exec(String... cmd) throws SynthesizeException, IOException {
        Process process;
        try {
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            throw new SynthesizeException(ERROR_ENGINE_MISSING, "合成引擎无法运行: " + e.getMessage());
        }
        String output = new String(readAll(process.getInputStream()), StandardCharsets.UTF_8).trim();
        int rc;
        try {
            rc = process.waitFor();
        } catch (InterruptedException e) {
            process.destroy();
            throw new SynthesizeException(ERROR_SYNTHESIZE, "合成被中断");
        }
        if (rc != 0) {
            throw new SynthesizeException(ERROR_SYNTHESIZE, cmd[0] + " 退出码 " + rc + ": " + output);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * 0-15 的参数，缺省或无法解析时为 5
     */
    private static int level(String value) {
        int v;
        try {
            v = Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 5;
        }
        return Math.max(0, Math.min(15, v));
    }

    /**
     * 发音人对应的 espeak-ng 音色：0 普通女声、1 普通男声、3 情感男声、4 情感女声
     */
    private static String variant(String speaker) {
        switch (speaker) {
            case "1":
                return "m3";
            case "3":
                return "m1";
            case "4":
                return "f4";
            default:
                return "f2";
        }
    }

    private static class SynthesizeException extends Exception {
        final int code;

        SynthesizeException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
