package com.yc.basis.utils;

import android.net.Uri;

import androidx.core.content.FileProvider;

import com.yc.basis.entrance.MyApplication;

import java.io.File;

/**
 * 文件转 FileProvider 的 content:// 地址
 */
public class FileUtilOld {
    public static final String AUTHORITY = "com.yc.meetingrecord.fileprovider";

    public static Uri fileToUri(String path) {
        return fileToUri(new File(path));
    }

    public static Uri fileToUri(File file) {
        // The authority must match a provider declared in the manifest, and the file must lie
        // under a path it shares. Otherwise FileProvider throws IllegalArgumentException.
        return FileProvider.getUriForFile(MyApplication.context, AUTHORITY, file);
    }
}
