/*
 * Starts the system camera to save a photo into a new file in the app's "photo" folder. The file's
 * path is returned so the caller can read the image when the result comes back under requestCode.
 */
package com.yc.basis.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;

/**
 * 系统相机拍照
 */
public class SystemPhoto {

    public static String goPhotoAlbum(Activity a) {
        return goPhotoAlbum(a, 1003);
    }

    /**
     * 拍照到应用 photo 目录下的新文件，返回这个文件的路径；结果按 requestCode 回到 Activity。
     * 没有相机权限时用同一个 requestCode 申请权限，不打开相机（路径照样返回）。
     */
    public static String goPhotoAlbum(Activity a, int requestCode) {
        // The file name is the current millisecond time plus ".jpg". getFilePath creates the photo
        // folder if it is missing.
        String path = File10Util.getFilePath("photo", System.currentTimeMillis() + ".jpg");
        if (!PermissionUtils.isPermission(a, "该操作需要相机权限，用于拍照", new String[]{Manifest.permission.CAMERA}, requestCode)) {
            return path;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app receives a FileProvider content Uri, and the flags grant it write and
        // read access to that Uri.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileUtilOld.fileToUri(new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        a.startActivityForResult(intent, requestCode);
        return path;
    }
}
