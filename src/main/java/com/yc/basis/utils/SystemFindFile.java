/*
 * Queries the system media store for audio, video or image rows, newest first, and turns each row
 * into a FileEntity with path, name, size and formatted time. The three public methods differ only
 * in the content Uri they pass to find.
 */
package com.yc.basis.utils;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.yc.basis.entity.FileEntity;
import com.yc.basis.entrance.MyApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 从系统媒体库查本地音频、视频、图片（新的在前）
 */
public class SystemFindFile {

    public static List<FileEntity> getAllMusic() {
        return find(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
    }

    public static List<FileEntity> getAllVideo() {
        return find(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    // 图片（SelectPhotoActivity 用）
    public static List<FileEntity> getAllPhoto() {
        return find(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    private static List<FileEntity> find(Uri uri) {
        List<FileEntity> list = new ArrayList<>();
        String[] projection = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
                MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATA};
        // Rows come back sorted by DATE_ADDED descending. try-with-resources closes the cursor,
        // and a null cursor gives an empty list.
        try (Cursor cursor = MyApplication.context.getContentResolver().query(uri, projection, null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            if (cursor == null) {
                return list;
            }
            int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
            int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
            int timeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATE_ADDED);
            int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            while (cursor.moveToNext()) {
                FileEntity entity = new FileEntity();
                entity.url = cursor.getString(dataIndex);
                // getColumnIndex returns -1 for a missing column. The name then falls back to the
                // last path segment of url, and the size and time fall back to 0.
                entity.name = nameIndex == -1 ? File10Util.getName(entity.url) : cursor.getString(nameIndex);
                entity.size = sizeIndex == -1 ? 0 : cursor.getLong(sizeIndex);
                // DATE_ADDED 是秒
                long time = timeIndex == -1 ? 0 : cursor.getLong(timeIndex) * 1000;
                // The seconds are multiplied by 1000 first, because timeToData expects
                // milliseconds.
                entity.time = DataUtils.timeToData(time, "yyyy-MM-dd HH:mm");
                list.add(entity);
            }
        } catch (Exception e) {
            // An exception during the loop is only logged, and the rows read up to that point are
            // still returned.
            MyLog.e("SystemFindFile " + e);
        }
        return list;
    }
}
