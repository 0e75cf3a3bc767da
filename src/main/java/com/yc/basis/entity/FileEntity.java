/*
 * Plain holder; url is the path SelectPhotoAdapter uses as its selection key.
 */
package com.yc.basis.entity;

/**
 * 本地文件（音频、视频、图片）
 */
public class FileEntity {
    public String name;
    /**
     * 大小，单位 B
     */
    public long size;
    public String time;
    /**
     * 文件路径
     */
    public String url;
}
