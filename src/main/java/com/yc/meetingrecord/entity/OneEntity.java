package com.yc.meetingrecord.entity;

/**
 * A saved TTS audio file (SpFile list item): file path, the text, voice name + save time.
 */
public class OneEntity {
    /**
     * Plain fields with no checks; any of them may be null until set.
     */
    public String path;
    public String name;
    public String time;
}
