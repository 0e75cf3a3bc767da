/*
 * Reads a channel name from the APK's signing block. The code finds the ZIP
 * end-of-central-directory record, checks the signing block footer and header just before the
 * central directory, and then walks its ID-value pairs for the channel ID, whose value is JSON.
 * Every failure, including I/O and JSON errors, ends as null from getChannel.
 */
package com.yc.basis.utils.channel;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * 读取 Walle 写在 APK 签名块（APK Signing Block）里的渠道。
 * 签名块在 ZIP 中央目录之前，渠道存在 ID 0x71777777 下，内容为 JSON {"channel":"..."}。
 * 没有渠道或读不了时返回 null。
 */
public class WalleChannelReader {
    private static final int CHANNEL_ID = 0x71777777;
    private static final int EOCD_SIG = 0x06054b50;
    private static final int EOCD_MIN_SIZE = 22;
    private static final byte[] MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    public static String getChannel(Context context) {
        try {
            String apk = context.getApplicationInfo().sourceDir;
            if (apk == null) {
                return null;
            }
            String json;
            try (RandomAccessFile raf = new RandomAccessFile(apk, "r")) {
                json = readValue(raf, CHANNEL_ID);
            }
            if (json == null) {
                return null;
            }
            JSONObject o = new JSONObject(json);
            if (!o.has("channel") || o.isNull("channel")) {
                return null;
            }
            return o.getString("channel");
        } catch (Exception e) {
            return null;
        }
    }

    // 在签名块里找 id 对应的值
    private static String readValue(RandomAccessFile raf, int id) throws Exception {
        long cdOffset = findCentralDirOffset(raf);
        // At least 32 bytes must come before the central directory: the 8-byte leading size plus
        // the 24-byte footer.
        if (cdOffset < 32) {
            return null;
        }
        // 签名块尾部：8 字节长度 + 16 字节魔数
        byte[] footer = new byte[24];
        raf.seek(cdOffset - 24);
        raf.readFully(footer);
        for (int i = 0; i < 16; i++) {
            if (footer[8 + i] != MAGIC[i]) {
                return null;
            }
        }
        long blockSize = readLong(footer, 0);
        // The block size counts everything after the leading 8-byte size field, footer included.
        // With cdOffset 1000 and blockSize 200, the block starts at 792.
        long start = cdOffset - blockSize - 8;
        if (blockSize < 24 || start < 0) {
            return null;
        }
        byte[] head = new byte[8];
        raf.seek(start);
        raf.readFully(head);
        // The leading size copy must equal the footer's size field, or the block is rejected.
        if (readLong(head, 0) != blockSize) {
            return null;
        }
        // 键值对：8 字节长度（含 4 字节 id）、4 字节 id、值
        long pos = start + 8;
        long end = cdOffset - 24;
        byte[] buf = new byte[12];
        // Pairs fill the space from after the leading size up to the footer. Each needs at least
        // 12 bytes: 8 for the length and 4 for the ID.
        while (pos + 12 <= end) {
            raf.seek(pos);
            raf.readFully(buf);
            long len = readLong(buf, 0);
            // len covers the 4-byte ID plus the value. A pair running past the footer makes the
            // whole lookup give null.
            if (len < 4 || pos + 8 + len > end) {
                return null;
            }
            int pairId = readInt(buf, 8);
            if (pairId == id) {
                // Reading the 12-byte header left the file pointer at the start of the value, so
                // no seek is needed. For len 30, the value has 26 bytes.
                byte[] value = new byte[(int) (len - 4)];
                raf.readFully(value);
                return new String(value, StandardCharsets.UTF_8);
            }
            // Skips the 8-byte length field plus len bytes, so a pair with len 30 moves pos by 38.
            pos += 8 + len;
        }
        return null;
    }

    // 从文件尾找 End of Central Directory，取中央目录的偏移
    private static long findCentralDirOffset(RandomAccessFile raf) throws Exception {
        long length = raf.length();
        if (length < EOCD_MIN_SIZE) {
            return -1;
        }
        // The EOCD record is 22 bytes plus a comment of up to 65535 bytes, so only that much of
        // the tail is read and scanned backwards.
        int maxComment = (int) Math.min(0xffff, length - EOCD_MIN_SIZE);
        byte[] tail = new byte[maxComment + EOCD_MIN_SIZE];
        raf.seek(length - tail.length);
        raf.readFully(tail);
        for (int i = tail.length - EOCD_MIN_SIZE; i >= 0; i--) {
            if (readInt(tail, i) == EOCD_SIG) {
                int commentLength = (tail[i + 20] & 0xff) | ((tail[i + 21] & 0xff) << 8);
                // The match is accepted only if its comment length reaches exactly to the end of
                // the file, which rejects signature-like bytes inside a comment.
                if (i + EOCD_MIN_SIZE + commentLength == tail.length) {
                    // The central directory offset sits at byte 16 of the EOCD and is read as an
                    // unsigned 32-bit little-endian value.
                    return readInt(tail, i + 16) & 0xffffffffL;
                }
            }
        }
        return -1;
    }

    private static int readInt(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
    }

    private static long readLong(byte[] b, int off) {
        // Joins two little-endian 32-bit halves, each masked to unsigned, so the low word's sign
        // bit does not spread into the high word.
        return (readInt(b, off) & 0xffffffffL) | ((readInt(b, off + 4) & 0xffffffffL) << 32);
    }
}
