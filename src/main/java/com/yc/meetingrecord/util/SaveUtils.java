/*
 * Saves a bitmap as a timestamp-named jpeg in a photo folder, adds it to the album and returns its
 * path.
 */
package com.yc.meetingrecord.util;

import android.graphics.Bitmap;

import com.yc.basis.utils.File10Util;

public class SaveUtils {

    //保存图片文件并加入相册
    public static String saveBitmap(Bitmap bt){
        String filePath = File10Util.saveBitmap("filePhoto", System.currentTimeMillis() + ".jpeg", bt);
        File10Util.savePhotoAlbum(filePath);
        return filePath;
    }

}
