package com.yc.meetingrecord;

/**
 * Hand-written build constants. time (yyyyMMdd) ends the huawei review window
 * (BuildConfigUtils.isTime); it lies in the past, so the window is closed.
 */
public final class BuildConfig {
    public static final int time = 20210801;
}
