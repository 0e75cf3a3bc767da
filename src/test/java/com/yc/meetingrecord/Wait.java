package com.yc.meetingrecord;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper in 100 ms steps while background work goes on, until the condition holds
 * (500 steps at most).
 */
public class Wait {

    public static void until(BooleanSupplier done) {
        // The condition is checked before each step, so a condition that already holds returns at
        // once. 500 steps of 100 ms is 50 s of looper time.
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // idleFor only moves the fake clock, so this real 20 ms pause gives background threads
            // time to run.
            LockSupport.parkNanos(20_000_000L);
        }
    }
}
