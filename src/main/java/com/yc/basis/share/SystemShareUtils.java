/*
 * Shares one file through the system chooser: FileUtilOld turns the path into a Uri, the MIME type
 * comes from the file extension, and the chooser is started from the application context.
 */
package com.yc.basis.share;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.yc.basis.entrance.MyApplication;
import com.yc.basis.utils.FileUtilOld;

/**
 * 系统分享
 */
public class SystemShareUtils {

    // 分享文件（FileProvider 地址）
    public static void shareFile(String path) {
        Uri uri = FileUtilOld.fileToUri(path);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(getType(path));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant goes on both the share intent and the chooser so the receiving app can
        // open the Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "分享");
        // NEW_TASK is needed because the chooser is started from the application context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        MyApplication.context.startActivity(chooser);
    }

    private static String getType(String path) {
        String ext = path.substring(path.lastIndexOf(".") + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }
}
