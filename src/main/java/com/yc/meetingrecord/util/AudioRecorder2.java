/*
 * Records 16 kHz mono 16-bit PCM from the voice-communication source into memory through one
 * shared instance. startRecord builds a fresh AudioRecord and sets the volatile status to START.
 * It then starts a reader thread that copies buffers into an in-memory stream while the status
 * stays START. stopRecord ends that loop, joins the thread and publishes the bytes for getStream.
 * release also drops those bytes and resets the status, so a new startRecord can follow.
 */
package com.yc.meetingrecord.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.yc.basis.utils.MyLog;
import com.yc.basis.utils.Toaster;

import java.io.ByteArrayOutputStream;

//按住说话的录音类，录音数据保存在内存里
public class AudioRecorder2 {
    //音频输入源
    private static final int AUDIO_INPUT = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    private static final int AUDIO_SAMPLE_RATE = 16000;//录音的采样频率,16K
    private static final int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;//单声道
    private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;//录音的采样精度,16bit
    /**
     * 一次最多保存60秒（16000 × 2字节 × 60），短语音识别只收60秒以内的音频
     */
    private static final int MAX_BYTES = AUDIO_SAMPLE_RATE * 2 * 60;

    private int bufferSizeInBytes = 0;
    private AudioRecord audioRecord;
    private Thread recordThread;
    /**
     * 正在录音时读线程写入的数据
     */
    private ByteArrayOutputStream recording;
    /**
     * 上一次录音的PCM，没有录到数据时为 null
     */
    private ByteArrayOutputStream stream;

    private enum Status {
        STATUS_NO_READY, STATUS_READY, STATUS_START, STATUS_STOP
    }

    /**
     * The reader thread reads this on every loop pass while the caller's thread writes it, hence
     * volatile.
     */
    private volatile Status status = Status.STATUS_NO_READY;

    private AudioRecorder2() {
    }

    public static AudioRecorder2 getInstance() {
        return AudioRecorderHolder.instance;
    }

    /**
     * Runs on each start, so every take gets a new AudioRecord sized to the platform's minimum
     * buffer. READY is set even if construction failed, and startRecord catches that through
     * getState.
     */
    private void createDefaultAudio() {
        bufferSizeInBytes = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AUDIO_CHANNEL
                , AUDIO_ENCODING);
        audioRecord = new AudioRecord(AUDIO_INPUT, AUDIO_SAMPLE_RATE, AUDIO_CHANNEL
                , AUDIO_ENCODING, bufferSizeInBytes);
        status = Status.STATUS_READY;
    }

    // 开始录音，之前的录音数据清空
    public void startRecord() {
        if (status == Status.STATUS_START) {
            MyLog.d("正在录音");
            return;
        }
        stream = null;
        createDefaultAudio();
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            Toaster.toast("录音尚未初始化,请检查是否禁止了录音权限~");
            release();
            return;
        }
        Log.d("mLog", "===startRecord===" + audioRecord.getState());
        audioRecord.startRecording();
        recording = new ByteArrayOutputStream();
        // 先置为录音状态再开线程，紧接着调用 stopRecord 也能停下
        status = Status.STATUS_START;
        recordThread = new Thread(() -> writeDataToStream(audioRecord, recording));
        recordThread.start();
    }

    // 停止录音，没有在录音时什么都不做
    public void stopRecord() {
        Log.d("AudioRecorder2", "===stopRecord===");
        if (status != Status.STATUS_START) {
            MyLog.d("录音尚未开始");
            return;
        }
        // Must come before stop and join: the reader leaves its loop only after it sees a status
        // other than START, so join would not return otherwise.
        status = Status.STATUS_STOP;
        audioRecord.stop();
        try {
            // 等读线程写完最后一段
            recordThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        recordThread = null;
        // An empty take is published as null, so callers test for null rather than for size zero.
        stream = recording.size() > 0 ? recording : null;
        recording = null;
        audioRecord.release();
        audioRecord = null;
    }

    // 释放资源，之后还可以重新 startRecord
    public void release() {
        Log.d("AudioRecorder2", "===release===");
        // Does nothing unless a recording is running; the check below then frees an AudioRecord
        // left behind by a failed start.
        stopRecord();
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        stream = null;
        status = Status.STATUS_NO_READY;
    }

    // 录音数据写入内存
    private void writeDataToStream(AudioRecord record, ByteArrayOutputStream out) {
        byte[] audiodata = new byte[bufferSizeInBytes];
        // 循环到 stopRecord 把状态改掉为止
        while (status == Status.STATUS_START) {
            int readsize = record.read(audiodata, 0, bufferSizeInBytes);
            // Once the cap is reached, reads go on but are discarded, and the last write is
            // trimmed. With 1,919,000 bytes stored and 1,280 read, only 1,000 are kept, ending at
            // 1,920,000 (60 s at 32,000 bytes per second). Negative read results are skipped.
            if (readsize > 0 && out.size() < MAX_BYTES) {
                out.write(audiodata, 0, Math.min(readsize, MAX_BYTES - out.size()));
            }
        }
    }

    public ByteArrayOutputStream getStream() {
        return stream;
    }

    private static class AudioRecorderHolder {
        private static AudioRecorder2 instance = new AudioRecorder2();
    }
}
