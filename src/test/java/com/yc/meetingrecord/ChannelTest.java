/*
 * Builds a minimal zip with a signing block carrying a channel value and points the application's
 * sourceDir at it. It then checks the channel check against whether today's yyyyMMdd date lies
 * before BuildConfig.time.
 */
package com.yc.meetingrecord;

import static java.nio.ByteOrder.LITTLE_ENDIAN;
import static org.junit.Assert.assertEquals;

import com.yc.meetingrecord.util.BuildConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The channel rule: huawei (Walle channel in the APK signing block) only before BuildConfig.time. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    @Test
    public void huaweiOnlyBeforeBuildTime() throws Exception {
        // Today as a yyyyMMdd integer gives the expected answer.
        boolean before = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())) < BuildConfig.time;
        RuntimeEnvironment.getApplication().getApplicationInfo().sourceDir = apk("huawei");
        assertEquals(before, BuildConfigUtils.isHuaWei());
    }

    // a zip with a signing block (channel JSON under 0x71777777) before its central directory
    private static String apk(String channel) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("classes.dex"));
        }
        byte[] b = zip.toByteArray();
        byte[] v = ("{\"channel\":\"" + channel + "\"}").getBytes();
        // The zip has no comment, so its end record is the last 22 bytes, and the
        // central-directory offset sits 6 bytes from the end.
        int cd = ByteBuffer.wrap(b).order(LITTLE_ENDIAN).getInt(b.length - 6);
        // The size counts everything after itself: the 8-byte pair length, 4-byte id and value,
        // the repeated 8-byte size and the 16-byte magic, i.e. value + 36. A 20-byte value gives
        // 56 and a 64-byte block.
        int size = v.length + 36;
        ByteBuffer r = ByteBuffer.allocate(b.length + size + 8).order(LITTLE_ENDIAN);
        r.put(b, 0, cd);
        r.putLong(size);
        r.putLong(4 + v.length);
        r.putInt(0x71777777);
        r.put(v);
        r.putLong(size);
        r.put("APK Sig Block 42".getBytes());
        r.put(b, cd, b.length - cd);
        // The block sits before the central directory, so the end record's offset moves forward by
        // size + 8.
        r.putInt(r.capacity() - 6, cd + size + 8);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), channel);
        Files.write(f.toPath(), r.array());
        return f.getPath();
    }
}
