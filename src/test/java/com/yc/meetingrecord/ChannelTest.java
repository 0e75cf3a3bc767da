package com.yc.meetingrecord;

import static java.nio.ByteOrder.LITTLE_ENDIAN;
import static org.junit.Assert.*;

import android.content.pm.ApplicationInfo;

import com.yc.basis.utils.channel.WalleChannelReader;
import com.yc.meetingrecord.util.BuildConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.io.*;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.*;

/** Job 18: the huawei channel rule (Walle channel in the APK signing block). */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

    @Test
    public void huaweiOnlyBeforeBuildTime() throws Exception {
        ApplicationInfo info = RuntimeEnvironment.getApplication().getApplicationInfo();
        boolean before = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())) < BuildConfig.time;
        assertEquals(before, BuildConfigUtils.isTime());
        info.sourceDir = apk("huawei");
        assertEquals("huawei", WalleChannelReader.getChannel(RuntimeEnvironment.getApplication()));
        assertEquals(before, BuildConfigUtils.isHuaWei());
        info.sourceDir = apk("vivo");
        assertFalse(BuildConfigUtils.isHuaWei());
    }

    // a zip with a signing block (channel JSON under 0x71777777) before its central directory
    private static String apk(String channel) throws IOException {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("classes.dex"));
        }
        byte[] b = zip.toByteArray(), v = ("{\"channel\":\"" + channel + "\"}").getBytes();
        int cd = ByteBuffer.wrap(b).order(LITTLE_ENDIAN).getInt(b.length - 6), size = v.length + 36;
        ByteBuffer r = ByteBuffer.allocate(b.length + size + 8).order(LITTLE_ENDIAN).put(b, 0, cd).putLong(size).putLong(4 + v.length)
                .putInt(0x71777777).put(v).putLong(size).put("APK Sig Block 42".getBytes()).put(b, cd, b.length - cd);
        r.putInt(r.capacity() - 6, cd + size + 8);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), channel);
        Files.write(f.toPath(), r.array());
        return f.getPath();
    }
}
