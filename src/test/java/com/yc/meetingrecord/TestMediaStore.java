/*
 * Answers every query with a cursor whose columns are the caller's projection, and adds one row
 * only when the Uri equals table. Insert, update and delete change nothing. Tests set table and
 * media before a picker queries.
 */
package com.yc.meetingrecord;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.io.File;

/** MediaStore for the pickers: one row, the file media, in the table asked for. */
public class TestMediaStore extends ContentProvider {
    static Uri table;
    static File media;

    public boolean onCreate() {
        return true;
    }

    public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
        MatrixCursor c = new MatrixCursor(p);
        if (u.equals(table)) {
            // Values go in a fixed order of name, size, a constant and path, so the projection
            // must list four matching columns in that order.
            c.addRow(new Object[]{media.getName(), media.length(), 1700000000L, media.getPath()});
        }
        return c;
    }

    public String getType(Uri u) {
        return null;
    }

    public Uri insert(Uri u, ContentValues v) {
        return null;
    }

    public int delete(Uri u, String s, String[] a) {
        return 0;
    }

    public int update(Uri u, ContentValues v, String s, String[] a) {
        return 0;
    }
}
