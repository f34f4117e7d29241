/*
 * Receives the outcome of a permission request, either granted or denied.
 */
package com.zenlaro.client.android.permission;

public interface PermissionCallback {

    void onGranted();
    void onDenied();

}
