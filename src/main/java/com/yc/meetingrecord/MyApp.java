package com.yc.meetingrecord;

import com.yc.basis.entrance.MyApplication;

/**
 * The app's Application; MyApplication sets the static context in onCreate.
 */
public class MyApp extends MyApplication {
}
