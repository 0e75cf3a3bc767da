/*
 * Callback interface with one method, onRequestPermission, returning a boolean to its caller.
 */
package com.yc.meetingrecord.camera;

public interface PermissionCallback {
    boolean onRequestPermission();
}
