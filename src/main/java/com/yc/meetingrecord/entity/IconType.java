package com.yc.meetingrecord.entity;

import java.io.Serializable;

/**
 * A TTS voice (主播): display name, avatar drawable and Baidu speaker id.
 */
public class IconType implements Serializable {
    /**
     * Serializable so it can travel as an Intent extra, which is how Anchor2Activity returns it.
     */
    public String name;
    public int icon;
    public String id;

    public IconType(String name, int icon, String id) {
        this.name = name;
        this.icon = icon;
        this.id = id;
    }
}
