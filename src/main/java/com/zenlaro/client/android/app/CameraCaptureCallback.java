/*
 * Runs once the camera permission check finishes. When it is granted, the callback asks another
 * app to capture a photo into a temporary JPEG file and marks the client as having started the
 * camera. If the file URI cannot be built, or any step throws, it falls back to
 * client.launchCamera(). When the permission is denied, it reports error code 292 with severity
 * byte 3 to the host's appSession.
 */
package com.zenlaro.client.android.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.zenlaro.client.android.permission.PermissionCallback;
import com.zenlaro.client.android.util.image.JpegPostProcessor;
import com.bridelin.zenlaro.client.error.ZenlaroException;

import java.io.File;

final class CameraCaptureCallback implements PermissionCallback {
    final ClientProxy client;

    CameraCaptureCallback(ClientProxy client) {
        this.client = client;
    }

    @Override
    public final void onGranted() {
        Intent intent;
        ClientProxy client = this.client;
        intent = new Intent("android.media.action.IMAGE_CAPTURE");
        try {
            // The target file is created before the intent is resolved, so a failure here also
            // takes the launchCamera fallback.
            File image = JpegPostProcessor.getTempImageFile(client.host.getBaseContext());
            // If no installed activity handles image capture, nothing is started and no fallback
            // runs.
            if (intent.resolveActivity(client.host.getPackageManager()) != null) {
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N 
                    ? FileProvider.getUriForFile(ClientProxy.getInstance().host, "com.zenlaro.client.android.app.johndeere.fileprovider", image)
                    : Uri.fromFile(image);
                if (uri != null) {
                    intent.putExtra("output", uri);
                    // Flag value 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which lets the camera
                    // app open the content URI.
                    intent.addFlags(1);
                    client.host.startActivityForResult(intent, 6);
                    // cameraStarted is set only after startActivityForResult returns without
                    // throwing.
                    client.cameraStarted = true;
                } else {
                    client.launchCamera();
                }
            }
        } catch (Exception e) {
            client.launchCamera();
        }
    }

    @Override
    public final void onDenied() {
        client.host.appSession.onError(new ZenlaroException((short)292, 
                "Error on starting camera due to missing permission access!", (byte)3));
    }
}
