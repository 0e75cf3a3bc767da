/*
 * Records 16 kHz mono 16-bit PCM into a cache file on a background thread, then converts it to a
 * wav file whose path goes to a listener. One shared instance holds the AudioRecord, the volatile
 * status and the wav path. startRecord builds and starts the recorder and the writer thread, which
 * loops while status is START. pauseRecord or stopRecord ends that loop by changing status, after
 * which the writer writes the wav. stopRecord joins the writer before it reports and releases, so
 * a later startRecord begins a new file on a new thread.
 */
package com.yc.meetingrecord.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.yc.basis.http.BaseHttpListener;
import com.yc.basis.utils.DataUtils;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.MyLog;
import com.yc.basis.utils.Toaster;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

//录音类
public class AudioRecorder {
    //音频输入源
    private static final int AUDIO_INPUT = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
    private static final int AUDIO_SAMPLE_RATE = 16000;//录音的采样频率,16K
    private static final int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;//单声道
    private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;//录音的采样精度,16bit

    /**
     * Set from getMinBufferSize; it is both the AudioRecord buffer size and the length of each
     * read in writeDataToFile.
     */
    private int bufferSizeInBytes = 0;
    private AudioRecord audioRecord;
    /**
     * The writer thread chooses this wav path, and the catch there clears it on failure.
     * stopRecord reads it only after joining that thread.
     */
    private String path;
    /**
     * Writer thread of the current recording, joined by stopRecord.
     */
    private Thread recordThread;
    public enum Status {
        STATUS_NO_READY, STATUS_READY, STATUS_START, STATUS_PAUSE, STATUS_STOP
    }

    /**
     * volatile because the writer thread polls it while other threads change it.
     */
    private volatile Status status = Status.STATUS_NO_READY;
    protected PcmToWavUtil pcmToWavUtil = new PcmToWavUtil();

    private AudioRecorder() {
    }

    /**
     * The holder creates the instance when AudioRecorderHolder is first loaded, which the JVM does
     * once and thread-safely.
     */
    public static AudioRecorder getInstance() {
        return AudioRecorderHolder.instance;
    }

    /**
     * Builds an AudioRecord from the caller's settings but leaves status unchanged. startRecord
     * does not use it, since startRecord calls createDefaultAudio.
     */
    public void createAudio(String audioName, int inputType, int sampleRateInHz,
                            int channelConfig, int audioFormat) {
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig,
                audioFormat);
        audioRecord = new AudioRecord(inputType, sampleRateInHz, channelConfig,
                audioFormat, bufferSizeInBytes);
    }

    public void createDefaultAudio() {
        bufferSizeInBytes = AudioRecord.getMinBufferSize(AUDIO_SAMPLE_RATE, AUDIO_CHANNEL
                , AUDIO_ENCODING);
        audioRecord = new AudioRecord(AUDIO_INPUT, AUDIO_SAMPLE_RATE, AUDIO_CHANNEL
                , AUDIO_ENCODING, bufferSizeInBytes);
        // This is the only place status becomes READY. startRecord then moves it to START.
        status = Status.STATUS_READY;
    }

    // 开始录音
    public void startRecord() {
        // A running recording is refused before a new AudioRecord is built; a recorder that
        // could not be initialised is released and refused.
        if (status == Status.STATUS_START) {
            throw new IllegalStateException("正在录音");
        }
        createDefaultAudio();
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            release();
            throw new IllegalStateException("录音尚未初始化,请检查是否禁止了录音权限~");
        }
        Log.d("mLog", "===startRecord===" + audioRecord.getState());
        audioRecord.startRecording();
        // Reading and writing run on their own thread. Status becomes START before it starts, so a
        // pause or stop called right away ends the loop.
        status = Status.STATUS_START;
        recordThread = new Thread(() -> writeDataToFile());
        recordThread.start();
    }

    // 暂停录音,保留文件
    public void pauseRecord() {
        Log.d("AudioRecorder", "===pauseRecord===");
        if (status != Status.STATUS_START) {
            throw new IllegalStateException("没有在录音");
        } else {
            // Once status is no longer START, the writer loop exits after its current read, closes
            // the pcm file and writes the wav.
            audioRecord.stop();
            status = Status.STATUS_PAUSE;
        }
    }

    // 停止录音，结束向文件写入,保存wav 文件
    public void stopRecord(BaseHttpListener stopRecordListener) {
        Log.d("AudioRecorder", "===stopRecord===");
        // Nothing was started, so this only logs and the listener is not called.
        if (status == Status.STATUS_NO_READY || status == Status.STATUS_READY) {
            MyLog.d("录音尚未开始");
        } else {
            audioRecord.stop();
            status = Status.STATUS_STOP;
            try {
                // Waits for the writer thread to finish the wav, so the listener gets the whole file.
                recordThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // An empty path is how writeDataToFile reports a failed save.
            if (DataUtils.isEmpty(path)) {
                Toaster.toast("保存音频文件错误");
                // error gets an empty message, because the toast above has already told the user.
                stopRecordListener.error("");
            } else {
                stopRecordListener.success(path);
            }
            // Frees the AudioRecord and puts status back to NO_READY, so a new startRecord is
            // accepted.
            release();
        }
    }

    // 释放资源
    public void release() {
        Log.d("AudioRecorder", "===release===");
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        status = Status.STATUS_NO_READY;
    }

    /**
     * Frees the recorder and resets status like release does, but it does not wait for the writer
     * thread or call any listener.
     */
    public void cancel() {
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
        }
        status = Status.STATUS_NO_READY;
    }

    // 录音数据写入pcm文件,结束后转为wav文件
    private void writeDataToFile() {
        // One buffer of the minimum size; each read fills at most this many bytes.
        byte[] audiodata = new byte[bufferSizeInBytes];
        // The wav path is set before any writing, so after the join stopRecord sees it unless the
        // catch below clears it.
        path = File10Util.getFilePath("audio", System.currentTimeMillis() + ".wav");
        String pcmPath = File10Util.getFilePath("audioCache", System.currentTimeMillis() + ".pcm");

        File file = new File(pcmPath);
        // A leftover file with the same name is replaced rather than appended to.
        if (file.exists()) {
            file.delete();
        }
        DataOutputStream dos = null;
        try {
            file.createNewFile();
            dos = new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream(file)));
            // Runs until pauseRecord, stopRecord, release or cancel changes status.
            while (status == Status.STATUS_START) {
                int readsize = audioRecord.read(audiodata, 0, bufferSizeInBytes);
                if (readsize > 0) {
                    // Only the bytes read are written; an error code or an empty read skips.
                    dos.write(audiodata, 0, readsize);
                }
            }
            // The pcm stream must be flushed and closed before the converter reads the file.
            dos.close();
            pcmToWavUtil.pcmToWav(pcmPath, path);
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.e("保存音频文件出错");
            try {
                if (dos != null) dos.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // The partial pcm file is removed so no half-written cache is left behind.
            file.delete();
            path = "";
        }
    }

    public Status getStatus() {
        return status;
    }

    private static class AudioRecorderHolder {
        private static AudioRecorder instance = new AudioRecorder();
    }
}
