/*
 * Writes synthesized PCM to disk. initFile picks a new file in the audioCache folder, named by the
 * current time, and each onSynthesizeDataArrived call appends its chunk to that path. The stream
 * is closed after every chunk, so the data is already on disk when the engine reports that
 * synthesis has finished. initFile must run before the first chunk arrives.
 */
package com.yc.meetingrecord.baidu.listener;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.yc.basis.utils.File10Util;
import com.yc.basis.utils.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把合成的PCM保存到文件。initFile 开始一个新文件，之后每句合成的数据都按顺序追加到这个文件，
 * 每次写入后就关闭，所以 onSynthesizeFinish 回调时数据已经在文件里。
 */
public class SaveFileListener implements SpeechSynthesizerListener {
    private String savePath;

    /**
     * 开始一个新的 .pcm 文件
     */
    public void initFile() {
        // Naming by System.currentTimeMillis gives each call a new name unless two calls fall in
        // the same millisecond; in that case the delete below empties the earlier file.
        savePath = File10Util.getFilePath("audioCache", System.currentTimeMillis() + ".pcm");
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
            MyLog.e("创建合成文件出错");
        }
    }

    public String getSavePath() {
        return savePath;
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] data, int progress) {
        FileOutputStream out = null;
        try {
            // Passing true opens the file in append mode, so chunks from successive sentences
            // follow one another instead of overwriting each other.
            out = new FileOutputStream(savePath, true);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
            MyLog.e("写入合成文件出错");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
    }

    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        MyLog.e("合成出错 " + utteranceId + " " + speechError);
    }
}
