/*
 * File helpers rooted at the app's external files directory. getFilePath builds a path under a
 * subfolder, creating the folder if needed. saveFile, saveBitmap and savePhotoAlbum then write to
 * that path or register it. saveFile copies a stream on a new thread and reports to a callback
 * through a main-looper Handler. The other methods run on the caller's thread and report failure
 * as "" or a log line.
 */
package com.yc.basis.utils;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.yc.basis.entrance.MyApplication;
import com.yc.basis.http.BaseDownloadCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 应用存储目录下的文件工具（根目录：getExternalFilesDir(null)）
 */
public class File10Util {
    /**
     * Shared by every saveFile call, so progress, success and failed callbacks run on the main
     * thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    // 路径最后一个 "/" 之后的文件名
    public static String getName(String path) {
        if (path == null) {
            return "";
        }
        // Without any "/", lastIndexOf gives -1 and the whole string is returned. "a/b/c.jpg"
        // gives "c.jpg", and a trailing "/" gives "".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    // 应用目录下的文件夹，没有就创建
    public static String getBasePath(String dir) {
        File file = new File(MyApplication.context.getExternalFilesDir(null), dir);
        if (!file.exists()) {
            // The result of mkdirs is not checked. If creation fails, a later write to this path
            // fails instead.
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String getFilePath(String dir, String name) {
        return getBasePath(dir) + "/" + name;
    }

    /**
     * 在子线程把输入流复制到 dir/name，结果和进度在主线程回调
     */
    public static void saveFile(String dir, String name, InputStream in, BaseDownloadCallBack cb) {
        new Thread() {
            @Override
            public void run() {
                String fileName = name;
                // Leading slashes are stripped, so "//x.mp3" becomes "x.mp3" and the file stays
                // inside dir.
                while (fileName.startsWith("/")) {
                    fileName = fileName.substring(1);
                }
                String path = getFilePath(dir, fileName);
                FileOutputStream out = null;
                try {
                    // The total is taken from available() before reading. When it is 0, no
                    // progress callbacks are sent, but success still is.
                    long total = in.available();
                    long count = 0;
                    int last = -1;
                    out = new FileOutputStream(path);
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        count += len;
                        if (total > 0) {
                            // Example: 4096 of 8192 bytes gives 50. min caps the value at 100 if
                            // more bytes arrive than total predicted.
                            int progress = (int) Math.min(100, count * 100 / total);
                            // A value is posted only when the whole percent changes, so one
                            // percent is not posted once per 8 KB buffer.
                            if (progress != last) {
                                last = progress;
                                handler.post(() -> cb.progress(progress));
                            }
                        }
                    }
                    out.flush();
                    handler.post(() -> cb.success(path));
                } catch (Exception e) {
                    MyLog.e("saveFile " + e);
                    handler.post(cb::failed);
                } finally {
                    try {
                        // This method closes the caller's input stream on every path, including
                        // failure.
                        in.close();
                    } catch (Exception ignored) {
                    }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
        }.start();
    }

    // 保存图片，返回路径，失败返回 ""
    public static String saveBitmap(String dir, String name, Bitmap bitmap) {
        String path = getFilePath(dir, name);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // The output is always JPEG at quality 100, whatever extension name has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return path;
        } catch (Exception e) {
            MyLog.e("saveBitmap " + e);
            return "";
        }
    }

    // 加入系统相册
    public static void savePhotoAlbum(String path) {
        try {
            File file = new File(path);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            // DATE_ADDED is stored in seconds, hence the division of the millisecond clock by
            // 1000. The MIME type is always image/jpeg.
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            MyApplication.context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            MyLog.e("savePhotoAlbum " + e);
        }
    }
}
