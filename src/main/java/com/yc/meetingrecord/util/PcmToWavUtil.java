/*
 * Wraps a raw PCM file in a 44-byte WAV header and copies the samples after it unchanged. pcmToWav
 * takes the data length from the input file's size before copying. writeWaveFileHeader fills the
 * RIFF, fmt and data fields for the fixed 16 kHz mono 16-bit format. putInt stores each 32-bit
 * field little-endian.
 */
package com.yc.meetingrecord.util;

import com.yc.basis.utils.MyLog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * pcm 转 wav：加上 44 字节的 RIFF/WAVE 头，格式固定为 16000Hz、单声道、16bit
 */
public class PcmToWavUtil {
    private static final int SAMPLE_RATE = 16000;//采样率
    private static final int CHANNELS = 1;//单声道
    private static final int BITS_PER_SAMPLE = 16;//采样精度

    public void pcmToWav(String inFilename, String outFilename) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);
            // The header is written before the data, so both lengths come from the file size at
            // this moment; the input must not grow while it is copied.
            long totalAudioLen = in.getChannel().size();
            writeWaveFileHeader(out, totalAudioLen);
            byte[] data = new byte[8192];
            int len;
            while ((len = in.read(data)) != -1) {
                out.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            MyLog.e("pcm转wav出错");
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * wav 文件头，数据长度 totalAudioLen 字节
     */
    private void writeWaveFileHeader(FileOutputStream out, long totalAudioLen) throws IOException {
        // 16000 × 1 × 16 / 8 = 32,000 bytes per second.
        long byteRate = (long) SAMPLE_RATE * CHANNELS * BITS_PER_SAMPLE / 8;
        // The RIFF size counts everything after its own tag and size field: the other 36 header
        // bytes plus the data. For example, 32,000 data bytes give 32,036.
        long totalDataLen = totalAudioLen + 36;
        byte[] header = new byte[44];
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        putInt(header, 4, totalDataLen);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        putInt(header, 16, 16);//fmt 块大小
        header[20] = 1;//PCM
        header[21] = 0;
        header[22] = (byte) CHANNELS;
        header[23] = 0;
        putInt(header, 24, SAMPLE_RATE);
        putInt(header, 28, byteRate);
        header[32] = (byte) (CHANNELS * BITS_PER_SAMPLE / 8);//每个采样的字节数
        header[33] = 0;
        header[34] = (byte) BITS_PER_SAMPLE;
        header[35] = 0;
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        putInt(header, 40, totalAudioLen);
        out.write(header, 0, 44);
    }

    //小端写入4个字节
    private void putInt(byte[] header, int offset, long value) {
        // Bits above the low 32 are dropped. For example, 32,000 (0x7D00) is stored as the bytes
        // 00 7D 00 00.
        header[offset] = (byte) (value & 0xff);
        header[offset + 1] = (byte) ((value >> 8) & 0xff);
        header[offset + 2] = (byte) ((value >> 16) & 0xff);
        header[offset + 3] = (byte) ((value >> 24) & 0xff);
    }
}
