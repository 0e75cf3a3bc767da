package com.yc.meetingrecord;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * FileProvider keeps the roots of the first test's files dir in a static cache; every test gets a
 * new dir, so tests that share files clear it first.
 */
public class FileProviderCache {
    /**
     * Reflects on FileProvider's private static sCache, so that field name must exist in the
     * androidx version used.
     */
    public static void clear() throws Exception {
        Field f = FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map<?, ?>) f.get(null)).clear();
    }
}
